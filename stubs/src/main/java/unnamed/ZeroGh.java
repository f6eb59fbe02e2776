// Stand-in for the installer host's licence check (not rebuilt here). There is no licence:
// every flag is refused.
package unnamed;

public class ZeroGh {

    public static final long ab = 1L;

    public static boolean a(long flag) {
        return false;
    }
}
