/*
 * Edits the application-wide defaults by reusing the job options form with the app's OCR settings
 * and output folder, plus a checkbox row for the prompt mode. On Save it applies the form to the
 * settings, replaces the app settings with a copy carrying the new prompt mode, and stores the
 * settings and folder; on Cancel nothing is written.
 */
package ca.weblite.pdfocrx.controllers.swing;

import ca.weblite.ocr.OCRSettings;
import ca.weblite.pdfocrx.app.AppSettings;
import ca.weblite.pdfocrx.app.Application;

import javax.swing.JCheckBox;
import javax.swing.JFrame;

/**
 * The preferences form: the default conversion options and whether to show the options form
 * for each job. Save stores them; Cancel keeps the old ones.
 */
public class OCRPreferencesFormController implements Runnable {
    private final Application app;
    private final JFrame frame;

    public OCRPreferencesFormController(Application app, JFrame frame) {
        this.app = app;
        this.frame = frame;
    }

    @Override
    public void run() {
        OCRSettings s = app.getOCRSettings();
        OCRJobFormController.Form form = new OCRJobFormController.Form(app, s, app.getOutputFolder());
        JCheckBox prompt = new JCheckBox("Show the conversion options for each job",
                app.getAppSettings().promptMode() == AppSettings.PromptMode.PROMPT);
        form.row(prompt);
        if (!form.ask(frame, "Preferences", "Save")) {
            return;
        }
        form.apply(s);
        // A fresh copy keeps autoOpen as it was and changes only the prompt mode, so
        // setAppSettings receives a new object rather than a mutated one.
        AppSettings a = new AppSettings();
        a.importSettings(app.getAppSettings());
        app.setAppSettings(a.promptMode(prompt.isSelected() ? AppSettings.PromptMode.PROMPT : AppSettings.PromptMode.NOPROMPT));
        app.setOCRSettings(s);
        app.setOutputFolder(form.folder());
    }
}
