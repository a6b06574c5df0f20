/*
 * Lets the user pan, zoom and rotate one photo of an order line inside a frame shaped like the
 * product, then stores the result on that line item. onStart reads the order item and line item
 * positions from the launching intent and waits for layout before loading the photo.
 * onResourceReady then sizes the masking sections, restores any saved matrix into the touch
 * listener, and shows a wrap overlay for canvas products. finishActivity and onPause call
 * setSvgAndCrop, which stores the view's image matrix, an SVG transform, a cropped JPEG thumbnail
 * and a resolution flag on the line item. The shared mListener holds the section sizes and
 * rotation that the SVG code reads back.
 */
package com.zenvatia.printicularandroid.screen.cropping;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.galvaren.printicularsdk.model.jsonapi.Product;
import com.zenvatia.photokit.models.Photo;
import com.zenvatia.printicularandroid.GlideApp;
import com.zenvatia.printicularandroid.R;
import com.zenvatia.printicularandroid.model.LineItem;
import com.zenvatia.printicularandroid.model.OrderItem;
import com.zenvatia.printicularandroid.screen.DynamicLinkActivity;
import com.zenvatia.printicularandroid.util.BitmapUtil;
import com.zenvatia.printicularandroid.util.FileUtil;
import com.zenvatia.printicularandroid.util.ProductUtils;
import com.zenvatia.printicularandroid.util.ProductUtilsKt;

import java.io.File;

/**
 * Extends DynamicLinkActivity, which supplies the shared order sPrinticularOrder and the
 * mIsAppReady flag used below.
 */
public class CropActivity extends DynamicLinkActivity {
    @BindView(R.id.iv_crop_view) ImageView mIvCropView;

    /**
     * Four masking views around the crop frame. Only one pair is resized: left/right for a
     * portrait crop, top/bottom otherwise.
     */
    @BindView(R.id.view_crop_section_left) View mLeftCropSection;
    @BindView(R.id.view_crop_section_top) View mTopCropSection;
    @BindView(R.id.view_crop_section_right) View mRightCropSection;
    @BindView(R.id.view_crop_section_bottom) View mBottomCropSection;

    /**
     * Draws the wrap margin for canvas products in place of the four border views.
     */
    @BindView(R.id.view_canvas_overlay) CanvasOverlayView mViewCanvasOverlay;
    @BindView(R.id.view_crop_section_top_border) View mViewCropSectionTopBorder;
    @BindView(R.id.view_crop_section_left_border) View mViewCropSectionLeftBorder;
    @BindView(R.id.view_crop_section_right_border) View mViewCropSectionRightBorder;
    @BindView(R.id.view_crop_section_bottom_border) View mViewCropSectionBottomBorder;

    @BindView(R.id.toolbar_crop) Toolbar mToolbar;
    @BindView(R.id.btn_done) ImageButton mDone;

    /**
     * Touch handler for pan and zoom. It also holds the section width or height and the rotation,
     * and generateTransformSvg reads the sections back from it.
     */
    private ImageViewManipulationListener mListener;
    /**
     * Stays -1 until a valid position arrives; finishActivity and setSvgAndCrop check that it is
     * non-negative before they use mLineItem.
     */
    private int mOrderItemPosition = -1;
    private LineItem mLineItem;
    private OrderItem mOrderItem;
    /**
     * Set once a result is returned, so the onPause that follows finish does not crop and save a
     * second time.
     */
    private boolean mIsPhotoCheckedAndCropped = false;

