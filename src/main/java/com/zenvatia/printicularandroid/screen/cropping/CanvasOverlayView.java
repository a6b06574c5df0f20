/*
 * Draws a crop guide over an image area: four dark corner squares of side wrap, an accent outline
 * around the plus-shaped region outside those corners, and a dashed rectangle around the inner
 * front area. setWrap stores the margin and requests a redraw. onDraw rebuilds the rectangles and
 * paths from the current size on every draw, reusing the same Rect and Path objects instead of
 * allocating new ones. Nothing is drawn while wrap is zero.
 */
package com.zenvatia.printicularandroid.screen.cropping;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.zenvatia.printicularandroid.R;

public class CanvasOverlayView extends View {

  private Context context;
  private Paint redPaint;
  private Paint overlayPaint;
  private Paint accentPaint;

  private Path frontEdgePath = new Path();
  private Path edgePath = new Path();
  private Rect rectTopLeft = new Rect();
  private Rect rectTopRight = new Rect();
  private Rect rectBottomLeft = new Rect();
  private Rect rectBottomRight = new Rect();

  /**
   * Margin in pixels between each view edge and the front area. It stays zero until setWrap is
   * called.
   */
  private int wrap;

  public CanvasOverlayView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
    initPaints();
  }

  private void initPaints() {
    redPaint = new Paint();
    redPaint.setColor(ContextCompat.getColor(context, R.color.colorDeliveryPink));
    redPaint.setStrokeWidth(4);
    redPaint.setStyle(Paint.Style.STROKE);
    // Dash pattern draws 20 px, then leaves a 12 px gap, starting at phase 0.
    float[] intervals = new float[] {20.0f, 12.0f};
    float phase = 0;

    redPaint.setPathEffect(new DashPathEffect(intervals, phase));

    accentPaint = new Paint();
    accentPaint.setColor(ContextCompat.getColor(context, R.color.colorAccent));
    accentPaint.setStrokeWidth(4);
    accentPaint.setStyle(Paint.Style.STROKE);

    overlayPaint = new Paint();
    overlayPaint.setColor(ContextCompat.getColor(context, R.color.colorDarkTransparentBlack));
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    //overlay not relevant when wrap = 0
    if(wrap == 0) return;

    int width = getWidth();
    int height = getHeight();

    // Example: width 1000, height 800, wrap 50 gives frontRight 950, frontBottom 750, four 50x50
    // corner squares. This assumes wrap is at most half of width and height; otherwise the inner
    // edges cross the outer ones.
    int frontRight = width - wrap;
    int frontBottom = height - wrap;

    //dark overlay
    rectTopLeft.set(0, 0, wrap, wrap);
    rectTopRight.set(frontRight, 0, width, wrap);
    rectBottomLeft.set(0, frontBottom, wrap, height);
    rectBottomRight.set(frontRight, frontBottom, width, height);

    canvas.drawRect(rectTopLeft, overlayPaint);
    canvas.drawRect(rectTopRight, overlayPaint);
    canvas.drawRect(rectBottomLeft, overlayPaint);
    canvas.drawRect(rectBottomRight, overlayPaint);

    //draw edge lines
    edgePath.reset();
    // Traces the outline clockwise, stepping inward at each corner so the four dark squares stay
    // outside it. With width 1000 and wrap 50 it starts at (50,50), rises to (50,0) and runs along
    // the top to (950,0). close() then returns from (0,50) to the start.
    edgePath.moveTo(wrap, wrap);
    edgePath.lineTo(wrap, 0);    // top
    edgePath.lineTo(frontRight, 0);
    edgePath.lineTo(frontRight, wrap);
    edgePath.lineTo(width, wrap);    // right
    edgePath.lineTo(width, frontBottom);
    edgePath.lineTo(frontRight, frontBottom);
    edgePath.lineTo(frontRight, height);    // bottom
    edgePath.lineTo(wrap, height);
    edgePath.lineTo(wrap, frontBottom);
    edgePath.lineTo(0, frontBottom);    // left
    edgePath.lineTo(0, wrap);
    edgePath.close();

    canvas.drawPath(edgePath, accentPaint);

    //draw front edge
    frontEdgePath.reset();
    // The four sides join the inner corners (wrap,wrap), (frontRight,wrap),
    // (frontRight,frontBottom) and (wrap,frontBottom). close() supplies the left side.
    frontEdgePath.moveTo(wrap, wrap);
    frontEdgePath.lineTo(frontRight, wrap);
    frontEdgePath.lineTo(frontRight, frontBottom);
    frontEdgePath.lineTo(wrap, frontBottom);
    frontEdgePath.close();

    canvas.drawPath(frontEdgePath, redPaint);
  }

  public void setWrap(int wrapDimen){
    // The value is not checked here. invalidate schedules onDraw so the new margin appears on
    // screen.
    this.wrap = wrapDimen;
    invalidate();
  }
}
