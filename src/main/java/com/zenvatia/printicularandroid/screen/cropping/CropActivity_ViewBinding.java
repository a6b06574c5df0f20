/*
 * Binds CropActivity's fields to views found under a root view and attaches debouncing click
 * listeners that call onDone, rotateImage and resetImage. The one-argument constructor uses the
 * window's decor view as that root. unbind nulls every bound field and removes the three
 * listeners.
 */
package com.zenvatia.printicularandroid.screen.cropping;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenvatia.printicularandroid.R;

public class CropActivity_ViewBinding implements Unbinder {
  private CropActivity target;

  /**
   * Kept so unbind can detach the click listeners from these three views.
   */
  private View doneView;
  private View rotateView;
  private View resetView;

  public CropActivity_ViewBinding(CropActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public CropActivity_ViewBinding(final CropActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is absent or the view has another type; the string
    // names the field in that error.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar_crop, "field 'mToolbar'", Toolbar.class);
    target.mIvCropView = Utils.findRequiredViewAsType(source, R.id.iv_crop_view, "field 'mIvCropView'", ImageView.class);
    target.mLeftCropSection = Utils.findRequiredView(source, R.id.view_crop_section_left, "field 'mLeftCropSection'");
    target.mTopCropSection = Utils.findRequiredView(source, R.id.view_crop_section_top, "field 'mTopCropSection'");
    target.mRightCropSection = Utils.findRequiredView(source, R.id.view_crop_section_right, "field 'mRightCropSection'");
    target.mBottomCropSection = Utils.findRequiredView(source, R.id.view_crop_section_bottom, "field 'mBottomCropSection'");
    View view;
    // The done button is both a field and a click target, so it is found once and then cast.
    view = Utils.findRequiredView(source, R.id.btn_done, "field 'mDone' and method 'onDone'");
    target.mDone = Utils.castView(view, R.id.btn_done, "field 'mDone'", ImageButton.class);
    doneView = view;
    // DebouncingOnClickListener drops further clicks until its posted re-enable runs, so a quick
    // double tap calls onDone once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDone();
      }
    });
    target.mViewCanvasOverlay = Utils.findRequiredViewAsType(source, R.id.view_canvas_overlay, "field 'mViewCanvasOverlay'", CanvasOverlayView.class);
    target.mViewCropSectionTopBorder = Utils.findRequiredView(source, R.id.view_crop_section_top_border, "field 'mViewCropSectionTopBorder'");
    target.mViewCropSectionLeftBorder = Utils.findRequiredView(source, R.id.view_crop_section_left_border, "field 'mViewCropSectionLeftBorder'");
    target.mViewCropSectionRightBorder = Utils.findRequiredView(source, R.id.view_crop_section_right_border, "field 'mViewCropSectionRightBorder'");
    target.mViewCropSectionBottomBorder = Utils.findRequiredView(source, R.id.view_crop_section_bottom_border, "field 'mViewCropSectionBottomBorder'");
    // The rotate and reset buttons use the galvaren R class and exist only as click targets, so
    // they are kept here just for unbind.
    view = Utils.findRequiredView(source, com.galvaren.picdrop.R.id.btn_rotate, "method 'rotateImage'");
    rotateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.rotateImage();
      }
    });
    view = Utils.findRequiredView(source, com.galvaren.picdrop.R.id.btn_reset, "method 'resetImage'");
    resetView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.resetImage();
      }
    });
  }

  @Override
  public void unbind() {
    CropActivity target = this.target;
    // target is cleared first, so a second unbind throws instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mIvCropView = null;
    target.mLeftCropSection = null;
    target.mTopCropSection = null;
    target.mRightCropSection = null;
    target.mBottomCropSection = null;
    target.mDone = null;
    target.mViewCanvasOverlay = null;
    target.mViewCropSectionTopBorder = null;
    target.mViewCropSectionLeftBorder = null;
    target.mViewCropSectionRightBorder = null;
    target.mViewCropSectionBottomBorder = null;

    // The anonymous listeners capture the activity, so removing them stops these views from
    // holding a reference to it.
    doneView.setOnClickListener(null);
    doneView = null;
    rotateView.setOnClickListener(null);
    rotateView = null;
    resetView.setOnClickListener(null);
    resetView = null;
  }
}
