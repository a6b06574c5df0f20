/*
 * Connects the three view fields of a line-item view holder to child views of its inflated row and
 * clears them again. The constructor looks each view up by id and type, failing at once if one is
 * absent or of another class. unbind nulls the fields and may run only once.
 */
package com.zenvatia.printicularandroid.screen.placeorder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenvatia.printicularandroid.R;

public class LineItemRvAdapter$LineItemViewHolder_ViewBinding implements Unbinder {
  private LineItemRvAdapter.LineItemViewHolder target;

  public LineItemRvAdapter$LineItemViewHolder_ViewBinding(LineItemRvAdapter.LineItemViewHolder target,
      View source) {
    this.target = target;

    target.mLlItem = Utils.findRequiredViewAsType(source, R.id.ll_item, "field 'mLlItem'", LinearLayout.class);
    target.mTvItem = Utils.findRequiredViewAsType(source, R.id.tv_item, "field 'mTvItem'", TextView.class);
    target.mTvTotal = Utils.findRequiredViewAsType(source, R.id.tv_total, "field 'mTvTotal'", TextView.class);
  }

  @Override
  public void unbind() {
    LineItemRvAdapter.LineItemViewHolder target = this.target;
    // A second unbind call throws, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLlItem = null;
    target.mTvItem = null;
    target.mTvTotal = null;
  }
}
