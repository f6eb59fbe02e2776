/*
 * Defines the panel action for a failed install, which reuses the install-complete panel with its
 * own title and message. It reports that it can be neither displayed nor used as a pre-action.
 * When the class loads, a static block registers it with a display name and an icon.
 */
package com.zerog.ia.installer.actions;

import unnamed.ZeroGal;
import unnamed.ZeroGb1;
import unnamed.ZeroGh;

public class InstallFailedAction extends com.zerog.ia.installer.actions.InstallCompleteAction
{
    private static long installPermissionFlag = ZeroGh.ab;
    public static Class class$com$zerog$ia$installer$actions$InstallFailedAction;

    public InstallFailedAction()
    {
        super();
        setInstallPanelClassName("com.zerog.ia.installer.installpanels.InstallCompleteActionPanel");
        setStepTitle(ZeroGal.a("InstallFailedAction.stepTitle"));
        setMessage(ZeroGal.a("InstallFailedAction.message"));
    }

    public static boolean canBeDisplayed()
    {
        return false;
    }

    public boolean hasInstallPermissions()
    {
        return ZeroGh.a(InstallFailedAction.installPermissionFlag);
    }

    public String getVisualNameSelf()
    {
        String s = getStepTitle();
        // A null or blank title, such as "   ", becomes a placeholder, so the visual name never
        // ends with an empty title.
        if (s == null || s.trim().equals(""))
            s = "<No title specified>";
        return "Panel: Install Failed: " + s;
    }

    public static boolean canBePreAction()
    {
        return false;
    }

    public boolean isDefaultConfiguration()
    {
        // True only when justification is 0, alignment is 3, and the title and message still equal
        // the values the constructor set.
        return getJustification() == 0 && getAlignment() == 3 && getStepTitle().equals(ZeroGal.a("InstallFailedAction.stepTitle")) && getMessage().equals(ZeroGal.a("InstallFailedAction.message"));
    }

    public static Class classForName(String s)
    {
        try
        {
            return Class.forName(s);
        }
        catch (ClassNotFoundException classnotfoundexception)
        {
            // Turns the checked lookup failure into an unchecked error, so the static initializer
            // can call this method without a try block.
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }

    // Registers this action with its display name and icon.
    static 
    {
        // The class reference is kept in the static field, so the lookup by name runs only while
        // that field is null.
        ZeroGb1.a(com.zerog.ia.installer.actions.InstallFailedAction.class$com$zerog$ia$installer$actions$InstallFailedAction != null ? com.zerog.ia.installer.actions.InstallFailedAction.class$com$zerog$ia$installer$actions$InstallFailedAction : (com.zerog.ia.installer.actions.InstallFailedAction.class$com$zerog$ia$installer$actions$InstallFailedAction = classForName("com.zerog.ia.installer.actions.InstallFailedAction")), "Panel: Install Failed", "com/zerog/ia/designer/images/actions/panelIcon.png");
    }
}
