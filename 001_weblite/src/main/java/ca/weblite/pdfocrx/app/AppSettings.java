package ca.weblite.pdfocrx.app;

/**
 * Settings of the application itself, apart from those of a conversion.
 */
public class AppSettings {

    /**
     * Whether the options form opens for each new job.
     */
    public static enum PromptMode {
        PROMPT, NOPROMPT
    }

    private PromptMode promptMode = PromptMode.PROMPT;
    private boolean autoOpen = true;

    public PromptMode promptMode() {
        return promptMode;
    }

    public AppSettings promptMode(PromptMode mode) {
        this.promptMode = mode;
        return this;
    }

    public boolean autoOpen() {
        return autoOpen;
    }

    public AppSettings autoOpen(boolean autoOpen) {
        this.autoOpen = autoOpen;
        return this;
    }

    public void importSettings(AppSettings s) {
        promptMode = s.promptMode;
        autoOpen = s.autoOpen;
    }
}
