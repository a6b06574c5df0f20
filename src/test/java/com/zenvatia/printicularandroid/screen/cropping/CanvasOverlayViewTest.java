/*
 * Draws the crop overlay into a 200x100 bitmap and checks its pixels. With a wrap of 0 nothing is
 * drawn, and with a wrap of 20 the corners are shaded while the centre stays clear.
 */
package com.zenvatia.printicularandroid.screen.cropping;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * NATIVE graphics mode makes Canvas drawing produce real pixels for getPixel to read.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CanvasOverlayViewTest {

  private Bitmap draw(int wrap) {
    Context context = RuntimeEnvironment.getApplication();
    CanvasOverlayView view = new CanvasOverlayView(context, null);
    // Exact measure and layout at 200x100 give the view the same size as the bitmap it draws into.
    view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
    view.layout(0, 0, 200, 100);
    view.setWrap(wrap);
    Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
    view.draw(new Canvas(bitmap));
    return bitmap;
  }

  @Test
  public void drawsNothingWithoutWrapAndDarkCornersWithWrap() {
    assertEquals(Color.TRANSPARENT, draw(0).getPixel(5, 5));
    Bitmap wrapped = draw(20);
    // In ARGB, 0x99000000 is black with alpha 0x99. The points (5,5) and (195,95) lie in opposite
    // corners, 5 px in from the edges.
    assertEquals(0x99000000, wrapped.getPixel(5, 5));
    assertEquals(0x99000000, wrapped.getPixel(195, 95));
    assertEquals(Color.TRANSPARENT, wrapped.getPixel(100, 50));
  }
}
