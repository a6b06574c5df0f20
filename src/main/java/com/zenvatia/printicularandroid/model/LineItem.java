/*
 * Holds one product of an order item: its quantity, photos, template pages, crop, SVG, resolution
 * flag and uploaded image. setProduct also picks a frame image, using the photo of the order item
 * that owns this line item. The back-reference to that order item is not serialized, so a restored
 * line item has none.
 */
package com.zenvatia.printicularandroid.model;

import android.graphics.Matrix;

import com.galvaren.printicularsdk.model.jsonapi.Image;
import com.galvaren.printicularsdk.model.jsonapi.Product;
import com.galvaren.printicularsdk.model.jsonapi.ProductImage;
import com.galvaren.printicularsdk.model.jsonapi.base.IProduct;
import com.zenvatia.photokit.models.Photo;
import com.zenvatia.printicularandroid.util.ProductUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One product of an order item: its quantity, photos and crop state. The crop matrix is kept as
 * its nine values, so the item serializes with Java and with Gson alike.
 */
public class LineItem implements Serializable {
    /**
     * transient is skipped by Java serialization and by Gson's default settings, so this is null
     * after a restore. setProduct handles that case.
     */
    private transient OrderItem mOrderItem;
    /**
     * Starts at 0 until setQuantity is called.
     */
    private int quantity;
    private Product product;
    private ProductImage productImage;
    private String designerPrintTemplateVariantId;
    private boolean vertical;
    /**
     * Both lists are final and changed in place. getPageConfigurations returns the live list.
     */
    private final List<Photo> photos = new ArrayList<>();
    private final List<TemplatePageConfiguration> pageConfigurations = new ArrayList<>();
    /**
     * Holds the nine values of the 3×3 Android Matrix in row order, or null when there is no crop.
     */
    private float[] matrixValues;
    private Photo croppedPhotoThumbnail;
    private String svg;
    /**
     * Starts true, so a line item counts as sharp enough until a check sets otherwise.
     */
    private boolean resolutionHighEnough = true;
    /**
     * -1 means no template has been chosen yet.
     */
    private int selectedTemplateIndex = -1;
    private Image image;

    public LineItem(OrderItem orderItem) {
        mOrderItem = orderItem;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public Product getProduct() {
        return product;
    }

    /**
     * Also picks the product's frame image that suits the order item's photo (framed products).
     */
    public void setProduct(IProduct product) {
        // The cast throws for an IProduct that is not a Product. A null product passes the cast
        // and clears the frame image.
        this.product = (Product) product;
        // When the order item is missing, for example after a restore, null is passed as the photo
        // to getSuitableFrame.
        productImage = this.product == null ? null
                : ProductUtils.INSTANCE.getSuitableFrame(mOrderItem == null ? null : mOrderItem.getPhoto(), this.product);
    }

    public ProductImage getProductImage() {
        return productImage;
    }

    public void setDesignerPrintTemplateVariantId(String designerPrintTemplateVariantId) {
        this.designerPrintTemplateVariantId = designerPrintTemplateVariantId;
    }

    public boolean isVertical() {
        return vertical;
    }

    public boolean getVertical() {
        return vertical;
    }

    public void setVertical(boolean vertical) {
        this.vertical = vertical;
    }

    public void addPhoto(Photo photo) {
        photos.add(photo);
    }

    public void removePhoto(Photo photo) {
        // List.remove drops only the first photo equal to the argument, and does nothing when
        // there is none.
        photos.remove(photo);
    }

    public List<TemplatePageConfiguration> getPageConfigurations() {
        return pageConfigurations;
    }

    /**
     * A copy of the stored crop; null until one is set.
     */
    public Matrix getMatrix() {
        if (matrixValues == null) {
            return null;
        }
        // A new Matrix is built on each call, so editing the returned crop leaves the stored
        // values unchanged until setMatrix is called.
        Matrix matrix = new Matrix();
        matrix.setValues(matrixValues);
        return matrix;
    }

    public void setMatrix(Matrix matrix) {
        if (matrix == null) {
            matrixValues = null;
        } else {
            // The values are copied out, so later changes to the caller's matrix do not reach this
            // line item.
            matrixValues = new float[9];
            matrix.getValues(matrixValues);
        }
    }

    public Photo getCroppedPhotoThumbnail() {
        return croppedPhotoThumbnail;
    }

    public void setCroppedPhotoThumbnail(Photo croppedPhotoThumbnail) {
        this.croppedPhotoThumbnail = croppedPhotoThumbnail;
    }

    public String getSvg() {
        return svg;
    }

    public void setSvg(String svg) {
        this.svg = svg;
    }

    public boolean isResolutionHighEnough() {
        return resolutionHighEnough;
    }

    public boolean getResolutionHighEnough() {
        return resolutionHighEnough;
    }

    public void setResolutionHighEnough(boolean resolutionHighEnough) {
        this.resolutionHighEnough = resolutionHighEnough;
    }

    public int getSelectedTemplateIndex() {
        return selectedTemplateIndex;
    }

    public void setSelectedTemplateIndex(int selectedTemplateIndex) {
        this.selectedTemplateIndex = selectedTemplateIndex;
    }

    /**
     * The registered image of the line item's photo; null until it is uploaded.
     */
    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
    }
}
