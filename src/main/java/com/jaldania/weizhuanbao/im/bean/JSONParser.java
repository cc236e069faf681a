/*
 * Turns server JSON into the app's beans through static methods. Objects are read with opt
 * getters, so a missing key leaves an empty string, 0 or a given fallback instead of failing. Only
 * indexed array access and the required login object use throwing getters. The array methods build
 * a fresh ArrayList in array order, and any element that is not an object stops the whole parse
 * with JSONException. The two methods that take a String catch bad JSON themselves.
 */
package com.jaldania.weizhuanbao.im.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器返回 JSON 的解析
 */
public class JSONParser {

    public static LoginInfo parseLoginJson(JSONObject mainJson) throws JSONException {
        // The login object is required: without it getJSONObject throws and no LoginInfo is
        // returned; its inner keys are optional.
        JSONObject obj = mainJson.getJSONObject("login");
        LoginInfo info = new LoginInfo();
        info.setUdid(obj.optString("udid"));
        info.setClient_ext(obj.optString("client_ext"));
        info.setLogoff_msg(obj.optString("logoff_msg"));
        return info;
    }

    public static ArrayList<PushChat> parsePushChatFormJson(JSONArray ary) throws JSONException {
        ArrayList<PushChat> list = new ArrayList<PushChat>();
        for (int i = 0; i < ary.length(); i++) {
            // getJSONObject throws if this element is not an object, which discards the list built
            // so far.
            JSONObject obj = ary.getJSONObject(i);
            PushChat chat = new PushChat();
            chat.setChatFromMsgId(obj.optString("fromId"));
            chat.setChatToid(obj.optString("toId"));
            // toId is stored twice, as the chat's to-id and as userPhone.
            chat.setUserPhone(obj.optString("toId"));
            chat.setChatNick(obj.optString("nick"));
            chat.setChatPortrait(obj.optString("portrait"));
            chat.setChatCompanyId(obj.optString("companyId"));
            chat.setChatMessage(obj.optString("message"));
            chat.setChatMsgType(obj.optInt("type"));
            chat.setChatFileUrl(obj.optString("fileUrl"));
            chat.setChatThumbUrl(obj.optString("thumb"));
            // recordTime and type are read as ints; a missing or non-numeric value gives 0.
            chat.setChatFileRecordTime(obj.optInt("recordTime"));
            chat.setChatFormatTime(obj.optString("time"));
            chat.setChatMsgKey(obj.optString("msgKey"));
            // isComMsg true, read state false, sendSuccess true, isRemind true and status 1 are
            // fixed for every item, not read from JSON.
            chat.setIsComMsg(true);
            chat.setChatReadState(false);
            chat.setSendSuccess(true);
            chat.setIsRemind(true);
            chat.setStatus(1);
            list.add(chat);
        }
        return list;
    }

    public static ArrayList<PushOpt> parsePushOpt(JSONArray ary) throws JSONException {
        ArrayList<PushOpt> list = new ArrayList<PushOpt>();
        for (int i = 0; i < ary.length(); i++) {
            JSONObject obj = ary.getJSONObject(i);
            PushOpt opt = new PushOpt();
            // The pid key becomes optId; further down, toId again becomes userPhone.
            opt.setOptId(obj.optString("pid"));
            opt.setOptFromId(obj.optString("fromId"));
            opt.setOptNick(obj.optString("nick"));
            opt.setOptPortrait(obj.optString("portrait"));
            opt.setOptType(obj.optInt("type"));
            opt.setOptContent(obj.optString("content"));
            opt.setOptTitle(obj.optString("title"));
            opt.setOptTime(obj.optString("time"));
            opt.setUserPhone(obj.optString("toId"));
            list.add(opt);
        }
        return list;
    }

