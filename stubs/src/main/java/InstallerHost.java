// Stand-in for the installer host (not rebuilt here): plays the installer's part and starts the
// actions named on the command line.
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.installer.actions.InstallFailedAction;
import java.util.Map;
import unnamed.ZeroGb1;

public class InstallerHost {

    public static void main(String[] args) throws Exception {
        for (int i = 0; i < args.length; i++) {
            // loading the class runs its static registration
            Object action = Class.forName(args[i]).newInstance();
            if (action instanceof CustomCodeAction) {
                InstallerProxy proxy = new InstallerProxy();
                ((CustomCodeAction) action).install(proxy);
                for (Map.Entry<String, String> e : proxy.getVariables().entrySet()) {
                    System.out.println(e.getKey() + "=" + e.getValue());
                }
            } else if (action instanceof InstallFailedAction) {
                InstallFailedAction panel = (InstallFailedAction) action;
                String[] entry = ZeroGb1.registered.get(action.getClass());
                System.out.println("registered: " + (entry == null ? "no" : entry[0] + ", " + entry[1]));
                System.out.println("step title: " + panel.getStepTitle());
                System.out.println("message: " + panel.getMessage());
                System.out.println("visual name: " + panel.getVisualNameSelf());
                System.out.println("default configuration: " + panel.isDefaultConfiguration());
                System.out.println("install permissions: " + panel.hasInstallPermissions());
            }
        }
    }
}
