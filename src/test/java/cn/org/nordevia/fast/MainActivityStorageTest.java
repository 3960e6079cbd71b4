/*
 * Tests MainActivity's storage permission at start. With AppTestBase's grants, launch copies every
 * listed map style asset into the app's data directory. With storage denied, answerPermissions
 * replies as the system would and the activity finishes.
 */
package cn.org.nordevia.fast;

import android.Manifest;
import android.app.Application;

import org.junit.Test;

import java.io.File;
import java.io.InputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Storage permission at start; granted, the map styles are copied into the data folder. */
public class MainActivityStorageTest extends AppTestBase {

    /**
     * Each name is both an asset and the file name its copy gets in dataDir.
     */
    static final String[] STYLES = {"style.data", "style_extra.data", "style_map.data", "style_extra_map.data",
            "style_thumb.data", "style_extra_thumb.data", "style_share.data", "style_extra_share.data"};

    @Test
    public void grantedCopiesTheMapStyles() throws Exception {
        MainActivity main = launch();
        for (String style : STYLES) {
            File copy = new File(main.getApplicationInfo().dataDir, style);
            assertTrue(style, copy.isFile());
            try (InputStream asset = main.getAssets().open(style)) {
                // Only sizes are compared: the asset's available byte count against the copied
                // file's length.
                assertEquals(style, asset.available(), copy.length());
            }
        }
    }

    @Test
    public void deniedClosesTheApp() {
        // Overrides the grants from host(), so checkSelfPermission reports these two as denied.
        shadowOf((Application) context).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = launch();
        answerPermissions(main);
        assertTrue(main.isFinishing());
    }
}
