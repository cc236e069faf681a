/*
 * Static wrappers that call one server over GET or POST through HttpClient and turn the JSON
 * replies into beans with JSONParser. Most replies carry an error field whose value success marks
 * a good result. Failure handling differs from method to method: some return null, one returns an
 * empty list, some throw, and getAllMallInfo writes nothing. The current user's phone comes from
 * Config for most queries, and getAllMallInfo stores its result through ShopManager.
 */
package com.jaldania.weizhuanbao.im.service;

import com.jaldania.weizhuanbao.im.bean.AvatarInfo;
import com.jaldania.weizhuanbao.im.bean.ClerkNote;
import com.jaldania.weizhuanbao.im.bean.CodeBean;
import com.jaldania.weizhuanbao.im.bean.CollectInfo;
import com.jaldania.weizhuanbao.im.bean.JSONParser;
import com.jaldania.weizhuanbao.im.bean.PersonInfo;
import com.jaldania.weizhuanbao.im.bean.ProductBean;
import com.jaldania.weizhuanbao.im.bean.ShareInfo;
import com.jaldania.weizhuanbao.im.internet.UploadFileDao;
import com.jaldania.weizhuanbao.im.manager.ShopManager;
import com.jaldania.weizhuanbao.im.utils.Config;
import com.jaldania.weizhuanbao.im.utils.FormFile;
import com.jaldania.weizhuanbao.im.utils.HttpClient;
import com.lidroid.xutils.http.RequestParams;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 服务器接口
 */
public class ContactsService {

