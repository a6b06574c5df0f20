/*
 * Binds the confirmation screen's views into fields of a ConfirmationActivity and clears them
 * again, following the Butter Knife Unbinder contract. A constructor looks each view up by id
 * under a source view and assigns it to its field. unbind later nulls the same fields, so it must
 * come after binding and works only once per binding.
 */
package com.zenvatia.printicularandroid.screen.confirmation;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galvaren.picdrop.R;

public class ConfirmationActivity_ViewBinding implements Unbinder {
  private ConfirmationActivity target;

  public ConfirmationActivity_ViewBinding(ConfirmationActivity target) {
    // Uses the window's decor view as the search root, so the activity's layout must already be
    // set before this runs.
    this(target, target.getWindow().getDecorView());
  }

  public ConfirmationActivity_ViewBinding(ConfirmationActivity target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the field if the id is missing or the view has
    // another type, so every view here is required in the layout.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mIvIcon = Utils.findRequiredViewAsType(source, com.zenvatia.printicularandroid.R.id.iv_icon, "field 'mIvIcon'", ImageView.class);
    target.mTvThankYou = Utils.findRequiredViewAsType(source, com.zenvatia.printicularandroid.R.id.tv_thank_you, "field 'mTvThankYou'", TextView.class);
    target.mTvEmailMsg = Utils.findRequiredViewAsType(source, com.zenvatia.printicularandroid.R.id.tv_email_msg, "field 'mTvEmailMsg'", TextView.class);
    target.mTvPickUp = Utils.findRequiredViewAsType(source, com.zenvatia.printicularandroid.R.id.tv_pick_up, "field 'mTvPickUp'", TextView.class);
    target.mTvOrderNumber = Utils.findRequiredViewAsType(source, com.zenvatia.printicularandroid.R.id.tv_order_number, "field 'mTvOrderNumber'", TextView.class);
    target.mTvHappyPrinting = Utils.findRequiredViewAsType(source, com.zenvatia.printicularandroid.R.id.tv_happy_printing, "field 'mTvHappyPrinting'", TextView.class);
    target.mBtnOrderMore = Utils.findRequiredViewAsType(source, com.zenvatia.printicularandroid.R.id.btn_order_more, "field 'mBtnOrderMore'", Button.class);
  }

  @Override
  public void unbind() {
    ConfirmationActivity target = this.target;
    // A second call throws here, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mIvIcon = null;
    target.mTvThankYou = null;
    target.mTvEmailMsg = null;
    target.mTvPickUp = null;
    target.mTvOrderNumber = null;
    target.mTvHappyPrinting = null;
    target.mBtnOrderMore = null;
  }
}
