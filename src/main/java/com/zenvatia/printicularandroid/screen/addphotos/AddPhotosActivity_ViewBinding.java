/*
 * Connects twelve view fields of AddPhotosActivity to views in its layout, looked up by id, and
 * clears them again on unbind. The constructor must run after the layout is set, since every
 * lookup is required. unbind may be called once and nulls every field so the views can be
 * released.
 */
package com.zenvatia.printicularandroid.screen.addphotos;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.zenvatia.printicularandroid.R;

public class AddPhotosActivity_ViewBinding implements Unbinder {
  private AddPhotosActivity target;

  /**
   * Uses the window's decor view as the lookup root, so setContentView must already have run on
   * the activity.
   */
  public AddPhotosActivity_ViewBinding(AddPhotosActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public AddPhotosActivity_ViewBinding(AddPhotosActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has another type. The string
    // names the field in that error. Ids from com.galvaren.picdrop.R must exist in the inflated
    // layout too.
    target.mClRoot = Utils.findRequiredViewAsType(source, R.id.cl_root, "field 'mClRoot'", ConstraintLayout.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, com.galvaren.picdrop.R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'mTabLayout'", TabLayout.class);
    target.mViewpager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'mViewpager'", ViewPager2.class);
    target.mRvCart = Utils.findRequiredViewAsType(source, R.id.rv_cart, "field 'mRvCart'", RecyclerView.class);
    target.mTxCartTitle = Utils.findRequiredViewAsType(source, R.id.tx_cart_title, "field 'mTxCartTitle'", TextView.class);
    target.mTvEmptyCartMessage = Utils.findRequiredViewAsType(source, R.id.tv_empty_cart_message, "field 'mTvEmptyCartMessage'", TextView.class);
    target.mClPickUpButton = Utils.findRequiredViewAsType(source, R.id.cl_pick_up_button, "field 'mClPickUpButton'", ConstraintLayout.class);
    target.mTvPickUpText = Utils.findRequiredViewAsType(source, com.galvaren.picdrop.R.id.tv_pick_up_text, "field 'mTvPickUpText'", TextView.class);
    target.mIvPickUpLogo = Utils.findRequiredViewAsType(source, com.galvaren.picdrop.R.id.iv_pick_up_logo, "field 'mIvPickUpLogo'", ImageView.class);
    target.mTvStoreNameInBtn = Utils.findRequiredViewAsType(source, com.galvaren.picdrop.R.id.tv_store_name_in_btn, "field 'mTvStoreNameInBtn'", TextView.class);
    target.mBtnDelivery = Utils.findRequiredViewAsType(source, R.id.btn_delivery, "field 'mBtnDelivery'", Button.class);
  }

  @Override
  public void unbind() {
    AddPhotosActivity target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Target is cleared before the fields, so any later unbind call fails fast.
    this.target = null;

    // Nulls every field set in the constructor. Code in the activity that runs after unbind must
    // expect these views to be null.
    target.mClRoot = null;
    target.mToolbar = null;
    target.mTabLayout = null;
    target.mViewpager = null;
    target.mRvCart = null;
    target.mTxCartTitle = null;
    target.mTvEmptyCartMessage = null;
    target.mClPickUpButton = null;
    target.mTvPickUpText = null;
    target.mIvPickUpLogo = null;
    target.mTvStoreNameInBtn = null;
    target.mBtnDelivery = null;
  }
}
