package com.zenvatia.photokit.models.instagram;

import java.util.List;

/**
 * One page of the Instagram media list. The next page's url is in paging.next.
 */
public class InstagramImageCollection {

    private List<InstagramImage> data;
    private Paging paging;

    public List<InstagramImage> getData() {
        return data;
    }

    public String getNextUrl() {
        return paging == null ? null : paging.next;
    }

    private static class Paging {
        private String next;
    }
}
