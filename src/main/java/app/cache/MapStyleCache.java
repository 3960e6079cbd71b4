package app.cache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the map style files out of the assets into the app's data directory, where the map
 * screens load them from.
 */
public class MapStyleCache {

    /**
     * Writes the stream to dir + fileName, replacing an older copy, and closes the stream.
     */
    public static void cacheMapStyle(String dir, String fileName, InputStream in) throws IOException {
        File file = new File(dir, fileName);
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.flush();
        } finally {
            in.close();
            if (out != null) {
                out.close();
            }
        }
    }
}
