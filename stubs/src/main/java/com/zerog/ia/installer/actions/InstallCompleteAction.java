// Stand-in for the installer host's "Install Complete" panel action (not rebuilt here).
package com.zerog.ia.installer.actions;

public class InstallCompleteAction {

    private String installPanelClassName;
    private String stepTitle;
    private String message;

    public void setInstallPanelClassName(String name) {
        installPanelClassName = name;
    }

    public void setStepTitle(String title) {
        stepTitle = title;
    }

    public String getStepTitle() {
        return stepTitle;
    }

    public void setMessage(String text) {
        message = text;
    }

    public String getMessage() {
        return message;
    }

    public int getJustification() {
        return 0;
    }

    public int getAlignment() {
        return 3;
    }
}
