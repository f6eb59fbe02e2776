// Stand-in for the installer host's list of designer actions (not rebuilt here).
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

public class ZeroGb1 {

    /** Each registered class with its display name and icon path. */
    public static final Map<Class, String[]> registered = new LinkedHashMap<Class, String[]>();

    public static void a(Class action, String name, String iconPath) {
        registered.put(action, new String[] { name, iconPath });
    }
}
