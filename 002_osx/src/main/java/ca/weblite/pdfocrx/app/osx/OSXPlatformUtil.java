package ca.weblite.pdfocrx.app.osx;

import ca.weblite.util.PlatformUtil;

import java.io.File;
import java.io.IOException;

public class OSXPlatformUtil extends PlatformUtil {
    public File getApplicationSupportDirectory() {
        throw new UnsupportedOperationException("TODO");
    }

    public void setupTessData() throws IOException {
        throw new UnsupportedOperationException("TODO");
    }
}
