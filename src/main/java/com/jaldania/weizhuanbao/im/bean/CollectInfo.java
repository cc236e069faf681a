/*
 * Serializable store row used by the search list. JSONParser.parseCollectInfo fills it from one
 * JSON object, leaving mobile and recommend untouched. SearchAdapter's follow receiver later
 * rewrites favorite, fid and exttime in place so the row redraws as followed.
 */
package com.jaldania.weizhuanbao.im.bean;

import java.io.Serializable;

public class CollectInfo implements Serializable {

    /**
     * Fixed so serialized copies stay readable while the fields remain compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The ids are longs read with optLong, so missing keys give 0.
     */
    private long mallid;
    private long compid;
    /**
     * Also replaced from the recommendFid extra, parsed with Long.parseLong, when the store is
     * followed from the search list.
     */
    private long fid;
    private int istop;
    /**
     * SearchAdapter sets this to 1 when the follow broadcast names this row.
     */
    private int favorite;
    private int assid;
    private String mallurl;
    private String mallthumb;
    private String title;
    private String snick;
    private int fanum;
    private int views;
    private int wxnum;
    private String mobile;
    /**
     * Kept as the raw string from JSON or from the recommendTime extra; nothing parses it here.
     */
    private String exttime;
    /**
     * Neither recommend nor mobile is set by parseCollectInfo, so they stay false and null unless
     * set elsewhere.
     */
    private boolean recommend;

    public long getMallid() {
        return mallid;
    }

    public void setMallid(long mallid) {
        this.mallid = mallid;
    }

    public long getCompid() {
        return compid;
    }

    public void setCompid(long compid) {
        this.compid = compid;
    }

    public long getFid() {
        return fid;
    }

    public void setFid(long fid) {
        this.fid = fid;
    }

    public int getIstop() {
        return istop;
    }

    public void setIstop(int istop) {
        this.istop = istop;
    }

    public int getFavorite() {
        return favorite;
    }

    public void setFavorite(int favorite) {
        this.favorite = favorite;
    }

    public int getAssid() {
        return assid;
    }

    public void setAssid(int assid) {
        this.assid = assid;
    }

    public String getMallurl() {
        return mallurl;
    }

    public void setMallurl(String mallurl) {
        this.mallurl = mallurl;
    }

    public String getMallthumb() {
        return mallthumb;
    }

    public void setMallthumb(String mallthumb) {
        this.mallthumb = mallthumb;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSnick() {
        return snick;
    }

    public void setSnick(String snick) {
        this.snick = snick;
    }

    public int getFanum() {
        return fanum;
    }

    public void setFanum(int fanum) {
        this.fanum = fanum;
    }

    public int getViews() {
        return views;
    }

    public void setViews(int views) {
        this.views = views;
    }

    public int getWxnum() {
        return wxnum;
    }

    public void setWxnum(int wxnum) {
        this.wxnum = wxnum;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getExttime() {
        return exttime;
    }

    public void setExttime(String exttime) {
        this.exttime = exttime;
    }

    public boolean isRecommend() {
        return recommend;
    }

    public void setRecommend(boolean recommend) {
        this.recommend = recommend;
    }
}