    @Override
    protected void onStart() {
        super.onStart();

        // A new listener on every start, so its sections and rotation are set again by the next
        // onResourceReady.
        mListener = new ImageViewManipulationListener(false);
        mIvCropView.setOnTouchListener(mListener);

        mOrderItemPosition = getIntent().getIntExtra("com.galvaren.picdrop.orderItemPosition", -1);
        int lineItemPosition = getIntent().getIntExtra("com.galvaren.picdrop.lineItemPosition", -1);
        // If either extra is missing, there is nothing to crop and the activity returns cancelled.
        if (mOrderItemPosition < 0 || lineItemPosition < 0) {
            setResult(RESULT_CANCELED);
            finish();
        } else {
            mOrderItem = sPrinticularOrder.getOrderItems().get(mOrderItemPosition);
            mLineItem = mOrderItem.getLineItems().get(lineItemPosition);
            // Posting delays setImage until the view has been laid out; the section math reads the
            // view's width and height, which could still be zero before that.
            mIvCropView.post(() -> setImage());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the app is not ready, no layout is inflated and the bound views stay null.
        if (!mIsAppReady) {
            return;
        }
        setContentView(R.layout.activity_crop);
        ButterKnife.bind(this);

        setSupportActionBar(mToolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar up arrow goes through the same save and resolution check as back and
            // done.
            case android.R.id.home:
                finishActivity();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void setImage() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds, decodeFile reads only the image header into options and decodes
        // no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(mOrderItem.getPhoto().getUri().getPath(), options);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int w = metrics.widthPixels;
        int h = metrics.heightPixels;

        // MATRIX scale type makes the view draw through its image matrix, which the listener moves
        // and which is later saved on the line item.
        mIvCropView.setScaleType(ImageView.ScaleType.MATRIX);

        // override caps the decoded size at the screen's pixels; the drawable's bounds then serve
        // as the native size passed to the SVG generator.
        GlideApp.with(this)
                .load(mOrderItem.getPhoto().getUri())
                .override(w, h)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .into(new SimpleTarget<Drawable>() {

                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        mIvCropView.setImageDrawable(resource);

                        CropActivity.this.onResourceReady();
                    }
                });
    }

    /**
     * Runs after each image load: it sizes the frame, restores or resets the saved matrix, and
     * sets up the canvas overlay.
     */
    private void onResourceReady() {
        if (showPortraitCrop()) {
            setCropSectionWidth();
        } else {
            setCropSectionHeight(mOrderItem.getPhoto());
        }

        if (mLineItem.getMatrix() != null && mLineItem.getCroppedPhotoThumbnail() == null) {
            // When user reenters the cropping screen we check against a null Thumbnail.
            // If the thumbnail is null it means the line item already has a cached version of this
            // value that will cause problems when doing the crop.
            // Therefore freshly initialise this object.
            mLineItem.setMatrix(new Matrix());
        }

        // A saved non-identity matrix is restored, and its rotation is worked out from it first.
        if (mLineItem.getMatrix() != null && !mLineItem.getMatrix().isIdentity()) {
            float[] values = new float[9];
            mLineItem.getMatrix().getValues(values);
            // For a matrix rotated by +90 degrees, MSKEW_X is -s and MSCALE_X is 0, so atan2 gives
            // -π/2 and this rounds to -90.
            long rotateDegree = Math.round(Math.atan2(values[Matrix.MSKEW_X], values[Matrix.MSCALE_X]) * (180 / Math.PI));
            // Wraps into the range 0..360 and flips the sign: -90 gives 360 - (270 % 360) = 90,
            // and 0 gives 360 - 0 = 360.
            float rotate = 360f - (rotateDegree + 360f) % 360f;
            mListener.setRotation(rotate);

            mListener.load(mIvCropView, mLineItem.getMatrix());
        } else {
            // With no saved transform, an identity matrix is stored so later readers of the line's
            // matrix find a value.
            Matrix identity = new Matrix();
            mLineItem.setMatrix(identity);

            mListener.load(mIvCropView, identity);
        }

        // The wrap is converted from product pixels to view pixels before the overlay draws it.
        showCanvasOverlayIfNeeded(getProductWrap(mLineItem.getProduct()));
    }

    /**
     * Only canvas products get the overlay, and the four border views are hidden in its place;
     * other products keep their borders as laid out.
     */
    private void showCanvasOverlayIfNeeded(int wrap) {
        if (ProductUtilsKt.isCanvas(mLineItem.getProduct())) {
            mViewCanvasOverlay.setWrap(wrap);
            mViewCanvasOverlay.setVisibility(View.VISIBLE);

            mViewCropSectionTopBorder.setVisibility(View.INVISIBLE);
            mViewCropSectionBottomBorder.setVisibility(View.INVISIBLE);
            mViewCropSectionLeftBorder.setVisibility(View.INVISIBLE);
            mViewCropSectionRightBorder.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Portrait crop when the photo is taller than wide and the product's long/short ratio exceeds
     * the view's. Example: a 1080x1920 view gives 1.78 and a 1200x3600 product gives 3.0. The
     * top/bottom layout would then need a frame 1080 * 3 = 3240 high, taller than the view.
     */
    private boolean showPortraitCrop() {
        Product product = mLineItem.getProduct();

        int orderItemWidth = mOrderItem.getPhoto().getWidth();
        int orderItemHeight = mOrderItem.getPhoto().getHeight();

        int productWidth = product.getPixelWidthWithWraps().intValue();
        int productHeight = product.getPixelHeightWithWraps().intValue();

        int viewWidth = mIvCropView.getWidth();
        int viewHeight = mIvCropView.getHeight();

        double viewRatio = Math.max(viewWidth, viewHeight) / (double)Math.min(viewWidth, viewHeight);
        double productRatio = Math.max(productWidth, productHeight) / (double)Math.min(productWidth, productHeight);

        return orderItemWidth < orderItemHeight
                && productRatio > viewRatio;
    }

    /**
     * Saves the edit on the line item when the screen is left without a returned result, for
     * example when it goes to the background.
     */
    @Override
    public void onPause() {
        if (!mIsPhotoCheckedAndCropped) {
            setSvgAndCrop();
        }

        super.onPause();
    }

    @Override
    public void onBackPressed() {
        finishActivity();
    }

    /**
     * Saves first, so isResolutionHighEnough reflects the current framing; a low-resolution crop
     * shows a dialog instead of finishing.
     */
    private void finishActivity() {
        if (mOrderItemPosition >= 0) {
            setSvgAndCrop();

            if (mLineItem.isResolutionHighEnough()) {
                // All good, we finish the activity.
                finishWithCroppingResult();
            } else {
                // Give the user a warning that the resolution may be low quality
                displayResolutionCheckDialog(this);
            }
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * Sets the flag before finish, so the onPause that follows skips saving; the order item
     * position is returned to the caller.
     */
    private void finishWithCroppingResult() {
        mIsPhotoCheckedAndCropped = true;
        Intent result = new Intent();
        result.putExtra("com.galvaren.picdrop.orderItemPosition", mOrderItemPosition);
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * Ignore accepts the low resolution and returns the result. Edit has no handler, so the user
     * stays on the crop screen.
     */
    public void displayResolutionCheckDialog(Context context) {
        new MaterialDialog.Builder(context)
                .title(R.string.dialog_resolution_check_title)
                .content(R.string.dialog_resolution_check_msg)
                .positiveText(R.string.btn_edit)
                .negativeText(R.string.btn_ignore)
                .onNegative((dialog, which) -> {
                    dialog.dismiss();
                    finishWithCroppingResult();
                })
                .build()
                .show();
    }

    @OnClick(com.galvaren.picdrop.R.id.btn_rotate)
    protected void rotateImage() {
        mListener.load(mIvCropView, new Matrix());
        mListener.snapRotate(mIvCropView);
    }

    /**
     * Clears the saved matrix and rotation, then reloads the photo. onResourceReady runs now on
     * the current drawable and again when Glide delivers the reloaded one.
     */
    @OnClick(com.galvaren.picdrop.R.id.btn_reset)
    protected void resetImage() {
        mLineItem.setMatrix(new Matrix());
        mListener.setRotation(0f);
        setImage();

        onResourceReady();
    }

    @OnClick(R.id.btn_done)
    protected void onDone() {
        finishActivity();
    }

    @Override
    protected String getAnalyticsName() {
        return "CroppingScreen";
    }

    private void setSvgAndCrop() {
        // Until the photo is shown, the view holds no crop to save.
        if (mOrderItemPosition >= 0 && mIvCropView.getDrawable() != null) {
            mIvCropView.performClick();
            // Stores the live image matrix; generateCroppedPhoto reads it back from the line item
            // to size the thumbnail.
            mLineItem.setMatrix(mIvCropView.getImageMatrix());

            String svg = generateTransformSvg();
            // If no SVG is produced, any earlier SVG stays on the line item.
            if (svg != null) {
                mLineItem.setSvg(svg);
            }

            saveCroppedPreview();
        }
    }

    /**
     * Describes the visible frame as a view box inset by the listener's section sizes, and passes
     * it to SvgGenerator with the image matrix and the drawable's size. Example: a 1080x1920 view
     * with width section 0 and height sections of 420 gives minY 420 and a 1080x1080 box.
     */
    private String generateTransformSvg() {
        if (mIvCropView == null || mIvCropView.getDrawable() == null) {
            return null;
        }

        SvgGenerator svgGenerator = new SvgGenerator();
        SvgGenerator.ViewBox transformedViewBox = new SvgGenerator.ViewBox();

        Matrix matrix = mIvCropView.getImageMatrix();
        int widthSection = mListener.getSectionWidth();
        int heightSection = mListener.getSectionHeight();
        int viewWidth = mIvCropView.getWidth();
        int viewHeight = mIvCropView.getHeight();
        transformedViewBox.setMinX(widthSection);
        transformedViewBox.setMinY(heightSection);
        transformedViewBox.setWidth(viewWidth - widthSection * 2);
        transformedViewBox.setHeight(viewHeight - heightSection * 2);

        int nativeWidth = mIvCropView.getDrawable().getBounds().width();
        int nativeHeight = mIvCropView.getDrawable().getBounds().height();

        // Orientation comes from the frame, not the photo: a 900x1920 frame counts as vertical
        // even for a landscape photo.
        mLineItem.setVertical(transformedViewBox.getHeight() > transformedViewBox.getWidth());

        return svgGenerator.generateSvgForImage(transformedViewBox, matrix, nativeWidth, nativeHeight);
    }

    /**
     * Gives the top and bottom masks the same height and records it on the listener, where
     * generateTransformSvg reads it back.
     */
    private void setCropSectionHeight(Photo photo) {
        int sectionHeight = getCropSectionHeight(photo);

        ViewGroup.LayoutParams topSectionParams = mTopCropSection.getLayoutParams();
        ViewGroup.LayoutParams bottomSectionParams = mBottomCropSection.getLayoutParams();
        topSectionParams.height = sectionHeight;
        bottomSectionParams.height = sectionHeight;

        mTopCropSection.setLayoutParams(topSectionParams);
        mBottomCropSection.setLayoutParams(bottomSectionParams);

        mListener.setSectionHeight(sectionHeight);
    }

    /**
     * Same as the height case, but for the left and right masks in the portrait layout.
     */
    private void setCropSectionWidth() {
        int sectionWidth = getCropSectionWidth();

        ViewGroup.LayoutParams leftSectionParams = mLeftCropSection.getLayoutParams();
        ViewGroup.LayoutParams rightSectionParams = mRightCropSection.getLayoutParams();
        leftSectionParams.width = sectionWidth;
        rightSectionParams.width = sectionWidth;

        mLeftCropSection.setLayoutParams(leftSectionParams);
        mRightCropSection.setLayoutParams(rightSectionParams);

        mListener.setSectionWidth(sectionWidth);
    }

    /**
     * The frame keeps the full view height, and its width is height / ratio; each side gets half
     * of what is left. Example: a 1080x1920 view and ratio 3.0 give 1920 / 3 = 640, then (1080 -
     * 640) / 2 = 220.
     */
    private int getCropSectionWidth() {
        Product product = mLineItem.getProduct();

        int viewWidth = mIvCropView.getWidth();
        int viewHeight = mIvCropView.getHeight();
        double productRatio = getProductDimensionRatio(product);

        double maxWidthForPhoto = viewHeight / productRatio;
        double widthForOffsets = viewWidth - maxWidthForPhoto;

        // The cast binds before the division, so the leftover is truncated first and then halved
        // as an integer.
        return (int) widthForOffsets / 2;
    }

    /**
     * The frame keeps the full view width, and each top/bottom section takes half of the leftover
     * height. Example with a 2:3 product in a 1080x1920 view: a landscape photo gets a frame 720
     * high and sections of (1920 - 720) / 2 = 600.
     */
    private int getCropSectionHeight(Photo photo) {
        Product product = mLineItem.getProduct();

        int viewWidth = mIvCropView.getWidth();
        int viewHeight = mIvCropView.getHeight();

        double productRatio = getProductDimensionRatio(product);

        double maxHeightForPhoto;
        if (photo.getWidth() >= photo.getHeight()) {
            // The ratio is long/short, so it is at least 1; inverting it gives the short/long
            // height factor for a wide frame.
            double horizontalRatio = productRatio > 1 ? 1 / productRatio : productRatio;
            maxHeightForPhoto = viewWidth * horizontalRatio;
        } else {
            // A portrait photo uses long/short: a 2:3 product gives 1080 * 1.5 = 1620.
            maxHeightForPhoto = viewWidth * productRatio;
        }
        double heightForOffsets = viewHeight - maxHeightForPhoto;

        return (int) (heightForOffsets / 2);
    }

    /**
     * Long side over short side, including wraps and regardless of orientation; a 1200x1800
     * product gives 1.5.
     */
    private double getProductDimensionRatio(Product product) {
        double numerator = Math.max(product.getPixelWidthWithWraps().intValue(), product.getPixelHeightWithWraps().intValue());
        double denominator = Math.min(product.getPixelWidthWithWraps().intValue(), product.getPixelHeightWithWraps().intValue());
        return numerator / denominator;
    }

    /**
     * Captures what the view draws through its drawing cache and cuts away the masked sections. It
     * flattens the result onto white, saves it to an internal JPEG file, and records that file as
     * the line item's thumbnail together with the resolution flag.
     */
    private void saveCroppedPreview() {
        mIvCropView.setDrawingCacheEnabled(true);
        mIvCropView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_AUTO);
        // Destroying the old cache before building makes the capture reflect the current matrix
        // and not an earlier one.
        mIvCropView.destroyDrawingCache();
        mIvCropView.buildDrawingCache();

        Bitmap screenshot = mIvCropView.getDrawingCache();
        if (screenshot != null) {
            Bitmap croppedScreenshot;

            // The section sizes are computed again with the same methods the layout used, so the
            // cut matches the masks.
            if (showPortraitCrop()) {
                int sectionWidth = getCropSectionWidth();
                croppedScreenshot = Bitmap.createBitmap(screenshot,
                        sectionWidth,
                        0,
                        screenshot.getWidth() - sectionWidth * 2,
                        screenshot.getHeight());
            } else {
                int sectionHeight = getCropSectionHeight(mOrderItem.getPhoto());
                croppedScreenshot = Bitmap.createBitmap(screenshot,
                        0,
                        sectionHeight,
                        screenshot.getWidth(),
                        screenshot.getHeight() - sectionHeight * 2);
            }

            File file = FileUtil.getInternalJpegFile(this, null);
            if (file != null) {
                // Make a white background bmp that can be scaled to the size of croppedScreenshot
                Bitmap whiteBg = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
                whiteBg.setPixel(0, 0, Color.WHITE);
                // Scaling a 1x1 white pixel gives an opaque white bitmap of the crop's size, so
                // transparent areas of the capture come out white.
                Bitmap whiteBgScaledToSize = Bitmap.createScaledBitmap(whiteBg, croppedScreenshot.getWidth(), croppedScreenshot.getHeight(), true);

                // Draw the screenshot over the white background
                Canvas canvas = new Canvas(whiteBgScaledToSize);
                canvas.drawBitmap(croppedScreenshot, 0, 0, null);

                BitmapUtil.saveBitmap(whiteBgScaledToSize, file, 30);
                // The thumbnail Photo takes its size from the original photo and the saved matrix,
                // not from this capture.
                Photo photo = generateCroppedPhoto(mOrderItem.getOriginalPhoto(), whiteBgScaledToSize, file);

                // The check uses that matrix-derived size, so zooming in lowers the reported
                // resolution.
                boolean isResolutionHighEnough = ProductUtils.INSTANCE.isPhotoLargeEnough(photo, mLineItem.getProduct());

                mLineItem.setCroppedPhotoThumbnail(photo);
                mLineItem.setResolutionHighEnough(isResolutionHighEnough);
                // The Photo refers to the saved file, so these bitmaps can be recycled here.
                whiteBg.recycle();
                whiteBgScaledToSize.recycle();
            }

            croppedScreenshot.recycle();
            screenshot.recycle();
        }

        // The cache is destroyed and disabled on every path, including when no capture was
        // produced.
        mIvCropView.destroyDrawingCache();
        mIvCropView.setDrawingCacheEnabled(false);
    }

    /**
     * Divides the original photo's size by the matrix scale, then orders the two results to match
     * the capture's orientation. Example: an original of 4000x3000 at scale 2 gives 2000x1500, and
     * a portrait capture gets width 1500 and height 2000.
     */
    private Photo generateCroppedPhoto(Photo originalPhoto, Bitmap bitmap, File file) {
        Uri uri = Uri.fromFile(file);

        Photo photo = new Photo(file.getPath(), uri, uri, originalPhoto.getSourceTypeEnum());

        // We need to find out the matrix's scale value to work out the photo's real 'scaled' resolution.
        float[] values = new float[9];
        mLineItem.getMatrix().getValues(values);
        // For rotation angle a and scale s, MSCALE_X is s cos a and MSKEW_Y is s sin a, so the
        // square root below gives s at any rotation.
        float xRotateScale = values[Matrix.MSCALE_X];
        float xSkewScale = values[Matrix.MSKEW_Y];
        // The square root of the sum of the square of the scales should give us the total scaling amount
        float scale = (float) Math.sqrt(xRotateScale * xRotateScale + xSkewScale * xSkewScale);

        int scaledWidth = (int) (originalPhoto.getWidth() / scale);
        int scaledHeight = (int) (originalPhoto.getHeight() / scale);

        // The greater of the two dimensions follows the orientation of the cropped bitmap
        if (bitmap.getWidth() >= bitmap.getHeight()) {
            photo.setWidth(Math.max(scaledWidth, scaledHeight));
            photo.setHeight(Math.min(scaledWidth, scaledHeight));
        } else {
            photo.setWidth(Math.min(scaledWidth, scaledHeight));
            photo.setHeight(Math.max(scaledWidth, scaledHeight));
        }

        return photo;
    }

    /**
     * Converts the wrap to view pixels by multiplying it by the frame's size over the product's
     * size, along the axis that the sections shrink. Example: a frame 640 wide and a product 1200
     * wide give 60 * 0.533 = 32. A null wrap gives 0.
     */
    private int getProductWrap(Product product) {
        if (product.getWrap() == null) {
            return 0;
        }

        double ratio;
        if (showPortraitCrop()) {
            int offset = getCropSectionWidth();
            ratio = (double) (mIvCropView.getWidth() - offset * 2) / product.getPixelWidthWithWraps();
        } else {
            int offset = getCropSectionHeight(mOrderItem.getPhoto());
            ratio = (double) (mIvCropView.getHeight() - offset * 2) / product.getPixelHeightWithWraps();
        }

        return (int) Math.round(product.getWrap() * ratio);
    }

}
