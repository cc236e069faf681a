/*
 * Part of the stand-in server (see StandInServer): log in, the push poll, chat messages between
 * users, chat file uploads. A chat message or an opt entry is handed to its recipient's next poll
 * once; a poll from a device other than the user's last login carries "login" (forced log-off).
 */
package standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static standin.StandInServer.*;

class Push implements StandInServer.Area {

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    @Override
    public Object handle(StandInServer.Req r) throws Exception {
        if (r.path.equals("/itver/user/login")) {
            Map<String, Object> u = user(r.get("userId"));
            if (u == null) {
                return map("error", "fail", "msg", "用户不存在");
            }
            if (!md5(String.valueOf(u.get("password"))).equals(r.get("password"))) {
                return map("error", "fail", "msg", "密码错误");
            }
            u.put("udid", r.get("udid"));
            return map("error", "success", "userId", r.get("userId"), "nick", u.get("nick"));
        }
        if (r.path.startsWith("/itver/remote/push/message/")) {
            String userId = r.path.substring("/itver/remote/push/message/".length());
            Map<String, Object> u = user(userId);
            Map<String, Object> out = map();
            String token = String.valueOf(r.jsonParam("params").get("token"));
            if (u != null && u.get("udid") != null && !token.equals(u.get("udid"))) {
                out.put("login", map("udid", u.get("udid"), "client_ext", "android_WZB_1",
                        "logoff_msg", "您的账号已在另一台设备登录"));
            }
            List<Map<String, Object>> opts = take("opts", userId);
            if (!opts.isEmpty()) {
                out.put("opt", opts);
            }
            List<Map<String, Object>> chats = take("chats", userId);
            if (!chats.isEmpty()) {
                out.put("chat", chats);
            }
            return out;
        }
        if (r.path.equals("/itver/remote/chat/send")) {
            sendChat(r.get("fromId"), r.get("toId"), r.get("message"), r.getInt("type", 0),
                    r.get("fileUrl"), r.get("thumb"), r.getInt("recordTime", 0), r.get("msgKey"));
            return map("error", "success", "time", now());
        }
        if (r.path.equals("/itver/remote/chat/upload")) {
            String url = null;
            for (Object[] f : r.parts.values()) {
                url = storeFile(r.get("userId"), (String) f[0], (byte[]) f[1]);
            }
            return url == null ? map("error", "fail") : map("error", "success", "url", url);
        }
        return null;
    }

    /** A chat message from one user to another, kept for the recipient's next poll. */
    static Map<String, Object> sendChat(String fromId, String toId, String message, int type,
                                        String fileUrl, String thumb, int recordTime, String msgKey) {
        Map<String, Object> from = user(fromId);
        Map<String, Object> chat = map("id", nextId("chats"), "fromId", fromId, "toId", toId,
                "nick", from == null ? fromId : from.get("nick"),
                "portrait", from == null ? "" : from.get("canvas"),
                "companyId", from == null ? "" : from.get("companyId"),
                "message", message, "type", type, "fileUrl", fileUrl == null ? "" : fileUrl,
                "thumb", thumb == null ? "" : thumb, "recordTime", recordTime,
                "time", now(), "msgKey", msgKey == null ? "" : msgKey, "delivered", false);
        list("chats").add(chat);
        return chat;
    }

    /** An opt entry (type 0 like, 1 comment or reply) for the owner of a note, kept for the next poll. */
    static Map<String, Object> addOpt(String toId, String fromId, Object pid, int type, String content, String title) {
        Map<String, Object> from = user(fromId);
        Map<String, Object> opt = map("id", nextId("opts"), "pid", pid, "fromId", fromId, "toId", toId,
                "nick", from == null ? fromId : from.get("nick"), "portrait", from == null ? "" : from.get("canvas"),
                "type", type, "content", content == null ? "" : content, "title", title == null ? "" : title,
                "time", now(), "delivered", false);
        list("opts").add(opt);
        return opt;
    }

    /** The undelivered entries of a list for a recipient, marked delivered. */
    private static List<Map<String, Object>> take(String listName, String toId) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> m : list(listName)) {
            if (toId.equals(m.get("toId")) && Boolean.FALSE.equals(m.get("delivered"))) {
                m.put("delivered", true);
                Map<String, Object> copy = new java.util.LinkedHashMap<>(m);
                copy.remove("delivered");
                out.add(copy);
            }
        }
        return out;
    }
}
