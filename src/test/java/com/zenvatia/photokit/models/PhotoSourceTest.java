/*
 * Checks that guessing a MIME type from a path and then testing it as an image accepts .jpg and
 * upper-case .PNG extensions and rejects a .pdf or a path with no extension. A concrete source is
 * built only to reach those shared methods.
 */
package com.zenvatia.photokit.models;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zenvatia.photokit.source.DropboxSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhotoSourceTest {

  @Test
  public void onlyPathsWithAnImageExtensionAreImages() {
    PhotoSource source = new DropboxSource("test", "1");
    assertTrue(source.isMimeTypeAnImage(source.guessMimeType("/trips/beach.jpg")));
    assertTrue(source.isMimeTypeAnImage(source.guessMimeType("/Trips/Beach.PNG")));
    assertFalse(source.isMimeTypeAnImage(source.guessMimeType("/docs/notes.pdf")));
    assertFalse(source.isMimeTypeAnImage(source.guessMimeType("/docs/README")));
  }
}
