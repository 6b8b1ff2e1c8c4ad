package com.studio.xlauncher.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies folders out of the APK's assets onto storage. Existing files are overwritten.
 */
public class AssetsCopyer {
    private static final String tag = "AssetsCopyer";

    /**
     * Copies the asset folder assetDir with all its subfolders into destDir. Errors are printed
     * and the rest of the tree is still copied.
     */
    public static void copyFilesFromAssets(Context context, String assetDir, String destDir) {
        AssetManager assets = context.getAssets();
        try {
            String[] names = assets.list(assetDir);
            File dest = new File(destDir);
            if (!dest.exists()) {
                dest.mkdirs();
            }
            if (names == null) {
                return;
            }
            for (String name : names) {
                String assetPath = assetDir + "/" + name;
                File target = new File(dest, name);
                if (isAssetDir(assets, assetPath)) {
                    copyFilesFromAssets(context, assetPath, target.getPath());
                } else {
                    try {
                        copyAsset(assets, assetPath, target);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            Log.i(tag, "复制完成：" + assetDir + " -> " + destDir);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the files lying directly in the asset folder assetDir into destDir; subfolders are
     * left out. The first error stops the copy and is thrown.
     */
    public static void copyAssetFiles(Context context, String assetDir, String destDir) throws IOException {
        AssetManager assets = context.getAssets();
        String[] names = assets.list(assetDir);
        File dest = new File(destDir);
        if (!dest.exists()) {
            dest.mkdirs();
        }
        if (names == null) {
            return;
        }
        for (String name : names) {
            String assetPath = assetDir + "/" + name;
            if (isAssetDir(assets, assetPath)) {
                continue;
            }
            copyAsset(assets, assetPath, new File(dest, name));
        }
        Log.i(tag, "复制完成：" + assetDir + " -> " + destDir);
    }

    /**
     * An asset path is a folder when it lists children; a file lists none.
     */
    private static boolean isAssetDir(AssetManager assets, String path) {
        try {
            String[] children = assets.list(path);
            return children != null && children.length > 0;
        } catch (IOException e) {
            return false;
        }
    }

    private static void copyAsset(AssetManager assets, String assetPath, File target) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = assets.open(assetPath);
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
        } finally {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
        }
    }
}
