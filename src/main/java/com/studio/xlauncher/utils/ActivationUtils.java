package com.studio.xlauncher.utils;

import android.content.Context;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.studio.xlauncher.ILauncherService;
import com.studio.xlauncher.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Licence check. An activation key is what the activation server returns, stored as
 * "publickey\rkey" (UserActivationActivity, FactoryActivationActivity) in the service and in the
 * key file. It passes only when its public key is the activation server's own key (pinned in
 * R.string.activation_server_public_key) and its key is that server's signature over this device's
 * uu (ILauncherService.getUu). Nothing here makes or accepts any other key.
 */
public class ActivationUtils {

    private static final String tag = "ActivationUtils";

    private static final String KEY_SEPARATOR = "\r";
    private static final String SIGN_ALGORITHM = "SHA256withRSA";

    /**
     * True only for a key issued by the activation server for this device. activeKey comes from
     * the service; when it is empty the key file is read instead. Without the service the device
     * cannot be identified and the check fails.
     */
    public static boolean checkActive(Context context, String activeKey, String keyFilePath, ILauncherService launcherService) {
        String key = TextUtils.isEmpty(activeKey) ? readKeyFile(keyFilePath) : activeKey;
        if (TextUtils.isEmpty(key) || launcherService == null) {
            return false;
        }
        String uu;
        try {
            uu = launcherService.getUu();
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
        return verify(context, key, uu);
    }

    /**
     * Non-empty (the reason) when a key is stored but does not pass checkActive, i.e. the device
     * was activated and has to be activated again. Empty when no key is stored (first activation
     * is the guide's and the float button's job) or the key passes.
     */
    public static String isNeedReactive(Context context, String activeKey, String keyFilePath, ILauncherService launcherService) {
        String key = TextUtils.isEmpty(activeKey) ? readKeyFile(keyFilePath) : activeKey;
        if (TextUtils.isEmpty(key) || launcherService == null) {
            return "";
        }
        if (checkActive(context, key, keyFilePath, launcherService)) {
            return "";
        }
        Log.i(tag, "激活信息校验失败，需要重新激活");
        return "激活信息已失效，需要重新激活";
    }

    private static boolean verify(Context context, String key, String uu) {
        if (TextUtils.isEmpty(uu)) {
            return false;
        }
        String[] parts = key.trim().split(KEY_SEPARATOR, -1);
        if (parts.length != 2) {
            return false;
        }
        String publicKey = parts[0].trim();
        String signature = parts[1].trim();
        String serverKey = context.getString(R.string.activation_server_public_key).trim();
        // Only the server's own key is trusted; a key pair made by anyone else never matches.
        if (TextUtils.isEmpty(serverKey) || !serverKey.equals(publicKey) || TextUtils.isEmpty(signature)) {
            return false;
        }
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PublicKey pk = keyFactory.generatePublic(new X509EncodedKeySpec(Base64.decode(serverKey, Base64.DEFAULT)));
            Signature sig = Signature.getInstance(SIGN_ALGORITHM);
            sig.initVerify(pk);
            sig.update(uu.getBytes("UTF-8"));
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Log.i(tag, "激活码校验异常: " + e.getMessage());
            return false;
        }
    }

    private static String readKeyFile(String keyFilePath) {
        if (TextUtils.isEmpty(keyFilePath)) {
            return "";
        }
        File file = new File(keyFilePath);
        if (!file.isFile()) {
            return "";
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
