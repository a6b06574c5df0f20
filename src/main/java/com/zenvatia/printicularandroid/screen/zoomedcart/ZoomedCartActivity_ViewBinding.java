/*
 * Connects ZoomedCartActivity's bound view fields to views looked up by id and routes
 * delete-button clicks to onClickDeleteBtn; unbind undoes all of it. The activity's layout must
 * already be set when the constructor runs, because each lookup here is required and fails if the
 * view is absent or has the wrong type. The delete button is kept in a field so its listener can
 * be removed on unbind.
 */
package com.zenvatia.printicularandroid.screen.zoomedcart;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenvatia.printicularandroid.R;

public class ZoomedCartActivity_ViewBinding implements Unbinder {
    private ZoomedCartActivity target;

    /**
     * Delete button reference kept only so unbind can detach its click listener.
     */
    private View view2131361908;

    public ZoomedCartActivity_ViewBinding(ZoomedCartActivity target) {
        // Uses the window's decor view as the root, so ids are searched across the whole activity
        // window.
        this(target, target.getWindow().getDecorView());
    }

    public ZoomedCartActivity_ViewBinding(final ZoomedCartActivity target, View source) {
        this.target = target;

        View view;
        // The description string names the field in the exception thrown when the view is missing
        // or of another type.
        target.mRvZoomedImages = Utils.findRequiredViewAsType(source, R.id.rv_cart_zoomed_image, "field 'mRvZoomedImages'", RecyclerView.class);
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.cart_toolbar, "field 'mToolbar'", Toolbar.class);
        view = Utils.findRequiredView(source, R.id.btn_delete, "field 'mDelete' and method 'onClickDeleteBtn'");
        target.mDelete = Utils.castView(view, R.id.btn_delete, "field 'mDelete'", ImageButton.class);
        view2131361908 = view;
        // DebouncingOnClickListener ignores a click that follows another too quickly, so a fast
        // double tap doesn't run onClickDeleteBtn twice in a row.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClickDeleteBtn();
            }
        });
        target.mImageCounter = Utils.findRequiredViewAsType(source, R.id.tv_cart_zoomed_image_counter, "field 'mImageCounter'", TextView.class);
        target.longDescription = Utils.findRequiredViewAsType(source, R.id.text_view_long_description, "field 'longDescription'", TextView.class);
    }

    @Override
    public void unbind() {
        ZoomedCartActivity target = this.target;
        // Clearing target first makes a second unbind throw instead of silently repeating.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRvZoomedImages = null;
        target.mToolbar = null;
        target.mDelete = null;
        target.mImageCounter = null;
        target.longDescription = null;

        view2131361908.setOnClickListener(null);
        view2131361908 = null;
    }
}
