package ca.weblite.pdfocrx.ui.swing;

import javax.swing.JPanel;

public class AboutPanel extends JPanel {
    public AboutPanel(String editionDescription, String version) {
    }

    protected void handleReadUsersGuide() {
    }

    protected void handleUpgrade() {
    }

    protected void handleVisitWebsite() {
    }

    protected void handleOpenLogFile() {
    }

    public void hideUpgradeButton() {
    }
}
