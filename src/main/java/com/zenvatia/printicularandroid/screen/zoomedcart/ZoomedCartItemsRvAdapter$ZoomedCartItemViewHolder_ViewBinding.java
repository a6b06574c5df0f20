/*
 * Binds a zoomed-cart view holder's mImageView to the iv_zoom_image view inside its item view and
 * clears it on unbind; a missing or mistyped view throws while binding, and unbinding twice throws
 * IllegalStateException.
 */
package com.zenvatia.printicularandroid.screen.zoomedcart;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenvatia.printicularandroid.R;

public class ZoomedCartItemsRvAdapter$ZoomedCartItemViewHolder_ViewBinding implements Unbinder {
    private ZoomedCartItemsRvAdapter.ZoomedCartItemViewHolder target;

    public ZoomedCartItemsRvAdapter$ZoomedCartItemViewHolder_ViewBinding(ZoomedCartItemsRvAdapter.ZoomedCartItemViewHolder target, View source) {
        this.target = target;

        target.mImageView = Utils.findRequiredViewAsType(source, R.id.iv_zoom_image, "field 'mImageView'", ImageView.class);
    }

    @Override
    public void unbind() {
        ZoomedCartItemsRvAdapter.ZoomedCartItemViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mImageView = null;
    }
}
