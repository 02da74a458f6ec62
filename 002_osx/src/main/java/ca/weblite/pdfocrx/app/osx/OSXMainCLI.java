/*
 * Command-line launcher: it marks the run as CLI and passes the arguments on, so the shared
 * startup ends in CLIController. It reports the ENTERPRISE edition, but MULTIPAGE stays disabled.
 */
package ca.weblite.pdfocrx.app.osx;

import ca.weblite.pdfocrx.app.Application;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Entry point for CLI application
 * 
 */
public class OSXMainCLI extends OSXMain {


    @Override
    protected Set<Application.Feature> getDisabledFeatures() {
        return new HashSet<Application.Feature>(
            Arrays.asList(new Application.Feature[]{
                Application.Feature.MULTIPAGE,
            })
        );
    }

    public static void main(String[] args){
        System.out.println("PDF OCR X Enterprise Edition");
        OSXMainCLI main = new OSXMainCLI();
        
        // Both fields have to be set before run(), because run() reads them only after its setup
        // is done.
        main.isCLI = true;
        main.setArgs(args);
        main.run();
    }

    @Override
    protected Application.Edition getEdition() {
        return Application.Edition.ENTERPRISE;
    }

}
