/*
 * Part of the stand-in server (see StandInServer): shops and the shops users follow
 * ("favorites"): the followed list (top ones first, then in follow order), recommended shops the
 * user does not follow, search by name or number, follow by the shop follow URL or by a scanned
 * shop URL, top/untop, unfollow, the share info of a shop or note page. A row is the shop plus favorite, fid, istop, exttime.
 */
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static standin.StandInServer.*;

class Shops implements StandInServer.Area {

    @Override
    public Object handle(StandInServer.Req r) throws Exception {
        String userId = r.get("userId");
        List<Map<String, Object>> rows = new ArrayList<>();
        switch (r.path) {
            case "/itver/user/favorite/query":
                List<Map<String, Object>> favs = new ArrayList<>();
                for (Map<String, Object> f : list("favorites")) {
                    if (String.valueOf(f.get("userId")).equals(userId)) {
                        favs.add(f);
                    }
                }
                favs.sort((a, b) -> ((Number) b.get("istop")).intValue() - ((Number) a.get("istop")).intValue());
                for (Map<String, Object> f : favs) {
                    rows.add(row(find("shops", "mallid", f.get("mallid")), f));
                }
                return page(rows, r.getInt("current", 1), r.getInt("size", 20));
            case "/itver/remote/mall/recommend":
            case "/itver/remote/mall/query":
                boolean recommend = r.path.endsWith("recommend");
                String key = String.valueOf(r.get("fuzzy"));
                for (Map<String, Object> s : list("shops")) {
                    Map<String, Object> f = favorite(userId, s.get("mallid"));
                    if (recommend ? Boolean.TRUE.equals(s.get("recommend")) && f == null
                            : String.valueOf(s.get("title")).contains(key) || String.valueOf(s.get("compid")).contains(key)) {
                        rows.add(row(s, f));
                    }
                }
                return page(rows, r.getInt("current", 1), r.getInt("size", 20));
            case "/itver/remote/share/info": // 页面（店铺或店铺内的页面，或笔记）的分享信息
                Map<String, Object> shop = null;
                for (Map<String, Object> s : list("shops")) {
                    String mallurl = String.valueOf(s.get("mallurl"));
                    if (mallurl.equals(r.get("url")) || String.valueOf(r.get("url")).startsWith(mallurl + "/")) {
                        shop = s;
                    }
                }
                if (shop != null) {
                    return map("error", "success", "title", shop.get("title"), "decription", shop.get("snick") + "的店铺",
                            "thumb", shop.get("mallthumb"), "url", shop.get("mallurl"), "auditstatus", 1, "pid", 0);
                }
                Map<String, Object> note = find("notes", "url", r.get("url"));
                return note == null ? map("error", "NOTEXIST") : map("error", "success", "title", note.get("title"),
                        "decription", note.get("title"), "thumb", note.get("thumb"), "url", note.get("url"),
                        "auditstatus", note.get("auditstatus"), "pid", note.get("pid"));
            case "/": // 关注链接 http://shop.example?s=商铺id&promote=用户
                return follow(r.get("promote"), find("shops", "mallid", r.get("s")));
            case "/itver/remote/mall/scan": // 扫码关注：url 为二维码中的店铺地址
                String url = r.get("url");
                if (url == null || url.isEmpty()) {
                    return map("error", "NOPARAMS");
                }
                return follow(userId, find("shops", "mallurl", url));
            case "/itver/user/favorite/top":
            case "/itver/user/favorite/delete":
                Map<String, Object> f = find("favorites", "id", r.get("fid"));
                if (f == null || !String.valueOf(f.get("userId")).equals(userId)) {
                    return map("error", "NOTEXIST");
                }
                if (r.path.endsWith("top")) {
                    f.put("istop", r.getInt("istop", 1));
                } else {
                    list("favorites").remove(f);
                }
                return map("error", "success");
            default:
                return null;
        }
    }

    private static Map<String, Object> favorite(String userId, Object mallid) {
        for (Map<String, Object> f : list("favorites")) {
            if (String.valueOf(f.get("userId")).equals(userId) && String.valueOf(f.get("mallid")).equals(String.valueOf(mallid))) {
                return f;
            }
        }
        return null;
    }

    private static Map<String, Object> row(Map<String, Object> shop, Map<String, Object> f) {
        Map<String, Object> m = new LinkedHashMap<>(shop);
        m.put("favorite", f == null ? 0 : 1);
        if (f != null) {
            m.put("fid", f.get("id"));
            m.put("istop", f.get("istop"));
            m.put("exttime", f.get("exttime"));
        }
        return m;
    }

    private static Map<String, Object> follow(String userId, Map<String, Object> shop) {
        if (shop == null || user(userId) == null) {
            return map("error", "NOTEXIST");
        }
        Map<String, Object> f = favorite(userId, shop.get("mallid"));
        String error = "EXIST";
        if (f == null) {
            f = map("id", nextId("favorites"), "userId", userId, "mallid", shop.get("mallid"), "istop", 0, "exttime", Push.now());
            list("favorites").add(f);
            error = "success";
        }
        return map("error", error, "exttime", f.get("exttime"), "fid", f.get("id"), "mallurl", shop.get("mallurl"));
    }
}
