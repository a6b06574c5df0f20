/*
 * Presents the print SDK's active product templates of type designer-print as a browsable photo
 * source with no login step. loadAlbums asks the SDK for all templates, turns each qualifying
 * template's single-page variants into Photo objects via generatePhotoFromTemplateAndVariant, and
 * files the template's first such photo into an All album and one album per tag. loadPhotos only
 * hands back the photos already stored in the album, so it depends on loadAlbums having run first.
 */
package com.zenvatia.photokit.source;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.galvaren.printicularsdk.PrinticularSDK;
import com.galvaren.printicularsdk.model.jsonapi.producttemplates.ProductTemplate;
import com.galvaren.printicularsdk.model.jsonapi.producttemplates.ProductTemplatePage;
import com.galvaren.printicularsdk.model.jsonapi.producttemplates.ProductTemplateTag;
import com.galvaren.printicularsdk.model.jsonapi.producttemplates.ProductTemplateVariant;
import com.zenvatia.photokit.R;
import com.zenvatia.photokit.SourceTypeEnum;
import com.zenvatia.photokit.models.Album;
import com.zenvatia.photokit.models.Photo;
import com.zenvatia.photokit.models.PhotoAlbum;
import com.zenvatia.photokit.models.PhotoSource;

import io.reactivex.Completable;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

public class DesignerPrintsSource extends PhotoSource {
    /**
     * Prepended to template ids to form photo ids, e.g. template id 42 becomes designer_42.
     */
    public static final String DESIGNER_PRINTS_ID_PREFIX = "designer_";
    private static final String DESIGNER_PRINT = "designer-print";

    @Override
    public SourceTypeEnum getSourceType() {
        return SourceTypeEnum.DESIGNER_PRINTS;
    }

    /**
     * There is nothing to authenticate, so login completes at once and isLoggedIn always reports
     * true.
     */
    @Override
    public Completable login(Activity activity) {
        return Completable.complete();
    }

    @Override
    public void logOut(Context context) {

    }

    @Override
    public boolean isLoggedIn(Context context) {
        return true;
    }

