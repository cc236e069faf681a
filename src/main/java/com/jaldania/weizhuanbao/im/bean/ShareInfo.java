/*
 * Share content holder that is Serializable, so it can be passed along as one object.
 */
package com.jaldania.weizhuanbao.im.bean;

import java.io.Serializable;

public class ShareInfo implements Serializable {

    /**
     * Fixed so the version check on restore does not depend on the current field list.
     */
    private static final long serialVersionUID = 1L;

    private String title;
    /**
     * Spelled decription here and in its accessors; renaming it changes the accessor names callers
     * use and the field name in serialized data.
     */
    private String decription;
    private String thumb;
    private String url;
    /**
     * An int code with no values defined here; ShareMoney carries a field of the same name.
     */
    private int auditstatus;
    private int pid;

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

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getAuditstatus() {
        return auditstatus;
    }

    public void setAuditstatus(int auditstatus) {
        this.auditstatus = auditstatus;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }
}
