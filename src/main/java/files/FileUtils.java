/*
 * Static file helpers; the private constructor keeps the class from being instantiated.
 */
package files;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/** File helpers. */
public final class FileUtils {
    /** Replaces the file's content with text in UTF-8. */
    public static void writeString(File file, String text) throws IOException {
        // FileOutputStream truncates an existing file or creates a missing one; try-with-resources
        // closes it even when the write throws.
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    private FileUtils() {
    }
}
