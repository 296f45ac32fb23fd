/*
 * Page of uploaded videos plus the total page count, which arrives as a string and is parsed on
 * demand.
 */
package com.km.video.entity.upload;

import java.util.List;

public class ProductResponseEntity {
    private String                  page_total;
    private List<VideoUploadEntity> products;

    public List<VideoUploadEntity> getProducts() {
        return products;
    }

    public void setProducts(List<VideoUploadEntity> products) {
        this.products = products;
    }

    /**
     * Starts at 1, so a null or non-numeric page_total such as "" yields one page instead of
     * failing; "4" yields 4.
     */
    public int getPageCount() {
        int count = 1;
        try {
            count = Integer.parseInt(page_total);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return count;
    }
}
