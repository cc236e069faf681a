/*
 * Part of the stand-in server (see StandInServer): a user's orders, all (status 2), paid (1) or
 * unpaid (0), paged.
 */
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static standin.StandInServer.*;

class Orders implements StandInServer.Area {

    @Override
    public Object handle(StandInServer.Req r) throws Exception {
        if (!r.path.equals("/itver/order/query")) {
            return null;
        }
        Map<String, Object> p = r.jsonParam("params");
        int status = ((Number) p.get("status")).intValue();
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> o : list("orders")) {
            if (String.valueOf(o.get("userId")).equals(String.valueOf(p.get("userId")))
                    && (status == 2 || ((Number) o.get("status")).intValue() == status)) {
                rows.add(o);
            }
        }
        return page(rows, r.getInt("current", 1), r.getInt("size", 20));
    }
}
