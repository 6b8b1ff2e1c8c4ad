/*
 * Fetches a plain-text notice over HTTP on a new thread and, when the body is not empty, posts a
 * dialog that shows it to the main thread. show returns early on a null activity or an empty
 * address. read sends a GET with five-second connect and read timeouts and returns the trimmed
 * UTF-8 body of a 200 reply, or null on any other status or on an exception.
 */
package mutil;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Online notice: off the main thread, reads the text served at an address and, when there is
 * some, shows it in a dialog over the activity. No answer, an error status or an empty body shows
 * nothing.
 */
public class OnlineDialog {

    private static final String tag = "OnlineDialog";

    private static final int TIMEOUT = 5000;
    private static final int MAX_LENGTH = 64 * 1024;

    public static void show(final Activity activity, final String url) {
        if (activity == null || TextUtils.isEmpty(url)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on the background thread because Android refuses network access on the main
                // thread.
                final String notice = read(url);
                if (TextUtils.isEmpty(notice)) {
                    return;
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // The fetch can take as long as the timeouts allow, and the activity may
                        // finish meanwhile; a dialog is shown only on a live activity. isDestroyed
                        // exists only from API 17.
                        if (activity.isFinishing() || (Build.VERSION.SDK_INT >= 17 && activity.isDestroyed())) {
                            return;
                        }
                        new AlertDialog.Builder(activity)
                                .setMessage(notice)
                                .setPositiveButton(android.R.string.ok, null)
                                .show();
                    }
                });
            }
        }, tag).start();
    }

    /**
     * The trimmed body of a 200 answer, or null.
     */
    private static String read(String address) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(address).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod("GET");
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            // Reading stops once at least 64 KiB are buffered, and the last chunk can carry the
            // total past that by less than one buffer.
            while ((len = in.read(buffer)) != -1 && out.size() < MAX_LENGTH) {
                out.write(buffer, 0, len);
            }
            in.close();
            return out.toString("UTF-8").trim();
        } catch (Exception e) {
            Log.i(tag, "公告读取失败: " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
