/*
 * Drives re-activation. toReactiveFirst shows a non-cancelable prompt, and its confirm button
 * registers a broadcast receiver on the application context and starts the activation screen. The
 * receiver calls the listener only when a received broadcast is backed by a key that passes the
 * check. All state lives on one shared instance, and getInstance overwrites its activity, service
 * and listener on every call. Later clicks and broadcasts therefore use the most recent caller's
 * values.
 */
package com.studio.xlauncher.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.RemoteException;

import com.studio.xlauncher.Constant;
import com.studio.xlauncher.ILauncherService;
import com.studio.xlauncher.Launcher;
import com.studio.xlauncher.R;
import com.studio.xlauncher.theme.UserActivationActivity;
import com.studio.xlauncher.utils.ActivationUtils;

/**
 * Re-activation flow. toReactiveFirst asks the user to activate again; "activate" opens
 * UserActivationActivity. When that screen reports success (Launcher.ACTION_ACTIVE_SUCCESS) and
 * the stored key now passes ActivationUtils.checkActive, the listener hears onReactiveSuccess.
 */
public class ReactiveManager {

    private static final String tag = "ReactiveManager";

    /**
     * Created lazily in getInstance and never cleared.
     */
    private static ReactiveManager instance;

    private Activity activity;
    private ILauncherService launcherService;
    private OnReactiveListener listener;
    /**
     * Kept so that a second toReactiveFirst call while the prompt is showing does nothing.
     */
    private AlertDialog dialog;
    /**
     * Non-null while a receiver is registered; it stops double registration and is reset after
     * success.
     */
    private BroadcastReceiver successReceiver;

    private ReactiveManager() {
    }

    /**
     * One manager for the app; each call hands it the current screen, service and listener.
     */
    public static synchronized ReactiveManager getInstance(Activity activity, ILauncherService launcherService, OnReactiveListener listener) {
        if (instance == null) {
            instance = new ReactiveManager();
        }
        // These are replaced even when the instance already exists, so an earlier caller's
        // listener is no longer notified.
        instance.activity = activity;
        instance.launcherService = launcherService;
        instance.listener = listener;
        return instance;
    }

    public void toReactiveFirst() {
        // No prompt can be shown for a missing or finishing activity, so the call is dropped.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        // setCancelable(false) leaves the two buttons as the only way out of the prompt. The
        // negative button, with a null listener, just closes it.
        dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.reactive_title)
                .setMessage(R.string.reactive_message)
                .setCancelable(false)
                .setPositiveButton(R.string.reactive_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        toReactive();
                    }
                })
                .setNegativeButton(R.string.reactive_cancel, null)
                .create();
        dialog.show();
    }

    private void toReactive() {
        // The receiver is registered before the activation screen starts, so a success broadcast
        // cannot arrive before anything is listening.
        registerSuccessReceiver();
        Intent intent = new Intent(activity, UserActivationActivity.class);
        activity.startActivity(intent);
    }

    private void registerSuccessReceiver() {
        if (successReceiver != null) {
            return;
        }
        // Registering on the application context keeps the receiver alive if the activity that
        // opened the flow finishes.
        final Context appContext = activity.getApplicationContext();
        successReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Stays empty if there is no service or the remote call fails, and the check then
                // receives that empty key.
                String activeKey = "";
                if (launcherService != null) {
                    try {
                        activeKey = launcherService.getActiveKey();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                // The broadcast alone is not enough: the stored key must pass the licence check.
                if (ActivationUtils.checkActive(appContext, activeKey, Constant.ACTIVE_FILE_PATH, launcherService)) {
                    // Unregistering on success makes the listener fire once per flow. A broadcast
                    // whose key fails the check leaves the receiver registered for the next
                    // attempt.
                    appContext.unregisterReceiver(this);
                    successReceiver = null;
                    if (listener != null) {
                        listener.onReactiveSuccess();
                    }
                }
            }
        };
        appContext.registerReceiver(successReceiver, new IntentFilter(Launcher.ACTION_ACTIVE_SUCCESS));
    }

    public interface OnReactiveListener {
        void onReactiveSuccess();
    }
}
