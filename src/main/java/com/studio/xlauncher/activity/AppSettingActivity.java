/*
 * Screen for editing one launcher entry. The AppInfo arrives in the "bundle" extra under the key
 * "appinfo". The screen shows the linked app's real icon, the drawable icon chosen for the entry,
 * and its display name. Three buttons open child pickers for the app, the icon and the name. Each
 * picker sends its choice back through onActivityResult, which merges it into curAppInfo. onSave
 * pushes the entry through the ILauncherService binding, which is made in onCreate and released in
 * onDestroy, and then returns to Launcher.
 */
package com.studio.xlauncher.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.studio.xlauncher.ILauncherService;
import com.studio.xlauncher.Launcher;
import com.studio.xlauncher.LauncherService;
import com.studio.xlauncher.R;
import com.studio.xlauncher.base.BaseActivity;
import com.studio.xlauncher.entity.AppInfo;
import com.studio.xlauncher.utils.AppUtils;

public class AppSettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These values are also used as result codes: each child passes its constant to setResult, and
     * onActivityResult switches on resultCode rather than requestCode.
     */
    public static final int requestLinkAppCode = 0;
    public static final int requestLinkIconCode = 1;
    public static final int requestLinkNameCode = 2;

    private ImageView linkedAppOrigalIcon;
    private ImageView linkedIcon;
    private TextView linkedName;
    private View btnChangeApp;
    private View btnChangeIcon;
    private View btnChangeName;

    /**
     * Tracked apart from curAppInfo so the icon picker can be preselected. It is written into
     * curAppInfo again in onSave.
     */
    private String curIconName;
    private AppInfo curAppInfo;
    /**
     * Stays null until onServiceConnected runs. While it is null, onSave skips the remote update.
     */
    private ILauncherService launcherService;
    private String curDisplayName;
    /**
     * Kept so that onDestroy unbinds the same connection that was bound.
     */
    private ServiceConnection connection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_appsetting);

        bindLauncherService();

        initView();

        setView();

    }

    /**
     * BIND_AUTO_CREATE creates the service if it is not running. The proxy arrives later through
     * the callback, so a save made right after opening the screen can find launcherService still
     * null.
     */
    private void bindLauncherService() {

        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                // Turns the raw binder into an ILauncherService, which is a proxy when the service
                // lives in another process.
                launcherService = ILauncherService.Stub.asInterface(iBinder);
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {

            }
        };

        Intent serviceIntent = new Intent(getApplicationContext(), LauncherService.class);
        bindService(serviceIntent, connection, BIND_AUTO_CREATE);

    }

    private void initView() {

        linkedAppOrigalIcon = (ImageView) findViewById(R.id.linked_app);
        linkedIcon = (ImageView) findViewById(R.id.linked_icon);
        linkedName = (TextView) findViewById(R.id.linked_name);
        btnChangeApp = findViewById(R.id.btn_change_app);
        btnChangeIcon = findViewById(R.id.btn_change_icon);
        btnChangeName = findViewById(R.id.btn_change_name);

        btnChangeApp.setOnClickListener(this);
        btnChangeIcon.setOnClickListener(this);
        btnChangeName.setOnClickListener(this);
    }

    private void setView() {

        Bundle bundle = getIntent().getBundleExtra("bundle");
        // Requires the "bundle" extra and its "appinfo" parcel. Without them this line throws and
        // the screen does not open.
        curAppInfo = (AppInfo) bundle.getParcelable("appinfo");

        curIconName = curAppInfo.getIconName();
        // Turns the icon name into a drawable id. A name with no matching drawable gives 0.
        int iconId = getResources().getIdentifier(curIconName, "drawable", getPackageName());

        // The real app icon is shown only when a package name is present and a drawable could be
        // resolved. Otherwise the layout's default image stays.
        if (!TextUtils.isEmpty(curAppInfo.getPackageName())) {
            ResolveInfo resolveInfo = AppUtils.getResoleInfo(getApplicationContext(), curAppInfo.getPackageName(), curAppInfo.getClassName());
            Drawable d = AppUtils.getIconDrawable(getApplicationContext(), resolveInfo);
            if (d != null) {
                linkedAppOrigalIcon.setImageDrawable(d);
            }
        }

        linkedIcon.setImageResource(iconId);

        curDisplayName = curAppInfo.getDisplayName();
        linkedName.setText(curDisplayName);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A child closed with back, or one that finished without calling setResult, returns code 0
        // (RESULT_CANCELED) with null data. That equals requestLinkAppCode, so the data null check
        // is what keeps a cancel from being handled as a pick. Example: LinkIconActivity calls
        // setResult(1, data) and lands in the icon case.
        switch (resultCode) {
            case requestLinkAppCode:
                if (data != null) {

                    Bundle bundle = data.getBundleExtra("bundle");
                    AppInfo newAppInfo = (AppInfo) bundle.getParcelable("appinfo");

                    ResolveInfo resolveInfo = AppUtils.getResoleInfo(getApplicationContext(), newAppInfo.getPackageName(), newAppInfo.getClassName());
                    Drawable d = AppUtils.getIconDrawable(getApplicationContext(), resolveInfo);
                    if (d != null) {
                        linkedAppOrigalIcon.setImageDrawable(d);
                    }

                    curDisplayName = newAppInfo.getDisplayName();
                    linkedName.setText(curDisplayName);

                    // Copies only the package, class, display name and label. The entry keeps its
                    // icon name and similarity.
                    curAppInfo.setPackageName(newAppInfo.getPackageName());
                    curAppInfo.setClassName(newAppInfo.getClassName());
                    curAppInfo.setDisplayName(newAppInfo.getDisplayName());

                    curAppInfo.setLabel(newAppInfo.getLabel());
                }
                break;
            case requestLinkIconCode:
                if (data != null) {

                    // The picker returns a drawable name, which is resolved to an id again here in
                    // the same way as in setView.
                    curIconName = data.getStringExtra("iconName");
                    curAppInfo.setIconName(curIconName);
                    int iconId = getResources().getIdentifier(curIconName, "drawable", getPackageName());
                    linkedIcon.setImageResource(iconId);
                }
                break;
            case requestLinkNameCode:
                if (data != null) {

                    curDisplayName = data.getStringExtra("displayName");
                    // Only the display name changes. Package, class and icon stay as they were.
                    curAppInfo.setDisplayName(curDisplayName);
                    linkedName.setText(curDisplayName);
                }
                break;
        }

    }

    public void onReturn(View view) {
        finish();
    }

    /**
     * Writes the edited entry back through the service, then returns home, even when the service
     * is not connected yet. A failed call keeps the screen open with its edits.
     */
    public void onSave(View view) {

        // When curAppInfo is null, the user sees the error toast but still falls through to the
        // navigation home below.
        if (curAppInfo != null) {

            curAppInfo.setIconName(curIconName);

            //set similarity to 1.0
            curAppInfo.setSimilarity(1.0f);

            if (launcherService != null) {
                try {
                    // Sends the edited AppInfo across the binding. It is parcelled, so changes
                    // made to curAppInfo after this call do not reach the service.
                    launcherService.updteAppInfo(curAppInfo);
                } catch (RemoteException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), getString(R.string.app_edit_error), Toast.LENGTH_LONG).show();
                    return;
                }
            }

        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.app_edit_error), Toast.LENGTH_LONG).show();
        }

        //back to home
        Intent intent = new Intent(this, Launcher.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View view) {

        // Only the three buttons get this listener in initView, so one of the cases always assigns
        // intent and requestCode.
        Intent intent = null;
        int requestCode = -1;

        switch (view.getId()) {
            case R.id.btn_change_app:
                intent = new Intent(this, LinkAppActivity.class);
                // LinkAppActivity compares this with each entry's class name to preselect the
                // current app.
                intent.putExtra("className", curAppInfo.getClassName());
                requestCode = requestLinkAppCode;
                break;
            case R.id.btn_change_icon:
                intent = new Intent(this, LinkIconActivity.class);
                // Passed by name, and LinkIconActivity resolves it to an id to preselect the
                // matching icon.
                intent.putExtra("iconName", curIconName);
                requestCode = requestLinkIconCode;
                break;
            case R.id.btn_change_name:
                intent = new Intent(this, LinkNameActivity.class);
                // Prefills the text field in LinkNameActivity.
                intent.putExtra("displayName", curDisplayName);
                requestCode = requestLinkNameCode;
                break;
        }

        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pairs with the bind made in onCreate, so the service is not left bound after the screen
        // is gone.
        unbindService(connection);
    }


}
