// Stand-in for com.autonavi.base.amap.mapcore.FileUtil of the AMap 3D map SDK (com.amap.api:3dmap).
package com.autonavi.base.amap.mapcore;

import java.io.File;

public class FileUtil {
    /** Deletes a file, or a directory with everything in it; true when nothing is left. */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return true;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete();
    }
}
