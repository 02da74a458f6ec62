/*
 * Community Edition launcher: it turns off multipage, batch-convert and no-prompt, reports the
 * COMMUNITY edition, and runs the shared startup in window mode with no arguments.
 */
package ca.weblite.pdfocrx.app.osx;

import ca.weblite.pdfocrx.app.Application;

import java.util.HashSet;
import java.util.Set;

/**
 * Main entry point for Community Edition application
 * 
 */
public class OSXMainCE extends OSXMain {

    
    /**
     * A new set is built on each call; run() disables these three features, and using them
     * triggers the upgrade prompt.
     */
    protected Set<Application.Feature> getDisabledFeatures(){
        HashSet<Application.Feature> out = new HashSet<Application.Feature>();
        out.add(Application.Feature.MULTIPAGE);
        out.add(Application.Feature.BATCH_CONVERT);
        out.add(Application.Feature.NOPROMPT);
        return out;
    }
    
    
    public static void main(String[] args){
        new OSXMainCE().run();
    }

    @Override
    protected Application.Edition getEdition() {
        return Application.Edition.COMMUNITY;
    }
   
}