    /**
     * Fetches the given url by GET and returns the raw body, or null if the call throws.
     */
    public static String getRCMallResultInfo(String url, String userId) {
        try {
            return HttpClient.callAPIByGet(url, null);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** 扫码关注：url 为二维码中的店铺地址；请求失败时 error 为 null */
    public static CodeBean getRQCollectResultInfo_2(String url, String userId) {
        CodeBean code = new CodeBean();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("url", url);
        params.put("userId", userId);
        try {
            JSONObject obj = new JSONObject(HttpClient.callAPIByGet("http://203.0.113.10:8085/itver/remote/mall/scan", params));
            // On an exception the bean keeps whatever fields it had when constructed. Otherwise
            // mallurl falls back to null when absent, while error falls back to an empty string.
            code.setError(obj.optString("error"));
            code.setMallurl(obj.optString("mallurl", null));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return code;
    }

    /** 取回全部关注的店铺（每页 size 个，从第 current 页起），存入本地 shops 表 */
    public static void getAllMallInfo(int size, int a, int b, int current) {
        String userPhone = Config.getUserPhone();
        ArrayList<CollectInfo> all = new ArrayList<CollectInfo>();
        try {
            JSONArray data;
            int total;
            // current is post-incremented, so the first request uses the page passed in. Paging
            // stops on an empty page or once total items have been collected. For example, with
            // size 20 and total 45, pages 1, 2 and 3 return 20, 20 and 5 items, and the loop ends
            // at 45.
            do {
                JSONObject obj = new JSONObject(HttpClient.callAPIByGet("http://203.0.113.10:8085/itver/user/favorite/query?userId="
                        + userPhone + "&current=" + current++ + "&size=" + size, null));
                data = obj.getJSONArray("data");
                total = obj.getInt("total");
                all.addAll(JSONParser.parseCollectInfo(data));
            } while (data.length() > 0 && all.size() < total);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure throws away every page already fetched, so the shops table is left
            // untouched.
            return;
        }
        for (CollectInfo info : all) {
            info.setMobile(userPhone);
        }
        ShopManager.insertIntoShopTable(all);
    }

    /** 个人资料；失败返回 null */
    public static PersonInfo getPersonInfo(String userPhone) throws Exception {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userId", userPhone);
        String content = HttpClient.callAPIByPost("http://203.0.113.10:8085/itver/user/info", params);
        // A missing body and any error value other than success both give null.
        JSONObject obj = content == null ? null : new JSONObject(content);
        if (obj == null || !"success".equals(obj.optString("error"))) {
            return null;
        }
        PersonInfo info = JSONParser.parsePersonInfo(obj);
        info.setUserPhone(userPhone);
        return info;
    }

    /** 上传图片（同步） */
    public static AvatarInfo setUpLoadAvatar(FormFile formFile) throws Exception {
        RequestParams params = new RequestParams();
        // Multipart body: userId is the current user's phone, and the file goes under the
        // FormFile's own parameter name. The server's JSON reply is parsed into AvatarInfo.
        params.addBodyParameter("userId", Config.getUserPhone());
        params.addBodyParameter(formFile.getParameterName(), formFile.getFile());
        return JSONParser.parseAvatarInfo(new JSONObject(
                UploadFileDao.post(params, "http://203.0.113.10:8085/itver/user/upload")));
    }

    /** 修改资料（userId，param 为 {"字段":"URL 编码的值"}），返回 "success"；网络错误抛出异常 */
    public static String getUpdatePersonResultInfo(HashMap<String, String> map) throws Exception {
        String content = HttpClient.callAPIByPost("http://203.0.113.10:8085/itver/user/update", map);
        // A missing body becomes an IOException, so callers can tell a network failure from a
        // server error string. optString returns an empty string if the field is absent.
        if (content == null) {
            throw new IOException("network error");
        }
        return new JSONObject(content).optString("error");
    }

    /** 页面的分享信息，url 已编码；失败返回 null */
    public static ShareInfo getShareLinKInfo(String url) throws Exception {
        // url is appended to the query string as it is, which is why it must already be encoded.
        String json = HttpClient.callAPIByGet("http://203.0.113.10:8085/itver/remote/share/info?url=" + url, null);
        if (json == null) {
            return null;
        }
        JSONObject obj = new JSONObject(json);
        return "success".equals(obj.optString("error")) ? JSONParser.parseShareInfo(obj) : null;
    }

    /** 笔记的条目（第一条是标题）；失败返回空表 */
    public static ArrayList<ClerkNote> getPushResult(int pid) {
        try {
            // Any failure, including a missing cont array, is logged and an empty list is
            // returned, so callers can iterate without a null check.
            return JSONParser.parseClerkNotes(new JSONObject(HttpClient.callAPIByGet(
                    "http://203.0.113.10:8085/itver/note/detail?pid=" + pid + "&userId=" + Config.getUserPhone(), null)).getJSONArray("cont"));
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<ClerkNote>();
        }
    }

    /** 已看过驳回理由 */
    public static void getRectipt(int pid) {
        try {
            // The response is discarded; the request only notifies the server.
            HttpClient.callAPIByGet("http://203.0.113.10:8085/itver/note/receipt?pid=" + pid + "&userId=" + Config.getUserPhone(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 删除笔记，返回 "success" */
    public static String getDelNoteResult(String pid) {
        try {
            // Returns the server's error field, or null when the request or the parsing throws.
            return new JSONObject(HttpClient.callAPIByGet("http://203.0.113.10:8085/itver/note/delete?pid=" + pid
                    + "&userId=" + Config.getUserPhone(), null)).optString("error");
        } catch (Exception e) {
            return null;
        }
    }

    /** 用户的笔记（pid、title、auditstatus、reject、time）；失败返回 null */
    public static JSONArray getNoteList(String userId) {
        try {
            // Returns the data array; any exception gives null, which ClerkNotesActivity.show
            // reports as a network problem.
            return new JSONObject(HttpClient.callAPIByGet("http://203.0.113.10:8085/itver/note/query?userId=" + userId, null)).getJSONArray("data");
        } catch (Exception e) {
            return null;
        }
    }

    /** 店铺的商品；失败返回 null */
    public static ArrayList<ProductBean> getProductList(int compid) {
        try {
            // Returns null on any failure, unlike getPushResult, which returns an empty list.
            return JSONParser.parseProducts(new JSONObject(HttpClient.callAPIByGet(
                    "http://203.0.113.10:8085/itver/remote/product/query?compid=" + compid, null)).getJSONArray("data"));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Posts the caller's string under the single key params. The raw JSON is returned only when
     * error is success, otherwise null.
     */
    public static String getDiggOrCommentResult(String param) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("params", param);
        try {
            String json = HttpClient.callAPIByPost("http://203.0.113.10:8085/itver/note/comment", params);
            return json != null && "success".equals(new JSONObject(json).optString("error")) ? json : null;
        } catch (Exception e) {
            return null;
        }
    }
}
