/*
 * Mutable product holder that implements Serializable, so a whole instance can be written out and
 * restored as one object.
 */
package com.jaldania.weizhuanbao.im.bean;

import java.io.Serializable;

public class ProductBean implements Serializable {

    /**
     * Fixed explicitly so Java does not compute the value from the class shape; adding or removing
     * fields then does not by itself fail the version check on older serialized data.
     */
    private static final long serialVersionUID = 1L;

    private int productId;
    private int compId;
    private String title;
    private String dsp;
    /**
     * A String, not a number, so no arithmetic is done on it here.
     */
    private String price;
    private String thumb;
    /**
     * A String, while productId and compId are ints.
     */
    private String userId;

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public int getCompId() {
        return compId;
    }

    public void setCompId(int compId) {
        this.compId = compId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDsp() {
        return dsp;
    }

    public void setDsp(String dsp) {
        this.dsp = dsp;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
