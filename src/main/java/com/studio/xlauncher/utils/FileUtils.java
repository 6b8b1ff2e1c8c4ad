package com.studio.xlauncher.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.studio.xlauncher.Constant;
import com.studio.xlauncher.entity.Iconfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;

/**
 * File helpers: applying a theme file, reading the icon config, writing small text files.
 */
public class FileUtils {
    private static final String tag = "FileUtils";

    /**
     * Copies the theme file at themePath to the app's private files as theme.xui, where the
     * theme loader reads it. The copy is written beside it first and then renamed, so the loader
     * never sees half a file. Returns false when the source is missing or the copy fails.
     */
    public static boolean copyTheme(Context context, String themePath) {
        if (TextUtils.isEmpty(themePath)) {
            return false;
        }
        File src = new File(themePath);
        if (!src.isFile()) {
            Log.i(tag, "主题文件不存在：" + themePath);
            return false;
        }
        File dest = context.getFileStreamPath(Constant.THEME_DATA_FILE_NAME);
        File temp = new File(dest.getParentFile(), Constant.THEME_DATA_FILE_NAME + ".temp");
        if (dest.getParentFile() != null && !dest.getParentFile().exists()) {
            dest.getParentFile().mkdirs();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(temp);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
            temp.delete();
            return false;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
        if (dest.exists() && !dest.delete()) {
            temp.delete();
            return false;
        }
        boolean ok = temp.renameTo(dest);
        Log.i(tag, "主题复制" + (ok ? "成功" : "失败") + "：" + themePath);
        return ok;
    }

    /**
     * Reads the icon config (an ini file, one section per app):
     * <pre>
     * [app1]
     * packageName=com.example.app
     * className=com.example.app.MainActivity
     * state=1
     * </pre>
     * Lines starting with ';' or '#' are comments. A section without a package name is skipped.
     * A missing or unreadable file gives an empty list.
     */
    public static ArrayList<Iconfig> readIconfigs(String path) {
        ArrayList<Iconfig> list = new ArrayList<>();
        File file = new File(path);
        if (!file.isFile()) {
            return list;
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            Iconfig current = null;
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.length() == 0 || line.startsWith(";") || line.startsWith("#")) {
                    continue;
                }
                if (line.startsWith("[") && line.endsWith("]")) {
                    addIconfig(list, current);
                    current = new Iconfig();
                    continue;
                }
                int eq = line.indexOf('=');
                if (current == null || eq <= 0) {
                    continue;
                }
                String key = line.substring(0, eq).trim();
                String value = line.substring(eq + 1).trim();
                if ("packageName".equalsIgnoreCase(key)) {
                    current.setPackageName(value);
                } else if ("className".equalsIgnoreCase(key)) {
                    current.setClassName(value);
                } else if ("state".equalsIgnoreCase(key)) {
                    try {
                        current.setState(Integer.parseInt(value));
                    } catch (NumberFormatException e) {
                        current.setState(0);
                    }
                }
            }
            addIconfig(list, current);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(reader);
        }
        return list;
    }

    private static void addIconfig(ArrayList<Iconfig> list, Iconfig iconfig) {
        if (iconfig != null && !TextUtils.isEmpty(iconfig.getPackageName())) {
            if (iconfig.getClassName() == null) {
                iconfig.setClassName("");
            }
            list.add(iconfig);
        }
    }

    /**
     * Replaces the file's content with data (UTF-8), making its folder when needed. Failures are
     * printed only.
     */
    public static void writeToFile(String path, String data) {
        Writer writer = null;
        try {
            File file = new File(path);
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            writer = new OutputStreamWriter(new FileOutputStream(file, false), "UTF-8");
            writer.write(data == null ? "" : data);
            writer.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(writer);
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
