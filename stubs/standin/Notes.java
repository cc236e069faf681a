/*
 * Part of the stand-in server (see StandInServer): likes, comments and replies on notes. Each is
 * stored and makes an opt entry (Push.addOpt) for the note's owner, or for the one replied to.
 * The share-to-earn lists: a user's notes of today and of past issues, paged.
 * A user's own notes: list, items (shops and products joined in), save (new or under its pid,
 * back to review), delete, receipt of a rejection; a shop's products.
 */
package standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static standin.StandInServer.*;

class Notes implements StandInServer.Area {

    /** The app's loose JSON: {type:1,pid:1,userId:..,message:'..',toUser:'..'}. */
    private static final Pattern PAIR = Pattern.compile("(\\w+):('((?:[^'\\\\]|\\\\.)*)'|[^,}]*)");

    @Override
    public Object handle(StandInServer.Req r) throws Exception {
        if (r.path.equals("/itver/note/comment")) {
            Map<String, String> p = new HashMap<>();
            Matcher m = PAIR.matcher(r.get("params"));
            while (m.find()) {
                p.put(m.group(1), m.group(3) != null ? m.group(3).replaceAll("\\\\(.)", "$1") : m.group(2).trim());
            }
            Map<String, Object> note = find("notes", "pid", p.get("pid"));
            if (note == null) {
                return map("error", "fail");
            }
            int type = Integer.parseInt(p.get("type"));
            String toUser = p.get("toUser");
            String to = toUser == null || toUser.isEmpty() ? String.valueOf(note.get("userId")) : toUser;
            list("comments").add(map("id", nextId("comments"), "pid", note.get("pid"), "userId", p.get("userId"),
                    "toUser", to, "type", type, "message", p.get("message"), "time", Push.now()));
            Push.addOpt(to, p.get("userId"), note.get("pid"), type, p.get("message"), (String) note.get("title"));
            return map("error", "success");
        }
        if (r.path.equals("/itver/note/today/query") || r.path.equals("/itver/note/issue/query")) {
            boolean today = r.path.contains("today");
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> n : list("notes")) {
                if (String.valueOf(n.get("userId")).equals(r.get("userId")) && today == Boolean.TRUE.equals(n.get("today"))) {
                    rows.add(n);
                }
            }
            return page(rows, r.getInt("current", 1), r.getInt("size", 20));
        }
        String userId = r.get("userId");
        List<Map<String, Object>> rows = new ArrayList<>();
        switch (r.path) {
            case "/itver/note/query": // 用户自己的笔记，新的在前
                for (Map<String, Object> n : list("notes")) {
                    if (String.valueOf(n.get("userId")).equals(userId)) {
                        Map<String, Object> row = new LinkedHashMap<>(n);
                        row.remove("items");
                        rows.add(0, row);
                    }
                }
                return page(rows, r.getInt("current", 1), r.getInt("size", rows.size()));
            case "/itver/note/detail":
                Map<String, Object> note = own(r.get("pid"), userId);
                if (note == null) {
                    return map("error", "NOTEXIST");
                }
                for (Object o : (List<?>) note.get("items")) {
                    Map<?, ?> item = (Map<?, ?>) o;
                    Map<String, Object> row = new LinkedHashMap<>();
                    for (Map<?, ?> m : new Map<?, ?>[]{item, find("shops", "mallid", item.get("mallId")), find("products", "productId", item.get("productId"))}) {
                        if (m != null) {
                            m.forEach((k, v) -> row.put((String) k, v));
                        }
                    }
                    rows.add(row);
                }
                return map("error", "success", "pid", note.get("pid"), "title", note.get("title"), "cont", rows);
            case "/itver/note/save": // params: {pid, title, cont:[{type, data}], userId}
                Map<String, Object> p = r.jsonParam("params");
                userId = String.valueOf(p.get("userId"));
                long pid = ((Number) p.get("pid")).longValue();
                note = pid == 0 ? null : own(pid, userId);
                if (user(userId) == null || pid != 0 && note == null) {
                    return map("error", "NOTEXIST");
                }
                if (note == null) {
                    for (Map<String, Object> n : list("notes")) {
                        pid = Math.max(pid, ((Number) n.get("pid")).longValue());
                    }
                    note = map("pid", ++pid, "userId", userId, "issue", new SimpleDateFormat("yyyy-MM").format(new Date()),
                            "today", true, "url", "http://shop.example/note/" + pid);
                    list("notes").add(note);
                }
                rows.add(map("type", 0L, "text", p.get("title")));
                String thumb = "";
                for (Object o : (List<?>) p.get("cont")) {
                    Map<?, ?> c = (Map<?, ?>) o;
                    long type = ((Number) c.get("type")).longValue();
                    Map<String, Object> item = map("type", type);
                    if (type == 3 || type == 4) {
                        item.putAll(Json.obj((String) c.get("data")));
                    } else {
                        item.put(type == 0 ? "text" : type == 1 ? "url" : "mallId", c.get("data"));
                    }
                    thumb = type == 1 && thumb.isEmpty() ? (String) item.get("url") : thumb;
                    rows.add(item);
                }
                note.putAll(map("title", p.get("title"), "auditstatus", 0L, "reject", "", "time", Push.now(), "thumb", thumb, "items", rows));
                return map("error", "success", "pid", pid);
            case "/itver/note/delete":
            case "/itver/note/receipt": // 已看过驳回理由
                note = own(r.get("pid"), userId);
                if (note == null) {
                    return map("error", "NOTEXIST");
                }
                if (r.path.endsWith("delete")) {
                    list("notes").remove(note);
                } else {
                    note.put("receipt", 1L);
                }
                return map("error", "success");
            case "/itver/remote/product/query": // 店铺（compid）的商品
                for (Map<String, Object> m : list("products")) {
                    if (String.valueOf(m.get("compId")).equals(r.get("compid"))) {
                        rows.add(m);
                    }
                }
                return page(rows, r.getInt("current", 1), r.getInt("size", rows.size()));
            default:
                return null;
        }
    }

    private static Map<String, Object> own(Object pid, String userId) {
        Map<String, Object> note = find("notes", "pid", pid);
        return note != null && String.valueOf(note.get("userId")).equals(userId) ? note : null;
    }
}
