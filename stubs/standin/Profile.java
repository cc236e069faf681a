/*
 * Part of the stand-in server (see StandInServer).
 */
package standin;

import static standin.StandInServer.*;

class Profile implements StandInServer.Area {

    @Override
    public Object handle(StandInServer.Req r) throws Exception {
        return null;
    }
}
