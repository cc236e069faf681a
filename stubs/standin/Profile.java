/*
 * Part of the stand-in server (see StandInServer): the user's profile (read, update of one field
 * at a time) and the avatar/background picture upload.
 */
package standin;

import java.net.URLDecoder;
import java.util.Map;

import static standin.StandInServer.*;

class Profile implements StandInServer.Area {

    private static final String[] FIELDS = {"nick", "sex", "birth", "occ", "userSign", "canvas", "bg"};
    /** The app's update keys that differ from the profile's own. */
    private static final Map<String, Object> KEYS = map("signature", "userSign", "gender", "sex", "birthDate", "birth");

    @Override
    public Object handle(StandInServer.Req r) throws Exception {
        Map<String, Object> u = user(r.get("userId"));
        if (r.path.equals("/itver/user/info")) {
            if (u == null) {
                return map("error", "fail");
            }
            Map<String, Object> out = map("error", "success");
            for (String k : FIELDS) {
                out.put(k, u.get(k));
            }
            return out;
        }
        if (r.path.equals("/itver/user/update")) {
            if (u == null) {
                return map("error", "fail");
            }
            // param is {"key":"URL-encoded value"}
            for (Map.Entry<String, Object> e : r.jsonParam("param").entrySet()) {
                String key = String.valueOf(KEYS.getOrDefault(e.getKey(), e.getKey()));
                String value = URLDecoder.decode(String.valueOf(e.getValue()), "UTF-8");
                u.put(key, key.equals("sex") || key.equals("occ") ? (Object) Long.valueOf(value) : value);
            }
            return map("error", "success");
        }
        if (r.path.equals("/itver/user/upload")) {
            for (Object[] f : r.parts.values()) {
                String original = (String) f[0];
                byte[] bytes = (byte[]) f[1];
                String name = (files.size() + 1) + "_" + original;
                return map("name", name, "state", "success", "url", storeFile(r.get("userId"), name, bytes),
                        "type", original.substring(original.lastIndexOf('.') + 1), "originalName", original,
                        "size", bytes.length);
            }
            return map("state", "fail");
        }
        return null;
    }
}
