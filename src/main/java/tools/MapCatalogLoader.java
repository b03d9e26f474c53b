/*
 * Unpacks a zip file entry by entry into the app's files folder and parses stored colour strings.
 * One 8 KB buffer is reused for every entry's copy.
 */
package tools;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class MapCatalogLoader {

    /** Unpacks a downloaded zip into the app's files folder. */
    public static void loadCatalog(Context context, File zipFile) {
        File dir = context.getFilesDir();
        byte[] buffer = new byte[8192];
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipFile))) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                // Each entry is written under its own name in the files folder, overwriting any
                // file already there.
                try (OutputStream os = new FileOutputStream(new File(dir, entry.getName()))) {
                    int n;
                    while ((n = zip.read(buffer)) > 0) os.write(buffer, 0, n);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** A colour stored as a decimal ARGB int string. */
    public static int parseColor(String color) {
        // Decimal ARGB strings are negative when alpha is set, e.g. "-1" is opaque white; a
        // non-decimal string throws NumberFormatException.
        return Integer.parseInt(color);
    }
}
