/*
 * Looks up each widget of a store row by id in the source view and stores it in the matching
 * StoreViewHolder field; unbind later sets every one of those fields back to null. The constructor
 * runs while the holder is being built, so all fields are set before the adapter binds any data.
 * Each lookup is required, so a layout that lacks any of these ids fails at construction.
 */
package com.zenvatia.printicularandroid.screen.storesearch;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenvatia.printicularandroid.R;

public class StoreRvAdapter$StoreViewHolder_ViewBinding implements Unbinder {
  private StoreRvAdapter.StoreViewHolder target;

  public StoreRvAdapter$StoreViewHolder_ViewBinding(StoreRvAdapter.StoreViewHolder target,
      View source) {
    this.target = target;

    target.mTvLetterHeader = Utils.findRequiredViewAsType(source, R.id.tv_letter_header, "field 'mTvLetterHeader'", TextView.class);
    // The store name and address ids come from another package's R class, which matches the
    // annotations on the holder fields.
    target.mTvStoreName = Utils.findRequiredViewAsType(source, com.galvaren.picdrop.R.id.tv_store_name, "field 'mTvStoreName'", TextView.class);
    target.mTvPickupEta = Utils.findRequiredViewAsType(source, R.id.tv_pickup_eta, "field 'mTvPickupEta'", TextView.class);
    target.mTvDistance = Utils.findRequiredViewAsType(source, R.id.tv_distance, "field 'mTvDistance'", TextView.class);
    target.mTvAddress = Utils.findRequiredViewAsType(source, com.galvaren.picdrop.R.id.tv_address, "field 'mTvAddress'", TextView.class);
    target.mTvCityStatePostcode = Utils.findRequiredViewAsType(source, R.id.tv_city_state_postcode, "field 'mTvCityStatePostcode'", TextView.class);
    // The divider and the badges are typed only as View, so these lookups do no cast check.
    target.mViewDivider = Utils.findRequiredView(source, R.id.view_divider, "field 'mViewDivider'");
    target.mLlItem = Utils.findRequiredViewAsType(source, R.id.ll_item, "field 'mLlItem'", LinearLayout.class);
    target.mIvArrow = Utils.findRequiredViewAsType(source, R.id.iv_arrow, "field 'mIvArrow'", ImageView.class);
    target.mViewOneHourBadge = Utils.findRequiredView(source, R.id.view_one_hour_badge, "field 'mViewOneHourBadge'");
    target.mViewFavourBadge = Utils.findRequiredView(source, R.id.view_favour_badge, "field 'mViewFavourBadge'");
  }

  @Override
  public void unbind() {
    StoreRvAdapter.StoreViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Because the target is cleared first, a repeated unbind hits the null check above and throws.
    this.target = null;

    target.mTvLetterHeader = null;
    target.mTvStoreName = null;
    target.mTvPickupEta = null;
    target.mTvDistance = null;
    target.mTvAddress = null;
    target.mTvCityStatePostcode = null;
    target.mViewDivider = null;
    target.mLlItem = null;
    target.mIvArrow = null;
    target.mViewOneHourBadge = null;
    target.mViewFavourBadge = null;
  }
}
