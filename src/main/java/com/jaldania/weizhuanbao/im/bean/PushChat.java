/*
 * One chat message as ChatDao reads it from the common_msgs table and PrivateChatBiz sends it.
 * ChatDao fills each field from the column of matching name, and each boolean comes from a 0/1
 * integer column where only 1 maps to true. Instances are mutable and passed around as-is, so a
 * change made by one caller is seen by every holder of the same object.
 */
package com.jaldania.weizhuanbao.im.bean;

public class PushChat {

    /**
     * Taken from the table's _id, which ChatDao compares with MAX and ORDER BY to find the newest
     * row of a chat.
     */
    private int chatId;
    /**
     * The other party of the chat: ChatDao groups and filters by it, and send() posts it as toId.
     */
    private String chatFromMsgId;
    private String chatToid;
    /**
     * The local user's phone; every ChatDao query is scoped by it, and send() posts it as fromId.
     */
    private String userPhone;
    private String chatCompanyId;
    private String chatPortrait;
    private String chatUserPortrait;
    private String chatNick;
    private String chatMessage;
    private int chatMsgType;
    private String chatFileLocalPath;
    private String chatFileUrl;
    private String chatThumbUrl;
    /**
     * Sent as a decimal string through String.valueOf, so an unset value goes out as 0.
     */
    private int chatFileRecordTime;
    /**
     * Also a match key: the five-argument updateMsgByType finds the row to update by this text,
     * together with the chat and the direction.
     */
    private String chatFormatTime;
    /**
     * Identifies one message for updateMsgByContent and is posted as msgKey.
     */
    private String chatMsgKey;
    /**
     * Set only by queryLatestMsgByUserPhone, where it is that chat's count of received unread
     * rows; every other query leaves it 0.
     */
    private int chatmsgcount;
    /**
     * True when the row's is_remind column is 1; its setter is named setIsRemind, and comMsg's is
     * setIsComMsg.
     */
    private boolean remind;
    /**
     * True for received messages; ChatDao's unread counts and read marking only touch rows where
     * this is true.
     */
    private boolean comMsg;
    private boolean chatReadState;
    private boolean chatMsgAlert;
    private boolean sendSuccess;
    /**
     * Int code written by the five-argument updateMsgByType; no meanings for its values are
     * defined here.
     */
    private int status;

    public int getChatId() {
        return chatId;
    }

    public void setChatId(int chatId) {
        this.chatId = chatId;
    }

    public String getChatFromMsgId() {
        return chatFromMsgId;
    }

    public void setChatFromMsgId(String chatFromMsgId) {
        this.chatFromMsgId = chatFromMsgId;
    }

    public String getChatToid() {
        return chatToid;
    }

    public void setChatToid(String chatToid) {
        this.chatToid = chatToid;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }

    public String getChatCompanyId() {
        return chatCompanyId;
    }

    public void setChatCompanyId(String chatCompanyId) {
        this.chatCompanyId = chatCompanyId;
    }

    public String getChatPortrait() {
        return chatPortrait;
    }

    public void setChatPortrait(String chatPortrait) {
        this.chatPortrait = chatPortrait;
    }

    public String getChatUserPortrait() {
        return chatUserPortrait;
    }

    public void setChatUserPortrait(String chatUserPortrait) {
        this.chatUserPortrait = chatUserPortrait;
    }

    public String getChatNick() {
        return chatNick;
    }

    public void setChatNick(String chatNick) {
        this.chatNick = chatNick;
    }

    public String getChatMessage() {
        return chatMessage;
    }

    public void setChatMessage(String chatMessage) {
        this.chatMessage = chatMessage;
    }

    public int getChatMsgType() {
        return chatMsgType;
    }

    public void setChatMsgType(int chatMsgType) {
        this.chatMsgType = chatMsgType;
    }

    public String getChatFileLocalPath() {
        return chatFileLocalPath;
    }

    public void setChatFileLocalPath(String chatFileLocalPath) {
        this.chatFileLocalPath = chatFileLocalPath;
    }

    public String getChatFileUrl() {
        return chatFileUrl;
    }

    public void setChatFileUrl(String chatFileUrl) {
        this.chatFileUrl = chatFileUrl;
    }

    public String getChatThumbUrl() {
        return chatThumbUrl;
    }

    public void setChatThumbUrl(String chatThumbUrl) {
        this.chatThumbUrl = chatThumbUrl;
    }

    public int getChatFileRecordTime() {
        return chatFileRecordTime;
    }

    public void setChatFileRecordTime(int chatFileRecordTime) {
        this.chatFileRecordTime = chatFileRecordTime;
    }

    public String getChatFormatTime() {
        return chatFormatTime;
    }

    public void setChatFormatTime(String chatFormatTime) {
        this.chatFormatTime = chatFormatTime;
    }

    public String getChatMsgKey() {
        return chatMsgKey;
    }

    public void setChatMsgKey(String chatMsgKey) {
        this.chatMsgKey = chatMsgKey;
    }

    public int getChatmsgcount() {
        return chatmsgcount;
    }

    public void setChatmsgcount(int chatmsgcount) {
        this.chatmsgcount = chatmsgcount;
    }

    public boolean isRemind() {
        return remind;
    }

    public void setIsRemind(boolean remind) {
        this.remind = remind;
    }

    public boolean isComMsg() {
        return comMsg;
    }

    public void setIsComMsg(boolean comMsg) {
        this.comMsg = comMsg;
    }

    public boolean isChatReadState() {
        return chatReadState;
    }

    public void setChatReadState(boolean chatReadState) {
        this.chatReadState = chatReadState;
    }

    public boolean isChatMsgAlert() {
        return chatMsgAlert;
    }

    public void setChatMsgAlert(boolean chatMsgAlert) {
        this.chatMsgAlert = chatMsgAlert;
    }

    public boolean isSendSuccess() {
        return sendSuccess;
    }

    public void setSendSuccess(boolean sendSuccess) {
        this.sendSuccess = sendSuccess;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
