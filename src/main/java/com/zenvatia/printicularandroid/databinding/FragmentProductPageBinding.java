/*
 * Inflates fragment_product_page and holds references to its thumbnail list, retry panel, progress
 * overlay and retry button. A fragment uses getRoot as its view. The constructor does every
 * lookup, so each field is set once and a missing id leaves that field null.
 */
package com.zenvatia.printicularandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvatia.printicularandroid.R;

/**
 * The views of fragment_product_page, as view binding generates them.
 */
public final class FragmentProductPageBinding {
    private final FrameLayout rootView;
    public final RecyclerView rvThumbnails;
    public final ConstraintLayout clRetry;
    public final FrameLayout flProgress;
    public final Button btnRetry;

    private FragmentProductPageBinding(FrameLayout rootView) {
        this.rootView = rootView;
        // The views are looked up under the root, so they must exist in this layout for the fields
        // to be non-null.
        rvThumbnails = rootView.findViewById(R.id.rv_thumbnails);
        clRetry = rootView.findViewById(R.id.cl_retry);
        flProgress = rootView.findViewById(R.id.fl_progress);
        btnRetry = rootView.findViewById(R.id.btn_retry);
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    public static FragmentProductPageBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // LayoutInflater.inflate with attachToRoot true returns the parent rather than the
        // inflated view. Inflating unattached and adding the view by hand keeps the returned root
        // as the FrameLayout. A null parent combined with attachToParent true throws.
        View root = inflater.inflate(R.layout.fragment_product_page, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new FragmentProductPageBinding((FrameLayout) root);
    }
}
