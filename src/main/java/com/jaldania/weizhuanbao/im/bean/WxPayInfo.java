/*
 * Mutable holder for a typed item with title, description, link and thumbnail, all unchecked.
 */
package com.jaldania.weizhuanbao.im.bean;

public class WxPayInfo {

    /**
     * An int code whose values are not defined here; it is 0 when never set.
     */
    private int type;
    private String title;
    /**
     * Spelled as in ShareInfo, so the accessors are getDecription and setDecription.
     */
    private String decription;
    private String url;
    private String thumb;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDecription() {
        return decription;
    }

    public void setDecription(String decription) {
        this.decription = decription;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }
}
