package ca.weblite.pdfocrx.controllers.swing;

import ca.weblite.pdfocrx.app.Application;

public class EnterpriseEditionUpgradePrompt {
    public boolean promptUpgrade(Application.Feature feature) {
        return false;
    }
}
