/*
 * Part of the stand-in server (see StandInServer): likes, comments and replies on notes. Each is
 * stored and makes an opt entry (Push.addOpt) for the note's owner, or for the one replied to.
 * The share-to-earn lists: a user's notes of today and of past issues, paged.
 */
package standin;

import java.util.ArrayList;
import java.util.HashMap;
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
        return null;
    }
}
