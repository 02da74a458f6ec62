/*
 * Lays out the About content with the edition in bold at the top, the version in the centre and a
 * row of four equal-width buttons below. Each button calls an empty protected handler for a
 * subclass to fill in; only the upgrade button is kept in a field, so hideUpgradeButton can reach
 * it after construction.
 */
package ca.weblite.pdfocrx.ui.swing;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * The About window's content: the edition and version, and buttons for the user's guide, the
 * upgrade, the website and the log file.
 */
public class AboutPanel extends JPanel {
    private final JButton upgradeButton = new JButton("Upgrade");

    public AboutPanel(String editionDescription, String version) {
        // Ten-pixel gaps between the regions, and a fifteen-pixel empty margin is added next.
        super(new BorderLayout(10, 10));
        setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));
        JLabel edition = new JLabel(editionDescription, SwingConstants.CENTER);
        edition.setFont(edition.getFont().deriveFont(Font.BOLD, 16f));
        add(edition, BorderLayout.NORTH);
        add(new JLabel("Version " + version, SwingConstants.CENTER), BorderLayout.CENTER);
        JButton guide = new JButton("User's Guide");
        guide.addActionListener(e -> handleReadUsersGuide());
        upgradeButton.addActionListener(e -> handleUpgrade());
        JButton website = new JButton("Website");
        website.addActionListener(e -> handleVisitWebsite());
        JButton log = new JButton("Open Log File");
        log.addActionListener(e -> handleOpenLogFile());
        // One row and zero columns makes GridLayout add a column per button, so all four share the
        // width equally.
        JPanel buttons = new JPanel(new GridLayout(1, 0, 5, 5));
        buttons.add(guide);
        buttons.add(upgradeButton);
        buttons.add(website);
        buttons.add(log);
        add(buttons, BorderLayout.SOUTH);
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
        upgradeButton.setVisible(false);
    }
}
