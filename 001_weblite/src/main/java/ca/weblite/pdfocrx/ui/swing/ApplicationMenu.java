/*
 * Builds the File, Edit and Help menus, with Open and Paste bound to the platform's menu shortcut
 * key plus O and V. Every item calls an empty protected handler meant for a subclass. The Upgrade,
 * Preferences and About items and the Help menu are fields with getters, so callers can move, hide
 * or rewire them after construction; Open, Paste and User's Guide are local and reachable only
 * through their handlers.
 */
package ca.weblite.pdfocrx.ui.swing;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

/**
 * The main window's menus: File > Open; Edit > Paste, Preferences; Help > User's Guide, Upgrade,
 * About. Each item calls its handle method.
 */
public class ApplicationMenu extends JMenuBar {
    /**
     * Kept as fields, unlike the other items, so the getters below can return them.
     */
    private JMenuItem upgradeMenuItem = new JMenuItem("Upgrade");
    private JMenuItem preferencesMenuItem = new JMenuItem("Preferences");
    private JMenuItem aboutMenuItem = new JMenuItem("About");
    private JMenu helpMenu = new JMenu("Help");

    public ApplicationMenu() {
        // The mask is Command on Mac and Control elsewhere, so both shortcuts follow the platform.
        int mask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
        JMenuItem open = new JMenuItem("Open...");
        open.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, mask));
        open.addActionListener(e -> handleFileOpen());
        JMenuItem paste = new JMenuItem("Paste");
        paste.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, mask));
        paste.addActionListener(e -> handlePaste());
        preferencesMenuItem.addActionListener(e -> handlePreferences());
        JMenuItem guide = new JMenuItem("User's Guide");
        guide.addActionListener(e -> handleUsersGuide());
        upgradeMenuItem.addActionListener(e -> handleUpgrade());
        aboutMenuItem.addActionListener(e -> handleAbout());
        JMenu file = new JMenu("File");
        file.add(open);
        JMenu edit = new JMenu("Edit");
        edit.add(paste);
        edit.add(preferencesMenuItem);
        helpMenu.add(guide);
        helpMenu.add(upgradeMenuItem);
        helpMenu.add(aboutMenuItem);
        // The order of these add calls sets the order on the bar: File, Edit, Help.
        add(file);
        add(edit);
        add(helpMenu);
    }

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
