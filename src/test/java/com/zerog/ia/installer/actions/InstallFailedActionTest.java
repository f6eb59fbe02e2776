/*
 * Checks the defaults of the InstallFailedAction panel and what its registration holds in the stub
 * ZeroGb1 map, then checks that changing the title or the message ends the default configuration.
 */
package com.zerog.ia.installer.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import unnamed.ZeroGal;
import unnamed.ZeroGb1;

public class InstallFailedActionTest {

    @Test
    public void installFailedPanel() {
        InstallFailedAction panel = new InstallFailedAction();
        // The lookup comes after the constructor call, which loads the class and so runs its
        // static registration.
        String[] entry = ZeroGb1.registered.get(InstallFailedAction.class);
        assertEquals("Panel: Install Failed", entry[0]);
        assertEquals("com/zerog/ia/designer/images/actions/panelIcon.png", entry[1]);
        assertEquals(ZeroGal.a("InstallFailedAction.stepTitle"), panel.getStepTitle());
        assertEquals(ZeroGal.a("InstallFailedAction.message"), panel.getMessage());
        assertEquals("Panel: Install Failed: " + panel.getStepTitle(), panel.getVisualNameSelf());
        assertTrue(panel.isDefaultConfiguration());
        assertFalse(panel.hasInstallPermissions());

        // A title of only a space is shown as "<No title specified>".
        panel.setStepTitle(" ");
        assertEquals("Panel: Install Failed: <No title specified>", panel.getVisualNameSelf());
        assertFalse(panel.isDefaultConfiguration());
        // A fresh panel makes the changed message the only difference from the defaults.
        panel = new InstallFailedAction();
        panel.setMessage("changed");
        assertFalse(panel.isDefaultConfiguration());
    }
}
