/*
 * Mutable holder for one user's profile. Its ten fields line up with the columns of the users
 * table that DaoCore creates, where user_phone is the primary key; getters and setters do no
 * checks.
 */
package com.jaldania.weizhuanbao.im.bean;

public class PersonInfo {

    private String userPhone;
    private String nick;
    private String birth;
    /**
     * Matches an INTEGER column, as sex does; both are 0 when never set.
     */
    private int occ;
    private String userSign;
    private int sex;
    private String canvas;
    private String bg;
    /**
     * Two separate path strings, matching the upload_path and file_path columns; nothing here
     * links them.
     */
    private String uploadPath;
    private String filePath;

    public String getUserPhone() {
        return userPhone;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getBirth() {
        return birth;
    }

    public void setBirth(String birth) {
        this.birth = birth;
    }

    public int getOcc() {
        return occ;
    }

    public void setOcc(int occ) {
        this.occ = occ;
    }

    public String getUserSign() {
        return userSign;
    }

    public void setUserSign(String userSign) {
        this.userSign = userSign;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getCanvas() {
        return canvas;
    }

    public void setCanvas(String canvas) {
        this.canvas = canvas;
    }

    public String getBg() {
        return bg;
    }

    public void setBg(String bg) {
        this.bg = bg;
    }

    public String getUploadPath() {
        return uploadPath;
    }

    public void setUploadPath(String uploadPath) {
        this.uploadPath = uploadPath;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
