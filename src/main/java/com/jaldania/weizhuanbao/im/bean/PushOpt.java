/*
 * Mutable holder for one entry of the opt_msgs table that DaoCore creates; each field matches a
 * column of that table, while the table's own _id has no field here.
 */
package com.jaldania.weizhuanbao.im.bean;

public class PushOpt {

    private String optId;
    private String optFromId;
    private String optNick;
    private String optPortrait;
    /**
     * An int code matching the INTEGER opt_type column; this class defines and checks no values
     * for it.
     */
    private int optType;
    private String optContent;
    private String optTitle;
    private String optTime;
    /**
     * The local user the entry belongs to, matching the table's user_phone column.
     */
    private String userPhone;
    /**
     * A boolean here but an INTEGER opt_read column in the table, so any code that maps rows has
     * to convert between the two.
     */
    private boolean optRead;

    public String getOptId() {
        return optId;
    }

    public void setOptId(String optId) {
        this.optId = optId;
    }

    public String getOptFromId() {
        return optFromId;
    }

    public void setOptFromId(String optFromId) {
        this.optFromId = optFromId;
    }

    public String getOptNick() {
        return optNick;
    }

    public void setOptNick(String optNick) {
        this.optNick = optNick;
    }

    public String getOptPortrait() {
        return optPortrait;
    }

    public void setOptPortrait(String optPortrait) {
        this.optPortrait = optPortrait;
    }

    public int getOptType() {
        return optType;
    }

    public void setOptType(int optType) {
        this.optType = optType;
    }

    public String getOptContent() {
        return optContent;
    }

    public void setOptContent(String optContent) {
        this.optContent = optContent;
    }

    public String getOptTitle() {
        return optTitle;
    }

    public void setOptTitle(String optTitle) {
        this.optTitle = optTitle;
    }

    public String getOptTime() {
        return optTime;
    }

    public void setOptTime(String optTime) {
        this.optTime = optTime;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }

    public boolean isOptRead() {
        return optRead;
    }

    public void setOptRead(boolean optRead) {
        this.optRead = optRead;
    }
}
