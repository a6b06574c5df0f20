/*
 * Inflates activity_my_orders and binds the sort toolbar inside it, returning both through one
 * holder whose root the caller sets as content.
 */
package com.zenvatia.printicularandroid.databinding;

import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.zenvatia.printicularandroid.R;

/**
 * View binding of activity_my_orders, written as the build tools would generate it.
 */
public final class ActivityMyOrdersBinding {
    private final LinearLayout rootView;
    public final LayoutSortToolbarBinding layoutToolbar;

    private ActivityMyOrdersBinding(LinearLayout rootView, LayoutSortToolbarBinding layoutToolbar) {
        this.rootView = rootView;
        this.layoutToolbar = layoutToolbar;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static ActivityMyOrdersBinding inflate(LayoutInflater inflater) {
        // The layout is inflated with a null parent and not attached, so the caller must attach
        // the root, for example with setContentView(getRoot()).
        LinearLayout root = (LinearLayout) inflater.inflate(R.layout.activity_my_orders, null, false);
        // The included toolbar is found by its id and handed to LayoutSortToolbarBinding.bind,
        // which looks up the spinner and toolbar beneath it.
        return new ActivityMyOrdersBinding(root, LayoutSortToolbarBinding.bind(root.findViewById(R.id.layout_toolbar)));
    }
}
