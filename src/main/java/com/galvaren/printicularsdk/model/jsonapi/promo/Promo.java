package com.galvaren.printicularsdk.model.jsonapi.promo;

import java.util.List;

import moe.banana.jsonapi2.JsonApi;
import moe.banana.jsonapi2.Resource;

/**
 * A promotion with its coupon, the days it runs (yyyy-MM-dd, both included) and the print services
 * it is for (all when empty).
 */
@JsonApi(type = "promos")
public class Promo extends Resource {
    private String title;
    private String description;
    private String imageUrl;
    private String couponCode;
    private String startDate;
    private String endDate;
    private boolean redirectToFirstScreen;
    private List<Integer> printServiceIds;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getCouponCode() {
        return couponCode;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public boolean isRedirectToFirstScreen() {
        return redirectToFirstScreen;
    }

    public List<Integer> getPrintServiceIds() {
        return printServiceIds;
    }
}
