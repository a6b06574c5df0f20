/*
 * Binds an already-inflated sort toolbar by looking up its spinner and toolbar under the given
 * root. This class never inflates the layout itself.
 */
package com.zenvatia.printicularandroid.databinding;

import android.view.View;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;

import com.zenvatia.printicularandroid.R;

/**
 * View binding of layout_sort_toolbar, written as the build tools would generate it.
 */
public final class LayoutSortToolbarBinding {
    public final Spinner spinnerSortOrder;
    public final Toolbar sortToolbar;

    private LayoutSortToolbarBinding(Spinner spinnerSortOrder, Toolbar sortToolbar) {
        this.spinnerSortOrder = spinnerSortOrder;
        this.sortToolbar = sortToolbar;
    }

    public static LayoutSortToolbarBinding bind(View rootView) {
        // findViewById searches the whole subtree under rootView, so the root can be the included
        // layout or any ancestor of it.
        return new LayoutSortToolbarBinding(rootView.findViewById(R.id.spinner_sort_order), rootView.findViewById(R.id.sort_toolbar));
    }
}
