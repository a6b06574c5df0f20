/*
 * Connects thirteen view fields of PhotoGridFragment to views under a given root, looked up by id,
 * and clears them on unbind. Every lookup is required, so each id must exist in the fragment's
 * layout with the expected type. The only constructor takes the source view explicitly, typically
 * the fragment's inflated root. unbind may be called once.
 */
package com.zenvatia.printicularandroid.screen.addphotos;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenvatia.printicularandroid.R;
import com.zenvatia.printicularandroid.ui.PlaceholderView;

public class PhotoGridFragment_ViewBinding implements Unbinder {
  private PhotoGridFragment target;

  public PhotoGridFragment_ViewBinding(PhotoGridFragment target, View source) {
    this.target = target;

    // Lookups run against source, so source must be the fully inflated root that contains every id
    // below.
    target.mClRoot = Utils.findRequiredViewAsType(source, R.id.cl_root, "field 'mClRoot'", ConstraintLayout.class);
    // Some ids come from com.galvaren.picdrop.R. Like the rest, a missing view or one of the
    // wrong type throws here.
    target.mRvThumbnails = Utils.findRequiredViewAsType(source, com.galvaren.picdrop.R.id.rv_thumbnails, "field 'mRvThumbnails'", RecyclerView.class);
    target.mBtnEnable = Utils.findRequiredViewAsType(source, R.id.btn_enable, "field 'mBtnEnable'", Button.class);
    target.mClLocalPermissionPlaceholder = Utils.findRequiredViewAsType(source, R.id.cl_local_permission_placeholder, "field 'mClLocalPermissionPlaceholder'", ConstraintLayout.class);
    target.mBtnLogin = Utils.findRequiredViewAsType(source, R.id.btn_login, "field 'mBtnLogin'", Button.class);
    target.mClLoginPlaceholder = Utils.findRequiredViewAsType(source, R.id.cl_login_placeholder, "field 'mClLoginPlaceholder'", ConstraintLayout.class);
    target.mTvSourceType = Utils.findRequiredViewAsType(source, R.id.tv_source_type, "field 'mTvSourceType'", TextView.class);
    target.mTvLoginMsg = Utils.findRequiredViewAsType(source, R.id.tv_login_msg, "field 'mTvLoginMsg'", TextView.class);
    // view_no_items must be a PlaceholderView, not just any View, or this lookup throws.
    target.mViewNoItem = Utils.findRequiredViewAsType(source, R.id.view_no_items, "field 'mViewNoItem'", PlaceholderView.class);
    target.mClRetry = Utils.findRequiredViewAsType(source, com.galvaren.picdrop.R.id.cl_retry, "field 'mClRetry'", ConstraintLayout.class);
    target.mBtnRetry = Utils.findRequiredViewAsType(source, com.galvaren.picdrop.R.id.btn_retry, "field 'mBtnRetry'", Button.class);
    target.mRvAlbums = Utils.findRequiredViewAsType(source, R.id.rv_albums, "field 'mRvAlbums'", RecyclerView.class);
    target.mFlProgress = Utils.findRequiredViewAsType(source, com.galvaren.picdrop.R.id.fl_progress, "field 'mFlProgress'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    PhotoGridFragment target = this.target;
    // Calling unbind twice throws, since the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the fragment no longer holds its views. Code that runs later, such as async
    // callbacks, must not assume these fields are set.
    target.mClRoot = null;
    target.mRvThumbnails = null;
    target.mBtnEnable = null;
    target.mClLocalPermissionPlaceholder = null;
    target.mBtnLogin = null;
    target.mClLoginPlaceholder = null;
    target.mTvSourceType = null;
    target.mTvLoginMsg = null;
    target.mViewNoItem = null;
    target.mClRetry = null;
    target.mBtnRetry = null;
    target.mRvAlbums = null;
    target.mFlProgress = null;
  }
}