    public static ArrayList<OrderBean> parseOrder(JSONArray ary) throws JSONException {
        ArrayList<OrderBean> list = new ArrayList<OrderBean>();
        for (int i = 0; i < ary.length(); i++) {
            JSONObject obj = ary.getJSONObject(i);
            OrderBean bean = new OrderBean();
            bean.setOrderId(obj.optString("orderId"));
            bean.setTitle(obj.optString("title"));
            bean.setAmount(obj.optString("amount"));
            // status is read as an int; a missing or non-numeric value gives 0.
            bean.setStatus(obj.optInt("status"));
            bean.setTime(obj.optString("time"));
            bean.setUrl(obj.optString("url"));
            list.add(bean);
        }
        return list;
    }

    public static ArrayList<ShareMoney> parseShareMoney(JSONArray ary) throws JSONException {
        ArrayList<ShareMoney> list = new ArrayList<ShareMoney>();
        for (int i = 0; i < ary.length(); i++) {
            JSONObject obj = ary.getJSONObject(i);
            ShareMoney bean = new ShareMoney();
            bean.setPid(obj.optInt("pid"));
            bean.setTitle(obj.optString("title"));
            bean.setThumb(obj.optString("thumb"));
            bean.setUrl(obj.optString("url"));
            bean.setAuditstatus(obj.optInt("auditstatus"));
            // Both issue and time are kept: ShareMoneyAdapter shows time, ShareMoney2Adapter shows
            // issue.
            bean.setIssue(obj.optString("issue"));
            bean.setTime(obj.optString("time"));
            list.add(bean);
        }
        return list;
    }

    /**
     * Throws nothing, since every read is an opt call; mobile and recommend are not set.
     */
    public static CollectInfo parseCollectInfo(JSONObject obj) {
        CollectInfo info = new CollectInfo();
        info.setMallid(obj.optLong("mallid"));
        info.setCompid(obj.optLong("compid"));
        info.setFid(obj.optLong("fid"));
        info.setIstop(obj.optInt("istop"));
        info.setFavorite(obj.optInt("favorite"));
        info.setAssid(obj.optInt("assid"));
        info.setMallurl(obj.optString("mallurl"));
        info.setMallthumb(obj.optString("mallthumb"));
        info.setTitle(obj.optString("title"));
        info.setSnick(obj.optString("snick"));
        info.setFanum(obj.optInt("fanum"));
        info.setViews(obj.optInt("views"));
        info.setWxnum(obj.optInt("wxnum"));
        info.setExttime(obj.optString("exttime"));
        return info;
    }

    /**
     * Array overload that passes each element to the object version above.
     */
    public static ArrayList<CollectInfo> parseCollectInfo(JSONArray ary) throws JSONException {
        ArrayList<CollectInfo> list = new ArrayList<CollectInfo>();
        for (int i = 0; i < ary.length(); i++) {
            list.add(parseCollectInfo(ary.getJSONObject(i)));
        }
        return list;
    }

    public static ShareInfo parseShareInfo(JSONObject obj) {
        ShareInfo info = new ShareInfo();
        info.setTitle(obj.optString("title"));
        info.setDecription(obj.optString("decription"));
        info.setThumb(obj.optString("thumb"));
        info.setUrl(obj.optString("url"));
        info.setAuditstatus(obj.optInt("auditstatus"));
        info.setPid(obj.optInt("pid"));
        return info;
    }

    public static WxPayInfo parseWxPayInfo(String json) {
        WxPayInfo info = new WxPayInfo();
        try {
            // Parsing happens inside the try, so bad text never escapes as an exception.
            JSONObject obj = new JSONObject(json);
            // type falls back to -1 when the key is missing and is set to -1 again when the text
            // is not valid JSON, so -1 covers both; e.g. "{}" gives type -1 and empty strings
            // elsewhere.
            info.setType(obj.optInt("type", -1));
            info.setTitle(obj.optString("title"));
            info.setDecription(obj.optString("decription"));
            info.setUrl(obj.optString("url"));
            info.setThumb(obj.optString("thumb"));
        } catch (JSONException e) {
            info.setType(-1);
        }
        return info;
    }