    @Override
    public Observable<List<Album>> loadAlbums(Context context) {

        // Built once per loadAlbums call rather than per subscription, and kept across SDK
        // batches; insertion order puts the All album first and tag albums in the order their tag
        // is first seen.
        Map<String, PhotoAlbum> allAlbumMap = new LinkedHashMap<>();
        String allAlbumName = context.getString(R.string.album_name_all);
        allAlbumMap.put(allAlbumName, new PhotoAlbum(allAlbumName, allAlbumName));

        return Observable.create(emitter ->
                PrinticularSDK.shared(context).getTemplates(new Subscriber<List<ProductTemplate>>() {
                    @Override
                    public void onSubscribe(Subscription subscription) {
                        // Requests without limit, so the SDK may deliver every batch of templates
                        // without further demand.
                        subscription.request(Long.MAX_VALUE);
                    }

                    @Override
                    public void onNext(List<ProductTemplate> productTemplates) {
                        for (ProductTemplate productTemplate : productTemplates) {
                            if (productTemplate.isActive() && productTemplate.getTemplateType() != null &&
                                    productTemplate.getTemplateType().equals(DESIGNER_PRINT)) {
                                if (productTemplate.getVariants() != null && productTemplate.getVariants().size() != 0) {
                                    List<ProductTemplateVariant> productTemplateVariants = productTemplate.getVariants();
                                    // Only the first variant's page count gates the template:
                                    // templates whose first variant has several pages are skipped
                                    // entirely, while later variants are filtered one by one
                                    // inside generatePhotoFromTemplateAndVariant.
                                    if(productTemplateVariants.get(0).getPages() != null && productTemplate.getVariants().get(0).getPages().size() <= 1) {
                                        List<Photo> photos = new ArrayList<>();
                                        Photo mainPhoto = null;
                                        // The first variant that yields a photo becomes the main
                                        // photo shown in albums; each later one is appended to the
                                        // main photo's related list.
                                        for (int i = 0; i < productTemplate.getVariants().size(); ++i) {
                                            ProductTemplateVariant productTemplateVariant = productTemplate.getVariants().get(i);
                                            Photo photo = generatePhotoFromTemplateAndVariant(productTemplate, productTemplateVariant);
                                            if (photo != null) {
                                                photos.add(photo);
                                                if (mainPhoto == null) {
                                                    mainPhoto = photo;
                                                } else {
                                                    if (mainPhoto.getRelatedPhotos() == null) {
                                                        List<Photo> photoList = new ArrayList<>();
                                                        photoList.add(photo);
                                                        mainPhoto.setRelatedPhotos(photoList);
                                                    } else {
                                                        mainPhoto.getRelatedPhotos().add(photo);
                                                    }
                                                }
                                            }
                                        }
                                        // Afterwards every photo of the template, the main one
                                        // included, is given the list of all its variant photos,
                                        // so any of them can reach its siblings.
                                        for (Photo photo : photos) {
                                            photo.setRelatedPhotos(photos);
                                        }

                                        if (mainPhoto != null) {
                                            PhotoAlbum photoAlbum = allAlbumMap.get(allAlbumName);
                                            if (photoAlbum != null) {
                                                photoAlbum.addPhoto(mainPhoto);
                                            }
                                            // A tag album is created the first time its name
                                            // appears and reused afterwards, so a template tagged
                                            // A and B lands in All, A and B; each tag album's
                                            // thumbnail follows the last template added to it.
                                            for (ProductTemplateTag productTemplateTag : productTemplate.getTags()) {
                                                PhotoAlbum existingAlbum = allAlbumMap.get(productTemplateTag.getName());

                                                if (existingAlbum == null) {
                                                    existingAlbum = new PhotoAlbum(productTemplateTag.getName(), productTemplateTag.getName());
                                                }
                                                existingAlbum.addPhoto(mainPhoto);
                                                existingAlbum.setThumbnailUri(mainPhoto.getThumbnailUri());
                                                allAlbumMap.put(productTemplateTag.getName(), existingAlbum);
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // Emits a fresh list of every album gathered so far after each SDK batch,
                        // so a later emission also includes the albums of earlier batches.
                        emitter.onNext(new ArrayList<>(allAlbumMap.values()));

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        emitter.onError(e);
                    }

                    @Override
                    public void onComplete() {
                        emitter.onComplete();
                    }
                }, true));
    }

    @Override
    public Observable<List<Photo>> loadPhotos(Context context, PhotoAlbum album) {
        // Serves the photos stored on the album during loadAlbums; no request is made here, and a
        // missing album or photo list yields an error.
        if (album != null && album.getInternalPhotos() != null) {
            return Observable.just(album.getInternalPhotos());
        }

        return Observable.error(new Throwable("The album is null"));
    }

    /**
     * Returns null unless the variant has exactly one page; the photo's main URI is that page's
     * template URL and its thumbnail the template's thumbnail, and the optional preview and page
     * size are copied when present, the size through intValue.
     */
    final Photo generatePhotoFromTemplateAndVariant(ProductTemplate productTemplate, ProductTemplateVariant productTemplateVariant) {
        if (productTemplateVariant.getPages() == null
                || productTemplateVariant.getPages().size() == 0 || productTemplateVariant.getPages().size() > 1) {
            return null;
        }

        ProductTemplatePage page = productTemplateVariant.getPages().get(0);

        Photo photo = new Photo(DESIGNER_PRINTS_ID_PREFIX + productTemplate.getId(),
                Uri.parse(page.getProductTemplateTemplates().getUrl()),
                Uri.parse(productTemplate.getThumbnail().getUrl()),
                getSourceType());
        if (productTemplate.getPreview() != null) {
            photo.setPreviewUrlString(productTemplate.getPreview().getUrl());
        }
        if (page.getWidth() != null) {
            photo.setWidth(page.getWidth().intValue());
        }
        if (page.getHeight() != null) {
            photo.setHeight(page.getHeight().intValue());
        }
        return photo;
    }
}
