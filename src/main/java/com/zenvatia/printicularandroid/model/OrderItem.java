/*
 * Models one entry of an order: a source photo plus the line items that print it, with optional
 * preview photos, a category, and face-detection results kept only in memory. The product
 * constructor builds a single quantity-one line item for a fixed product and gets the thumbnail
 * and preview photos through FixedProductUtils. Photo-based entries instead get their line item
 * lazily from addPhotoToLineItem. Adding and removing photos acts only on the first line item, and
 * designer print entries resolve a product-specific photo variant through getPhoto(IProduct).
 */
package com.zenvatia.printicularandroid.model;

import com.google.mlkit.vision.face.Face;
import com.zenvatia.photokit.SourceTypeEnum;
import com.galvaren.printicularsdk.model.jsonapi.ProductMetaData;
import com.galvaren.printicularsdk.model.jsonapi.base.IProduct;
import com.galvaren.printicularsdk.model.jsonapi.base.IProductImage;
import com.zenvatia.photokit.models.DesignerPrintsPhoto;
import com.zenvatia.photokit.models.Photo;
import com.zenvatia.printicularandroid.util.FixedProductUtils;
import com.zenvatia.printicularandroid.util.PhotoKitUtils;
import com.zenvatia.printicularandroid.util.PhotoUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OrderItem implements Serializable {

    private Photo originalPhoto;
    private List<LineItem> lineItems = new ArrayList<>();

    private List<Photo> previewPhotos;

    /**
     * Both fields are transient, so after Java deserialization this flag reads false and
     * areasOfInterest reads null, because field initializers and this class's constructors do not
     * run when a Serializable object is restored.
     */
    private transient boolean hasAttemptedAreaOfInterestDetection;
    private transient List<Face> areasOfInterest;
    private CategoryListItem category;

    public OrderItem() {
        hasAttemptedAreaOfInterestDetection = false;
        areasOfInterest = new ArrayList<>();
    }

    public OrderItem(Photo photo) {
        hasAttemptedAreaOfInterestDetection = false;
        areasOfInterest = new ArrayList<>();
        originalPhoto = photo;
    }

    /**
     * The copy takes the same lineItems list object, not a new list, so adding or removing line
     * items through either order item shows in both; preview photos and category are not carried
     * over.
     */
    public OrderItem(OrderItem orderItem) {
        hasAttemptedAreaOfInterestDetection = false;
        areasOfInterest = new ArrayList<>();
        originalPhoto = orderItem.getOriginalPhoto();
        lineItems = orderItem.lineItems;

    }

    public OrderItem(IProduct product) {
        hasAttemptedAreaOfInterestDetection = false;
        areasOfInterest = new ArrayList<>();
        // The line item is created before originalPhoto is set, and the product may be null here,
        // which the orientation check below allows for.
        LineItem lineItem = new LineItem(this);
        lineItem.setQuantity(1);
        lineItem.setProduct(product);
        originalPhoto = FixedProductUtils.Companion.getThumbnailPhoto(product);

        // getPhoto(product) returns a variant only when isDesignerPrint() also holds; otherwise it
        // yields the thumbnail photo itself, whose id then becomes the template variant id.
        if (originalPhoto instanceof DesignerPrintsPhoto) {
            lineItem.setDesignerPrintTemplateVariantId(this.getPhoto(product).getId());
        }

        // Any non-null override other than PORTRAIT sets the line item horizontal; a null product,
        // metadata or override leaves the line item's own default orientation.
        if (product != null && product.getProductMetaData() != null && product.getProductMetaData().getOrientationOverride() != null) {
            lineItem.setVertical(product.getProductMetaData().getOrientationOverride() == ProductMetaData.OrientationOverride.PORTRAIT);
        }

        lineItems.add(lineItem);
        previewPhotos = FixedProductUtils.Companion.getPreviewPhotos(product);
    }

    /**
     * With no line items yet, creates one with quantity 1 holding the photo; every later call adds
     * to that same first line item, never to others.
     */
    public void addPhotoToLineItem(Photo photo) {
        if (!lineItems.isEmpty()) {
            lineItems.get(0).addPhoto(photo);
        } else {
            LineItem lineItem = new LineItem(this);
            lineItem.setQuantity(1);
            lineItem.addPhoto(photo);
            lineItems.add(lineItem);

        }
    }

    public void removePhotoFromLineItem(Photo photo) {
        if (!lineItems.isEmpty()) {
            lineItems.get(0).removePhoto(photo);
            // Only the first page configuration showing the photo is removed, since the loop
            // returns on its first match; photo must be non-null because equals is called on it.
            List<TemplatePageConfiguration> templatePageConfigurations = lineItems.get(0).getPageConfigurations();
            if (templatePageConfigurations != null) {
                for (int i = 0; i < templatePageConfigurations.size(); i++) {
                    if (photo.equals(templatePageConfigurations.get(i).getPhoto())) {
                        templatePageConfigurations.remove(i);
                        return;
                    }
                }
            }
        }
    }

    public Photo getPhoto() {
        return originalPhoto;
    }

    /**
     * Returns the product-specific designer print variant when PhotoUtils finds one, and the
     * original photo in every other case, including a null product or a non-designer photo.
     */
    public Photo getPhoto(IProduct product) {
        if (isDesignerPrint() && getPhoto() instanceof DesignerPrintsPhoto && product != null) {
            DesignerPrintsPhoto designerPrintsPhoto = (DesignerPrintsPhoto) getPhoto();
            Photo correctPhoto = PhotoUtils.INSTANCE.getCorrectDesignerPrintsPhotoForProduct(designerPrintsPhoto, product);
            if (correctPhoto != null) {
                return correctPhoto;
            } else {
                return getPhoto();
            }
        }

        return originalPhoto;
    }

    /**
     * Returns the first line item whose product equals the given one, or null when none does; a
     * line item without a product makes this throw, since equals is called on its product.
     */
    public LineItem getLineItem(IProduct product) {
        for (LineItem lineItem : lineItems) {
            if (lineItem.getProduct().equals(product)) {
                return lineItem;
            }
        }

        return null;
    }

    public Photo getOriginalPhoto() {
        return originalPhoto;
    }

    public void setOriginalPhoto(Photo originalPhoto) {
        this.originalPhoto = originalPhoto;
    }

    public List<LineItem> getLineItems() {
        return lineItems;
    }

    public List<Photo> getPreviewPhotos() {
        // Falls back to a one-element immutable list holding the original photo, which may itself
        // be null.
        if (previewPhotos == null || previewPhotos.isEmpty()) {
            return Collections.singletonList(originalPhoto);
        }

        return previewPhotos;
    }

    /**
     * Gathers the product images of all line items in line item order, skipping line items with no
     * product or no image list.
     */
    public List<IProductImage> getProductImage() {
        final ArrayList<IProductImage> result = new ArrayList<>();
        for (LineItem lineItem : this.lineItems) {
            if (lineItem.getProduct() == null) {
                continue;
            } else if (lineItem.getProduct().getProductImages() == null){
                continue;
            }

            result.addAll(lineItem.getProduct().getProductImages());
        }

        return result;
    }

    public boolean isDeliveryOnly() {
        return FixedProductUtils.Companion.isStickerOrderItem(this) ||
                FixedProductUtils.Companion.isVoucherOrderItem(this) ||
                FixedProductUtils.Companion.isGiftOrderItem(this);
    }


    public boolean isDesignerPrint() {
        return PhotoKitUtils.INSTANCE.isPhotoDesignerPrint(getOriginalPhoto());
    }

    /**
     * Requires originalPhoto to be set; with a null photo this throws.
     */
    public boolean isApiPhoto() {
        return originalPhoto.getSourceTypeEnum() == SourceTypeEnum.API_PHOTO;
    }

    public List<Face> getAreasOfInterest() {
        return areasOfInterest;
    }

    public void setAreasOfInterest(List<Face> areasOfInterest) {
        this.areasOfInterest = areasOfInterest;
    }

    public boolean hasAttemptedAreaOfInterestDetection() {
        return hasAttemptedAreaOfInterestDetection;
    }

    public void setHasAttemptedAreaOfInterestDetection(boolean hasAttemptedAreaOfInterestDetection) {
        this.hasAttemptedAreaOfInterestDetection = hasAttemptedAreaOfInterestDetection;
    }

    /**
     * Runs exactly the same three checks as isDeliveryOnly, so both always agree.
     */
    public boolean isProductOrderItem() {
        return FixedProductUtils.Companion.isStickerOrderItem(this) ||
                FixedProductUtils.Companion.isVoucherOrderItem(this) ||
                FixedProductUtils.Companion.isGiftOrderItem(this);
    }
    public void setCategory(CategoryListItem category) {
        this.category = category;
    }

    public CategoryListItem getCategory() {
        return category;
    }
}
