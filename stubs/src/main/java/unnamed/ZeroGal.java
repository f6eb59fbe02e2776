// Stand-in for the installer host's texts (not rebuilt here), read from unnamed/ZeroGal.properties.
package unnamed;

import java.util.ResourceBundle;

public class ZeroGal {

    public static String a(String key) {
        return ResourceBundle.getBundle("unnamed.ZeroGal").getString(key);
    }
}
