/*
 * Runs a conversion from command-line arguments without the GUI. It first requires both
 * BATCH_CONVERT and NOPROMPT to be enabled, then parses options with Apache Commons CLI. It builds
 * one OCRJob from the saved defaults plus the format, dir and lang options, and runs that job on a
 * fresh OCRJobQueue. Per-item observers print status changes and count successes and failures, and
 * those counts choose the exit status once the queue has drained.
 */
package ca.weblite.pdfocrx.controllers.swing;

import ca.weblite.ocr.OCRJob;
import ca.weblite.ocr.OCRJobQueue;
import ca.weblite.ocr.OCRSettings;
import ca.weblite.ocr.lang.LanguageManager;
import ca.weblite.ocr.lang.LanguagePack;
import ca.weblite.pdfocrx.app.Application;
import ca.weblite.util.ProgressListener;

import java.io.File;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

public class CLIController implements Runnable {

    /**
     * run() replaces this with the positional arguments left over after option parsing.
     */
    private String[] args;

    public CLIController(String[] args) {
        this.args = args;
        
    }

    @Override
    public void run() {
        
        // Both features are required; if either is missing, the upgrade notice is printed and the
        // process exits with status 1.
        if ( !Application.getInstance().isFeatureEnabled( Application.Feature.BATCH_CONVERT )
                || !Application.getInstance().isFeatureEnabled( Application.Feature.NOPROMPT ) ){
            System.err.println("This version doesn't support command-line operation.  Please upgrade to the Enterprise Edition");
            System.exit(1);
        }
        
        try {
            
            Options opts = new Options()
                    .addOption("f", "format", true, "Output format.  Either text or pdf")
                    .addOption("d", "dir", true, "Path to directory to save result.  Optional.  If omitted it is saved in same directory as original.")
                    .addOption("l", "lang", true, "Language of document")
                    .addOption("h", "help", false, "Show help");
            
            CommandLineParser parser = new DefaultParser();
            // An invalid option throws ParseException, which the outer catch logs before exiting
            // with status 1.
            CommandLine line = parser.parse(opts, args);
            
            // Help is printed and the process exits 0 before any job is built.
            if ( line.hasOption("help") ){
                printHelp(opts);
                System.exit(0);
                
            }
            
            args = line.getArgs();
            
            String outputMode = line.getOptionValue("format", "text");
            // Any value other than text, compared case-insensitively, selects a searchable PDF.
            // For example, -f pdf and -f foo both give SEARCHABLE_PDF, and text is the default.
            OCRSettings.OutputMode sOutputMode = outputMode.equalsIgnoreCase("text") ? OCRSettings.OutputMode.TEXT : OCRSettings.OutputMode.SEARCHABLE_PDF;
            
            
            OCRJob job = new OCRJob();
            Application.getInstance().getJobDefaults().loadDefaults(job);
            job.ocrSettings().outputMode(sOutputMode);
            
            // A given dir must exist and be a directory, and it turns off both saving beside the
            // original and overwriting it. Without a dir, the job saves next to each input.
            if ( line.hasOption("dir") ){
                File outputDir = new File(line.getOptionValue("dir"));
                if ( !outputDir.exists() || !outputDir.isDirectory() ){
                    startFailMessage();
                    System.err.println("Output directory "+outputDir+" does not exist");
                    endFailMessage();
                    System.exit(1);
                }
                job.ocrSettings().saveInSameDir(false);
                job.ocrSettings().overwriteOriginal(false);
                System.out.println("Setting output folder to "+outputDir);
                job.outputFolder( outputDir );
                
                
                
            } else {
                job.ocrSettings().saveInSameDir(true);
            }
            
            if ( line.hasOption("lang")){
                
                String lang = line.getOptionValue("lang");
                LanguageManager mgr = Application.getInstance().getLanguageManager();
                // An unknown language code exits 1 before any download. A known pack that is not
                // installed is fetched after the repository list is refreshed.
                LanguagePack languagePack = mgr.findLanguagePack(lang);
                if ( languagePack == null ){
                    startFailMessage();
                    System.err.println("Language "+lang+" is not currently supported.");
                    endFailMessage();
                    System.exit(1);
                }
                mgr.refreshInstalled();
                if ( !mgr.installed().contains(languagePack) ){
                    System.out.println("Language pack "+lang+" not currently installed.  Downloading it now...");
                    try {
                        Application.getInstance().getLanguageRepository().refreshLanguagePacks();
                        // The progress listener ignores updates. Success is judged by checking the
                        // installed set again afterwards, and any exception exits 1.
                        Application.getInstance().getLanguageRepository().downloadAndInstallLanguagePack(languagePack, new ProgressListener(){

                            @Override
                            public void update(long bytes) {
                                
                            }
                            
                        });
                        if ( mgr.installed().contains(languagePack) ){
                            System.out.println("Language pack successfully installed");
                        } else {
                            startFailMessage();
                            System.err.println("Failed to install language pack.  No errors reported.  It just didn't install.");
                            endFailMessage();
                            System.exit(1);
                        }
                    } catch (Exception ex) {
                        Logger.getLogger(CLIController.class.getName()).log(Level.SEVERE, null, ex);
                        startFailMessage();
                        System.err.println("Failed to install language pack: "+ex.getMessage());
                        endFailMessage();
                        System.exit(1);
                    }
                    
                }
                System.out.println("Using language "+lang);
                job.ocrSettings().language(lang);
            }
            
            boolean added = false;
            // The literal word convert is skipped, and missing paths are skipped with a notice.
            // Without MULTIPAGE, only the first existing file is added; for example, a.pdf b.pdf
            // adds only a.pdf.
            for ( String arg : args ){
                if ( "convert".equals(arg)){
                    continue;
                }
                File f = new File(arg);
                if ( !f.exists() ){
                    System.out.println("File "+f+" doesn't exist.  Skipping");
                    
                } else {
                    if ( !added || Application.getInstance().isFeatureEnabled(Application.Feature.MULTIPAGE)){
                        added = true;
                        System.out.println("Adding "+f+" to conversion queue");
                        job.add(f);
                    }
                    
                }
            }
            // If no existing file was given, help is printed and the process exits 1.
            if ( !added ){
                startFailMessage();
                System.err.println("No files specified for conversion");
                endFailMessage();
                printHelp(opts);
                System.exit(1);
            }
            
            // This is a new queue, separate from the app's job queue, and it holds only this job.
            final OCRJobQueue queue = new OCRJobQueue();
            
            if ( !Application.getInstance().isFeatureEnabled(Application.Feature.MULTIPAGE)){
                // If we are not in the Pro version .. then make sure
                // to turn multi-page conversion off.
                job.pageRange(0,0);
            }
            // The page range is limited before the job is queued, so without MULTIPAGE the
            // conversion covers only the first page.
            queue.add(job);
            
            
            
            // Single-element arrays let the anonymous observers, which can only capture final
            // variables, increment the counts.
            final int[] failures = new int[]{0};
            final int[] successes = new int[]{0};
            
            // Observers are attached after the job is queued. Statuses other than COMPLETE and
            // FAILED only print the status line.
            for ( final OCRJob.Item item : queue.items()){
                item.addObserver(new Observer() {

                    @Override
                    public void update(Observable o, Object arg) {
                        
                        System.out.println("Item status updated for "+item.inputFile()+": "+item.status());
                        switch ( item.status() ){
                            case COMPLETE :
                                System.out.println(item.inputFile()+" successfully converted. Written to "+item.outputFile());
                                successes[0]++;
                                break;
                            case FAILED :
                                startFailMessage();
                                System.err.println("Conversion of "+item.inputFile()+" failed: "+item.message());
                                endFailMessage();
                                failures[0]++;
                                break;
                        }
                        
                    }
                });
            }
            
            try {
                
                // Shutdown is followed by a wait of up to one day for the queue to drain. Any
                // error here is printed, and the exit code still comes from the counts.
                queue.shutdown();
                queue.awaitTermination(1, TimeUnit.DAYS);
            } catch ( Throwable t ){
                t.printStackTrace();
            }
            try {
                // Waits up to 5 more seconds on this object's monitor before the counters are
                // read.
                synchronized ( this ){
                    wait(5000);
                }
                
            } catch ( Throwable t ){
                t.printStackTrace();
            }
            // The exit status is 1 only when nothing succeeded and at least one item failed. For
            // example, 0 successes and 0 failures still exit 0, and so do 1 success and 2
            // failures.
            if ( successes[0] == 0 && failures[0] > 0 ){
                System.exit(1);

            } else {
                System.exit(0);
            }

           
        } catch (ParseException ex) {
            // A parse error is logged and exits 1.
            Logger.getLogger(CLIController.class.getName()).log(Level.SEVERE, null, ex);
            System.exit(1);
        }
    }
    
    /**
     * The usage line shows the program name followed by options and input files.
     */
    private void printHelp(Options opts){
        HelpFormatter help = new HelpFormatter();
        help.printHelp("pdfocrx.exe [options] file1.pdf file2.pdf ...", opts);
    }
    
    /**
     * Failure reasons go to stderr between this marker line and the one printed by endFailMessage.
     */
    private void startFailMessage(){
        System.err.println("FAILED.  REASON:");
    }
    
    private void endFailMessage(){
        System.err.println("::END REASON::");
    }
}
