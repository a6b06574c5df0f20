/*
 * Before drawing the image, fills a translucent rectangle the size of the displayed image, shifted
 * 4dp right and down, so it shows only past the image's edges.
 */
package com.zenvatia.printicularandroid.ui.shadowimageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.zenvatia.printicularandroid.R;

/**
 * An ImageView that casts a shadow to the bottom right of its image, e.g. a canvas on a wall.
 * Placeholders are set without one.
 */
public class ShadowImageView extends AppCompatImageView {
    private final Paint mShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mImageBounds = new RectF();
    /**
     * Set on every image change. The one-argument setter turns it on for any non-null drawable.
     */
    private boolean mShowShadow;

    public ShadowImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mShadowPaint.setColor(ContextCompat.getColor(context, R.color.colorDarkTransparentBlack));
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        setImageDrawable(drawable, drawable != null);
    }

    public void setImageDrawable(Drawable drawable, boolean showShadow) {
        mShowShadow = showShadow;
        super.setImageDrawable(drawable);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mShowShadow && getDrawable() != null) {
            // 4dp in pixels, for example 12px at density 3.
            float offset = getResources().getDisplayMetrics().density * 4;
            // The drawable's own bounds go through the image matrix, so the shadow follows the
            // scale type and any scaling.
            mImageBounds.set(getDrawable().getBounds());
            getImageMatrix().mapRect(mImageBounds);
            // The image matrix does not include padding, so padding is added along with the shadow
            // offset.
            mImageBounds.offset(getPaddingLeft() + offset, getPaddingTop() + offset);
            // Drawn before super.onDraw, so the image covers everything except the shifted edges.
            canvas.drawRect(mImageBounds, mShadowPaint);
        }
        super.onDraw(canvas);
    }
}
