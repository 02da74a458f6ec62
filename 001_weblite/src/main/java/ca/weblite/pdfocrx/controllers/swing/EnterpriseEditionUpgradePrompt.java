package ca.weblite.pdfocrx.controllers.swing;

import ca.weblite.pdfocrx.app.Application;

import java.awt.EventQueue;

import javax.swing.JOptionPane;

/**
 * Tells that a feature belongs to the Enterprise Edition and offers the upgrade page. It never
 * grants the feature.
 */
public class EnterpriseEditionUpgradePrompt {
    public boolean promptUpgrade(Application.Feature feature) {
        int r = JOptionPane.showOptionDialog(null, "<html>" + feature.localizedDescription()
                + " is available in the Enterprise Edition.</html>", "Enterprise Edition",
                JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE, null,
                new String[]{"Upgrade", "Cancel"}, "Upgrade");
        if (r == 0) {
            EventQueue.invokeLater(new UpgradeController(Application.getInstance()));
        }
        return false;
    }
}
