/* Stand-in for the maker's Objective-C bridge: there is no Cocoa on this machine, so there is no autorelease pool to create. */
package ca.weblite.objc.util;

public class CocoaUtils {
    public static void createAutoreleasePool() {
    }
}
