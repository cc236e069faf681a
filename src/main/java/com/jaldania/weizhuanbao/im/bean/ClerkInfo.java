/*
 * Serializable holder of six fields, most named like keys parseShareMoney reads (thumb, url, pid,
 * auditstatus, issue), with plain getters and setters.
 */
package com.jaldania.weizhuanbao.im.bean;

import java.io.Serializable;

public class ClerkInfo implements Serializable {

    /**
     * Fixed so instances serialized earlier still deserialize while the field layout stays
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    private String thumb;
    private String url;
    private int pid;
    private String userid;
    private int auditstatus;
    private String issue;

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

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public int getAuditstatus() {
        return auditstatus;
    }

    public void setAuditstatus(int auditstatus) {
        this.auditstatus = auditstatus;
    }

    public String getIssue() {
        return issue;
    }

    public void setIssue(String issue) {
        this.issue = issue;
    }
}
