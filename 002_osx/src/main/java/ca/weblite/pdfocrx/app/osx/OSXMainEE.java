/*
 * Enterprise Edition launcher: it disables no features, reports the ENTERPRISE edition, and runs
 * the shared startup in window mode.
 */
package ca.weblite.pdfocrx.app.osx;

import ca.weblite.pdfocrx.app.Application;

import java.util.HashSet;
import java.util.Set;

/**
 * Main entry point for Enterprise Edition application
 * 
 */
public class OSXMainEE extends OSXMain {

    
    protected Set<Application.Feature> getDisabledFeatures(){
        // An empty set leaves every feature enabled, so the upgrade prompt is never reached.
        return new HashSet<Application.Feature>();
    }
    
    
    public static void main(String[] args){
        new OSXMainEE().run();
    }

    @Override
    protected Application.Edition getEdition() {
        return Application.Edition.ENTERPRISE;
    }
   
}
