/*
 * Small file helpers: reading a whole stream into lines, and deleting a file by path.
 */
package cn.jpush.android.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public final class FileUtils {

    /** The stream's lines, read to its end and closed; those read before an error. */
    public static ArrayList<String> readLines(InputStream in) {
        ArrayList<String> lines = new ArrayList<String>();
        // Closing the reader also closes the stream that was passed in, on success or error, so
        // callers can't reuse it.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in))) {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                lines.add(line);
            }
        } catch (IOException e) {
            PushLogger.noop5();
        }
        return lines;
    }

    /**
     * Returns false when the file is missing or can't be removed, as File.delete reports.
     */
    public static boolean deleteFile(String path) {
        return new File(path).delete();
    }
}
