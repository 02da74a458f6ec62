package ca.weblite.pdfocrx.ui.swing;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class ApplicationMenu extends JMenuBar {
    private JMenuItem upgradeMenuItem = new JMenuItem("Upgrade");
    private JMenuItem preferencesMenuItem = new JMenuItem("Preferences");
    private JMenuItem aboutMenuItem = new JMenuItem("About");
    private JMenu helpMenu = new JMenu("Help");

    protected void handleFileOpen() {
    }

    protected void handlePaste() {
    }

    protected void handlePreferences() {
    }

    protected void handleUpgrade() {
    }

    protected void handleUsersGuide() {
    }

    protected void handleAbout() {
    }

    public JMenuItem getUpgradeMenuItem() {
        return upgradeMenuItem;
    }

    public JMenuItem getPreferencesMenuItem() {
        return preferencesMenuItem;
    }

    public JMenu getHelpMenu() {
        return helpMenu;
    }

    public JMenuItem getAboutMenuItem() {
        return aboutMenuItem;
    }
}
