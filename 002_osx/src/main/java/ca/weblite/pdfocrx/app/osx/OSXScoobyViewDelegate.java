package ca.weblite.pdfocrx.app.osx;

import ca.weblite.util.ScoobyView;

import java.io.File;
import java.io.IOException;

public class OSXScoobyViewDelegate implements ScoobyView.Delegate {
    @Override
    public void exportPageToTiff(File pdf, File tiff, int page, int dpi) throws IOException {
        throw new UnsupportedOperationException("TODO");
    }
}
