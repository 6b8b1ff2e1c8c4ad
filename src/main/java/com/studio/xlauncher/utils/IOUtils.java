package com.studio.xlauncher.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stream helpers.
 */
public class IOUtils {
    private static final String tag = "IOUtils";

    /**
     * Reads the whole stream as UTF-8 text and closes it. A read error returns what was read so
     * far, or null when the stream is null.
     */
    public static String convertStreamToString(InputStream is) {
        if (is == null) {
            return null;
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        try {
            int len;
            while ((len = is.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            return bos.toString("UTF-8");
        } catch (IOException e) {
            return bos.toString();
        }
    }
}
