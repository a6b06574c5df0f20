/*
 * Read-only data for a "products" resource: texts, code, category, price, print size in pixels
 * with wraps, frame and ratio, plus metadata and images. It implements IProduct, with getId
 * inherited from Resource.
 */
package com.galvaren.printicularsdk.model.jsonapi;

import com.galvaren.printicularsdk.model.jsonapi.base.IProduct;

import java.util.List;

import moe.banana.jsonapi2.JsonApi;
import moe.banana.jsonapi2.Resource;

@JsonApi(type = "products")
public class Product extends Resource implements IProduct {
    private String name;
    private String shortDescription;
    private String longDescription;
    private String productCode;
    /**
     * Primitive int, so it reads 0 when the resource carries no category id.
     */
    private int categoryId;
    private Double price;
    /**
     * ImageManipulationUtils scales photos to these two sizes and leaves a photo unscaled when
     * either is null; it takes the max and min of the pair, so either may be the long side.
     */
    private Integer pixelWidthWithWraps;
    private Integer pixelHeightWithWraps;
    private Integer wrap;
    private boolean withFrame;
    private Double productRatio;
    private ProductMetaData productMetaData;
    private List<ProductImage> productImages;

    public String getName() {
        return name;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public String getLongDescription() {
        return longDescription;
    }

    @Override
    public String getProductCode() {
        return productCode;
    }

    @Override
    public int getCategoryId() {
        return categoryId;
    }

    public Double getPrice() {
        return price;
    }

    public Integer getPixelWidthWithWraps() {
        return pixelWidthWithWraps;
    }

    public Integer getPixelHeightWithWraps() {
        return pixelHeightWithWraps;
    }

    public Integer getWrap() {
        return wrap;
    }

    public boolean isWithFrame() {
        return withFrame;
    }

    public Double getProductRatio() {
        return productRatio;
    }

    @Override
    public ProductMetaData getProductMetaData() {
        return productMetaData;
    }

    @Override
    public List<ProductImage> getProductImages() {
        return productImages;
    }
}