    public static WxPayBean getWxPay(String json) {
        WxPayBean bean = new WxPayBean();
        try {
            // Malformed text is logged and the bean is returned with nothing set from the text.
            JSONObject obj = new JSONObject(json);
            bean.setAppid(obj.optString("appid"));
            bean.setPartnerid(obj.optString("partnerid"));
            bean.setPrepayid(obj.optString("prepayid"));
            // The JSON key package is stored through setPackageValue.
            bean.setPackageValue(obj.optString("package"));
            bean.setNoncestr(obj.optString("noncestr"));
            bean.setTimestamp(obj.optString("timestamp"));
            bean.setSign(obj.optString("sign"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bean;
    }

    public static PersonInfo parsePersonInfo(JSONObject obj) {
        PersonInfo info = new PersonInfo();
        info.setNick(obj.optString("nick"));
        // sex and occ are ints; missing ones become 0.
        info.setSex(obj.optInt("sex"));
        info.setBirth(obj.optString("birth"));
        info.setOcc(obj.optInt("occ"));
        info.setUserSign(obj.optString("userSign"));
        info.setCanvas(obj.optString("canvas"));
        info.setBg(obj.optString("bg"));
        return info;
    }

    public static AvatarInfo parseAvatarInfo(JSONObject obj) {
        AvatarInfo info = new AvatarInfo();
        info.setName(obj.optString("name"));
        info.setState(obj.optString("state"));
        // url alone gets an explicit fallback when the key is missing.
        info.setUrl(obj.optString("url", ""));
        return info;
    }

    /** 笔记的条目；店铺、商品条目带着店铺和商品的信息 */
    public static ArrayList<ClerkNote> parseClerkNotes(JSONArray ary) throws JSONException {
        ArrayList<ClerkNote> list = new ArrayList<ClerkNote>();
        for (int i = 0; i < ary.length(); i++) {
            JSONObject obj = ary.getJSONObject(i);
            ClerkNote note = new ClerkNote();
            note.setNotesType(obj.optInt("type"));
            // A type of 0, or a missing type read as 0, gives loadStat 1; any other type gives 2.
            note.setLoadStat(note.getNotesType() == 0 ? 1 : 2);
            // Nested opt calls form fallback chains: the inner values are always computed but used
            // only when the outer key is missing; e.g. {"dsp":"x","thumb":"t.jpg"} gives dis x and
            // picPath t.jpg.
            note.setDis(obj.optString("text", obj.optString("dsp")));
            note.setPicPath(obj.optString("url", obj.optString("thumb", obj.optString("mallthumb"))));
            note.setMallId(obj.optInt("mallId"));
            // compid is preferred over compId when both exist.
            note.setCompid(obj.optInt("compid", obj.optInt("compId")));
            note.setProductid(obj.optInt("productId"));
            note.setTitle(obj.optString("title"));
            note.setPrice(obj.optString("price"));
            // title fills both title and note_mall_name; the store keys snick, fanum, views and
            // wxnum map to the note_mall and focus fields.
            note.setNote_mall_name(obj.optString("title"));
            note.setNote_mall_dis(obj.optString("snick"));
            note.setFocus(obj.optInt("fanum"));
            note.setNote_mall_read_num(obj.optInt("views"));
            note.setNote_mall_shar_num(obj.optInt("wxnum"));
            list.add(note);
        }
        return list;
    }

    public static ArrayList<ProductBean> parseProducts(JSONArray ary) throws JSONException {
        ArrayList<ProductBean> list = new ArrayList<ProductBean>();
        for (int i = 0; i < ary.length(); i++) {
            JSONObject obj = ary.getJSONObject(i);
            ProductBean bean = new ProductBean();
            // productId and compId are read with camel-case keys here, unlike the lower-case
            // compid in parseCollectInfo.
            bean.setProductId(obj.optInt("productId"));
            bean.setCompId(obj.optInt("compId"));
            bean.setTitle(obj.optString("title"));
            bean.setDsp(obj.optString("dsp"));
            bean.setPrice(obj.optString("price"));
            bean.setThumb(obj.optString("thumb"));
            bean.setUserId(obj.optString("userId"));
            list.add(bean);
        }
        return list;
    }
}
