/*
 * Sets the more-stores holder's button field from the row view, and clears it again on unbind so
 * the holder no longer keeps that view.
 */
package com.zenvatia.printicularandroid.screen.storesearch;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenvatia.printicularandroid.R;

public class StoreRvAdapter$MoreStoreViewHolder_ViewBinding implements Unbinder {
  private StoreRvAdapter.MoreStoreViewHolder target;

  public StoreRvAdapter$MoreStoreViewHolder_ViewBinding(StoreRvAdapter.MoreStoreViewHolder target,
      View source) {
    this.target = target;

    target.mBtnMoreStore = Utils.findRequiredViewAsType(source, R.id.btn_more_store, "field 'mBtnMoreStore'", Button.class);
  }

  @Override
  public void unbind() {
    StoreRvAdapter.MoreStoreViewHolder target = this.target;
    // A second unbind finds the target already null and throws, rather than doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBtnMoreStore = null;
  }
}
