/*
 * Shows the conversion options for one job and, on confirm, writes the choices into the job,
 * stores them as defaults and queues the job. run builds a Form from the job's current settings
 * and folder, then waits in Form.ask until the user cancels or gives a usable folder, then applies
 * the form. The nested Form is also reused by the preferences form, which adds its own row through
 * row and calls the same ask and apply. Nothing is queued on cancel.
 */
package ca.weblite.pdfocrx.controllers.swing;

import ca.weblite.ocr.OCRJob;
import ca.weblite.ocr.OCRSettings;
import ca.weblite.ocr.lang.LanguagePack;
import ca.weblite.pdfocrx.app.Application;
import ca.weblite.util.FileUtil;

import java.awt.Component;
import java.awt.FlowLayout;
import java.io.File;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * The conversion options form for a new job. Convert saves the options as the defaults and
 * queues the job; Cancel queues nothing.
 */
public class OCRJobFormController implements Runnable {
    private final Application app;
    private final OCRJob job;
    private final JFrame frame;

    public OCRJobFormController(Application app, OCRJob job, JFrame frame) {
        this.app = app;
        this.job = job;
        this.frame = frame;
    }

    @Override
    public void run() {
        // The form is seeded from the job, so whatever defaults the job already carries become the
        // starting choices.
        Form form = new Form(app, job.ocrSettings(), job.outputFolder());
        if (!form.ask(frame, "Conversion Options", "Convert")) {
            return;
        }
        // Defaults are saved only after the job carries the new options, so the next job starts
        // with them; notifyObservers comes last so observers are told only once the job is in the
        // queue.
        form.apply(job.ocrSettings());
        job.outputFolder(form.folder());
        app.getJobDefaults().saveDefaults(job);
        app.getJobQueue().add(job);
        app.getJobQueue().notifyObservers();
    }

    /**
     * The options shared with the preferences form: output format, language (the installed
     * packs) and output folder, or the original's folder.
     */
    static class Form extends JPanel {
        /**
         * Index 0 means plain text and index 1 searchable PDF; both the constructor and apply
         * depend on this order.
         */
        final JComboBox<String> format = new JComboBox<>(new String[]{"Plain text", "Searchable PDF"});
        final JComboBox<LanguagePack> language = new JComboBox<>();
        final JRadioButton sameFolder = new JRadioButton("Same folder as original");
        final JRadioButton otherFolder = new JRadioButton("This folder:");
        final JTextField folder = new JTextField(24);

        Form(Application app, OCRSettings s, File dir) {
            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
            format.setSelectedIndex(s.outputMode() == OCRSettings.OutputMode.SEARCHABLE_PDF ? 1 : 0);
            // The current language is added as an extra item when the installed list does not
            // contain it, so setSelectedItem always has an entry to select.
            LanguagePack current = new LanguagePack(s.language(), s.language());
            List<LanguagePack> packs = app.getLanguageManager().installed();
            for (LanguagePack p : packs) {
                language.addItem(p);
            }
            if (!packs.contains(current)) {
                language.addItem(current);
            }
            language.setSelectedItem(current);
            ButtonGroup group = new ButtonGroup();
            group.add(sameFolder);
            group.add(otherFolder);
            (s.saveInSameDir() ? sameFolder : otherFolder).setSelected(true);
            // A null folder shows as empty text, which folder() turns back into null.
            folder.setText(dir == null ? "" : dir.getPath());
            JButton choose = new JButton("Choose...");
            choose.addActionListener(e -> {
                // The chooser opens at the folder currently typed; picking one also switches to
                // "This folder" so the choice takes effect.
                File f = FileUtil.showOpenDirectoryDialog(this, "Select Output Directory", folder(), null);
                if (f != null) {
                    folder.setText(f.getPath());
                    otherFolder.setSelected(true);
                }
            });
            row(new JLabel("Output format:"), format);
            row(new JLabel("Language:"), language);
            row(new JLabel("Save to:"), sameFolder);
            row(otherFolder, folder, choose);
        }

        void row(Component... cs) {
            JPanel p = new JPanel(new FlowLayout(FlowLayout.LEFT));
            for (Component c : cs) {
                p.add(c);
            }
            add(p);
        }

        /**
         * The text is trimmed and a blank result gives null, e.g. "   " gives null and " /tmp "
         * gives /tmp.
         */
        File folder() {
            String t = folder.getText().trim();
            return t.isEmpty() ? null : new File(t);
        }

        /**
         * Writes the format, language code and same-folder flag into s; the folder is not written
         * here, so callers store folder() separately.
         */
        void apply(OCRSettings s) {
            s.outputMode(format.getSelectedIndex() == 1 ? OCRSettings.OutputMode.SEARCHABLE_PDF : OCRSettings.OutputMode.TEXT);
            s.language(((LanguagePack) language.getSelectedItem()).getCode());
            s.saveInSameDir(sameFolder.isSelected());
        }

        /**
         * Shows the form until it is cancelled or holds a usable output folder.
         */
        boolean ask(Component parent, String title, String ok) {
            while (true) {
                int r = JOptionPane.showOptionDialog(parent, this, title, JOptionPane.DEFAULT_OPTION,
                        JOptionPane.PLAIN_MESSAGE, null, new String[]{ok, "Cancel"}, ok);
                // Any answer but the first button cancels, including Cancel (1) and closing the
                // dialog (-1).
                if (r != 0) {
                    return false;
                }
                File f = folder();
                // With "same folder" selected the typed folder is not checked; otherwise it must
                // be non-blank, an existing directory and writable, else a message is shown and
                // the loop redisplays the form with the entries kept.
                if (sameFolder.isSelected() || (f != null && f.isDirectory() && f.canWrite())) {
                    return true;
                }
                JOptionPane.showMessageDialog(parent, "Choose an output folder that can be written to.");
            }
        }
    }
}
