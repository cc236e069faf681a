/*
 * Mutable holder that repeats ShareInfo's pid, title, thumb, url and auditstatus fields and adds
 * issue and time strings; unlike ShareInfo it is not Serializable and has no description field.
 */
package com.jaldania.weizhuanbao.im.bean;

public class ShareMoney {

    private int pid;
    private String title;
    private String thumb;
    private String url;
    private int auditstatus;
    /**
     * Both issue and time are plain strings whose format is not checked here.
     */
    private String issue;
    private String time;

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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

    public String getIssue() {
        return issue;
    }

    public void setIssue(String issue) {
        this.issue = issue;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
