/*
 * Mutable holder for one order's fields, with a getter and setter each and no validation; unset
 * strings are null and an unset status is 0.
 */
package com.jaldania.weizhuanbao.im.bean;

public class OrderBean {

    private String orderId;
    private String title;
    /**
     * Kept as a String, so any number formatting or parsing is left to whoever reads it.
     */
    private String amount;
    /**
     * A bare int code; this class defines no values for it and checks none.
     */
    private int status;
    private String time;
    private String url;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
