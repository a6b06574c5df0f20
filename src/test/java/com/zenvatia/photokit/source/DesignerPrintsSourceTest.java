/*
 * Checks how the designer-print source turns the server's product templates into albums and
 * photos. A template with a two-page variant is first added to the server's data. Albums are then
 * loaded, and the photos of several albums are read through last, which drives the main looper
 * until an observable ends and returns its final value. The assertions cover album names, photo
 * order per album, the sized preview, thumbnail and variant URLs, and that the added template
 * keeps only its one-page variant.
 */
package com.zenvatia.photokit.source;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galvaren.printicularsdk.SdkServerBase;
import com.google.gson.Gson;
import com.zenvatia.photokit.models.Album;
import com.zenvatia.photokit.models.Photo;
import com.zenvatia.photokit.models.PhotoAlbum;

import io.reactivex.observers.TestObserver;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DesignerPrintsSourceTest extends SdkServerBase {

  /**
   * Fails after 10 seconds or on any error. It takes the last emitted value, so if several lists
   * are emitted the test sees the final one; with none emitted, get(-1) throws.
   */
  private static <T> T last(TestObserver<T> observer) throws InterruptedException {
    for (long end = System.currentTimeMillis() + 10_000; !observer.isTerminated(); Thread.sleep(5)) {
      if (System.currentTimeMillis() > end) fail("no answer");
      shadowOf(Looper.getMainLooper()).idle();
    }
    observer.assertNoErrors();
    return observer.values().get(observer.valueCount() - 1);
  }

  private static List<String> ids(List<Photo> photos) {
    List<String> ids = new ArrayList<>();
    for (Photo photo : photos) ids.add(photo.getId());
    return ids;
  }

  @Test
  public void albumsAreAllPlusOnePerTagWithEachTemplatesVariants() throws Exception {
    // A designer print whose second variant has two pages: only its one-page variant is a photo.
    server.resources("product-templates").put("d6", new Gson().fromJson("{id: d6, type: product-templates, attributes: {"
        + "name: Mixed, templateType: designer-print, active: true, thumbnail: {url: '/img/m.png'}, tags: [{name: Urban}],"
        + "variants: [{pages: [{width: 800, height: 1000, productTemplateTemplates: {url: '/img/m1.png'}}]},"
        + "{pages: [{width: 1, height: 1, productTemplateTemplates: {url: '/img/m2.png'}}, {width: 1, height: 1,"
        + "productTemplateTemplates: {url: '/img/m3.png'}}]}]}}", Map.class));
    DesignerPrintsSource source = new DesignerPrintsSource();

    // Albums come back as one catch-all album followed by one per tag, including Urban, which only
    // the added template carries.
    List<Album> albums = last(source.loadAlbums(context).test());

    List<String> names = new ArrayList<>();
    for (Album album : albums) names.add(album.getName());
    assertEquals(List.of("All photos", "Floral", "Minimal", "Urban"), names);
    List<Photo> all = last(source.loadPhotos(context, (PhotoAlbum) albums.get(0)).test());
    // Photo ids are the template ids prefixed with designer_. Since d6 lands between d3 and d1,
    // the order is not by id.
    assertEquals(List.of("designer_d2", "designer_d3", "designer_d6", "designer_d1"), ids(all));
    assertEquals(List.of("designer_d2", "designer_d1"), ids(last(source.loadPhotos(context, (PhotoAlbum) albums.get(1)).test())));
    assertEquals(List.of("designer_d3", "designer_d6"), ids(last(source.loadPhotos(context, (PhotoAlbum) albums.get(3)).test())));

    // Index 3 is designer_d1. Its URLs carry size query parameters: 600 for the preview, 300 for
    // the thumbnail, and the page size for each variant.
    Photo flowers = all.get(3);
    assertTrue(flowers.getPreviewUrlString().endsWith("/img/flowers-preview.png?w=600&h=600"));
    assertTrue(flowers.getThumbnailUri().toString().endsWith("/img/flowers.png?w=300&h=300"));
    List<Photo> variants = flowers.getRelatedPhotos();
    assertEquals(2, variants.size());
    assertTrue(variants.get(1).getUri().toString().endsWith("/img/flowers-landscape.png?w=1800&h=1200"));
    assertEquals(1800, variants.get(1).getWidth());
    // 1800 / 1200 = 1.5, compared with zero tolerance.
    assertEquals(1.5, variants.get(1).getPhotoRatio(), 0);
    // all.get(2) is designer_d6; of its two variants, only the one-page variant became a related
    // photo.
    assertEquals(1, all.get(2).getRelatedPhotos().size());
  }
}
