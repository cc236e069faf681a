/*
 * Row model for a note list, filled per JSON element by JSONParser.parseClerkNotes. That parser
 * maps alternative keys onto several fields and derives loadStat from the type. The fields it
 * never touches (isNewCreat, focusPosition, noteLocalpath, orPath, userid, note_mall_number) start
 * at their Java defaults and are left for other code to set.
 */
package com.jaldania.weizhuanbao.im.bean;

public class ClerkNote {

    /**
     * Derived by the parser from notesType: 1 when the type is 0, 2 for any other type.
     */
    private int loadStat;
    private boolean isNewCreat;
    /**
     * From text, or dsp when text is missing.
     */
    private String dis;
    private int focusPosition;
    /**
     * Read from the JSON key type.
     */
    private int notesType;
    private String noteLocalpath;
    private String orPath;
    /**
     * From url, else thumb, else mallthumb; the first key present wins.
     */
    private String picPath;
    /**
     * From compid, else compId; e.g. {"compId":5} gives 5, and if both exist compid wins.
     */
    private int compid;
    private int mallId;
    private int productid;
    private String userid;
    /**
     * The JSON title is copied into both this field and note_mall_name.
     */
    private String title;
    private String price;
    /**
     * Filled from snick; focus, note_mall_read_num and note_mall_shar_num come from fanum, views
     * and wxnum.
     */
    private String note_mall_dis;
    private int focus;
    private int note_mall_read_num;
    private String note_mall_name;
    private int note_mall_number;
    private int note_mall_shar_num;

    public int getLoadStat() {
        return loadStat;
    }

    public void setLoadStat(int loadStat) {
        this.loadStat = loadStat;
    }

    public boolean isNewCreat() {
        return isNewCreat;
    }

    public void setIsNewCreat(boolean isNewCreat) {
        this.isNewCreat = isNewCreat;
    }

    public String getDis() {
        return dis;
    }

    public void setDis(String dis) {
        this.dis = dis;
    }

    public int getFocusPosition() {
        return focusPosition;
    }

    public void setFocusPosition(int focusPosition) {
        this.focusPosition = focusPosition;
    }

    public int getNotesType() {
        return notesType;
    }

    public void setNotesType(int notesType) {
        this.notesType = notesType;
    }

    public String getNoteLocalpath() {
        return noteLocalpath;
    }

    public void setNoteLocalpath(String noteLocalpath) {
        this.noteLocalpath = noteLocalpath;
    }

    public String getOrPath() {
        return orPath;
    }

    public void setOrPath(String orPath) {
        this.orPath = orPath;
    }

    public String getPicPath() {
        return picPath;
    }

    public void setPicPath(String picPath) {
        this.picPath = picPath;
    }

    public int getCompid() {
        return compid;
    }

    public void setCompid(int compid) {
        this.compid = compid;
    }

    public int getMallId() {
        return mallId;
    }

    public void setMallId(int mallId) {
        this.mallId = mallId;
    }

    public int getProductid() {
        return productid;
    }

    public void setProductid(int productid) {
        this.productid = productid;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getNote_mall_dis() {
        return note_mall_dis;
    }

    public void setNote_mall_dis(String note_mall_dis) {
        this.note_mall_dis = note_mall_dis;
    }

    public int getFocus() {
        return focus;
    }

    public void setFocus(int focus) {
        this.focus = focus;
    }

    public int getNote_mall_read_num() {
        return note_mall_read_num;
    }

    public void setNote_mall_read_num(int note_mall_read_num) {
        this.note_mall_read_num = note_mall_read_num;
    }

    public String getNote_mall_name() {
        return note_mall_name;
    }

    public void setNote_mall_name(String note_mall_name) {
        this.note_mall_name = note_mall_name;
    }

    public int getNote_mall_number() {
        return note_mall_number;
    }

    public void setNote_mall_number(int note_mall_number) {
        this.note_mall_number = note_mall_number;
    }

    public int getNote_mall_shar_num() {
        return note_mall_shar_num;
    }

    public void setNote_mall_shar_num(int note_mall_shar_num) {
        this.note_mall_shar_num = note_mall_shar_num;
    }
}
