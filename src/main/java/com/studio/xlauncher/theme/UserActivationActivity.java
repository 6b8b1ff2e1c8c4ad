/*
 * Runs a device activation screen inside the active_rootlayout container, swapping fragments as
 * the flow moves on. It binds to LauncherService to read and store an activation key over the
 * ILauncherService binder. Pressing activate first checks the key held locally through
 * ActivationUtils.checkActive. If that check fails, it sends device identifiers as JSON through
 * IActivationService on an IO thread and handles the reply on the main thread. A reply with result
 * 1 gives a key that is stored and checked again, leading to the success or error fragment; any
 * other reply shows the error fragment, and a failed request shows the timeout fragment.
 */
package com.studio.xlauncher.theme;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.view.View;

import com.studio.xlauncher.Constant;
import com.studio.xlauncher.ILauncherService;
import com.studio.xlauncher.LauncherService;
import com.studio.xlauncher.R;
import com.studio.xlauncher.base.BaseThemeActivity;
import com.studio.xlauncher.retrofit.ServiceGenerator;
import com.studio.xlauncher.retrofit.entity.AppActivation;
import com.studio.xlauncher.retrofit.service.IActivationService;
import com.studio.xlauncher.theme.fragment.activation.ActivationErrorFragment;
import com.studio.xlauncher.theme.fragment.activation.ActivationLoadingFragment;
import com.studio.xlauncher.theme.fragment.activation.ActivationSuccessFragment;
import com.studio.xlauncher.theme.fragment.activation.ActivationTimeOutFragment;
import com.studio.xlauncher.theme.fragment.activation.UserActiveFragment;
import com.studio.xlauncher.utils.ActivationUtils;
import com.studio.xlauncher.utils.FileUtils;
import com.studio.xlauncher.utils.LogUtils;
import com.studio.xlauncher.utils.SPUtils;
import com.studio.xlauncher.utils.SystemUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class UserActivationActivity extends BaseThemeActivity {
    private static final String tag = "UserActive";

    private SPUtils spUtils;
    /**
     * Kept as fields so onBack and the response handlers reuse the same instances; errorFragment
     * gets a new code before each display.
     */
    private UserActiveFragment userActiveFragment;
    private ActivationTimeOutFragment timeoutFragment;
    private ActivationErrorFragment errorFragment;
    /**
     * Null until onServiceConnected runs; each direct call in this class checks for null first,
     * though the value is also passed as is to ActivationUtils.checkActive.
     */
    private ILauncherService launcherService;
    private ServiceConnection connection;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // commitAllowingStateLoss stops the transaction from throwing if state was already saved;
        // binding starts last, so launcherService can still be null on the first activate tap.
        setContentView(R.layout.activity_active_rootlayout);
        spUtils = new SPUtils(this, "xlancher_cache");
        userActiveFragment = new UserActiveFragment();
        timeoutFragment = new ActivationTimeOutFragment();
        errorFragment = new ActivationErrorFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.active_rootlayout, userActiveFragment).commitAllowingStateLoss();
        bindLauncherService();
    }

    /**
     * BIND_AUTO_CREATE starts LauncherService if it is not running; the connection is kept in a
     * field because onDestroy must pass the same object to unbindService.
     */
    private void bindLauncherService() {
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                // asInterface turns the raw binder into the AIDL interface that the key and uu
                // calls below go through.
                launcherService =  ILauncherService.Stub.asInterface(iBinder);
            }
            @Override
            public void onServiceDisconnected(ComponentName componentName) {

            }
        };
        Intent intent = new Intent(getApplicationContext(), LauncherService.class);
        bindService(intent, connection, Service.BIND_AUTO_CREATE);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(UserActivationActivity.this, MainSelectActivity.class);
        startActivity(intent);
        finish();
    }

    public void onSetNetwork(View view) {
        setNetwork();
    }

    /**
     * 激活
     *
     * @param view
     */
    public void onActive(View view) {
        // The key stays empty when the service is not bound yet or the remote call fails, and a
        // failed check then falls through to a server request rather than straight to an error.
        String activeKey = "";
        if (launcherService != null){
            try {
                activeKey = launcherService.getActiveKey();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        boolean isAuthPass = ActivationUtils.checkActive(getApplicationContext(), activeKey, Constant.ACTIVE_FILE_PATH, launcherService);
        if (isAuthPass) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.active_rootlayout,
                            new ActivationSuccessFragment()).commitAllowingStateLoss();
        } else {
            getActivationInfo();
        }
    }

    /**
     * 回到标准激活
     *
     * @param view
     */
    public void onBack(View view) {
        // Reuses the same userActiveFragment instance created in onCreate, so the user returns to
        // the first form.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.active_rootlayout, userActiveFragment).commitAllowingStateLoss();
    }

    /**
     * 将会上一个界面
     *
     * @param view
     */
    public void onReturn(View view) {
        onBackPressed();
    }

    /**
     * 获取激活信息
     */
    private void getActivationInfo() {
        // The loading dialog is one shared instance, and the isAdded check keeps repeated taps
        // from adding it a second time.
        if (!ActivationLoadingFragment.getInstance().isAdded()) {
            ActivationLoadingFragment.getInstance().show(getSupportFragmentManager(), "");
        }

        // All puts share one try, so a JSONException skips the remaining fields and the partly
        // filled object is still sent.
        JSONObject object = new JSONObject();
        try {
            object.put("sign", SystemUtils.getSystemUUID(getApplicationContext()));
            object.put("vername", SystemUtils.getVersion(getApplicationContext()));
            object.put("osvername", SystemUtils.getSystemVersion());
            object.put("mac", SystemUtils.getMac(getApplicationContext()));
            object.put("sim", SystemUtils.getImei(getApplicationContext()));
            object.put("osid", SystemUtils.getAndroidId(getApplicationContext()));
            object.put("androidver", Build.VERSION.SDK_INT);
            object.put("iccid", SystemUtils.getIccid(getApplicationContext()));
            object.put("model", Build.MODEL);
            // The sent value is the factory code followed by the service's uu; e.g. "A1" and "B2"
            // give "A1B2", or just "A1" when the service is unbound or the call fails.
            String uu = "";
            if (launcherService != null){
                try {
                    uu = launcherService.getUu();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            object.put("uu", SystemUtils.getFactoryCode(getApplicationContext()) + uu);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        LogUtils.log(getContext(), tag, "普通用户激活=" + object.toString());
        // The JSON goes as a string with the version code as text; subscribeOn runs the call on an
        // IO thread and observeOn delivers results on the main thread, where the fragment
        // transactions run.
        ServiceGenerator.createService(IActivationService.class)
                .activation(object.toString(), SystemUtils.getVersionCode(getApplicationContext()) + "")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<AppActivation>() {
                    @Override
                    public void onCompleted() {

                    }

                    // Any error from the call, not only a timeout, leads to the timeout fragment.
                    @Override
                    public void onError(Throwable e) {
                        // 激活超时界面
                        getSupportFragmentManager().beginTransaction()
                                .replace(R.id.active_rootlayout, timeoutFragment).commitAllowingStateLoss();
                        ActivationLoadingFragment.getInstance().dismissAllowingStateLoss();
                    }

                    @Override
                    public void onNext(AppActivation content) {
                        LogUtils.log(getContext(), tag, "普通用户激活反馈" + "activation=" + content.toString());
                        // Only result 1 counts as success; any other value takes the server's
                        // error code.
                        if (content.getResult() == 1) {
                            // The stored key is the public key, a carriage return, then the key;
                            // e.g. "P" and "K" give "P\rK".
                            String activeKey = new StringBuffer().append(content.getPublickey()).append("\r").append(content.getKey()).toString();
                            if (launcherService != null){
                                try {
                                    // The key goes to the service and to ACTIVE_FILE_PATH before
                                    // the check, so later calls to onActive find it there.
                                    launcherService.setActiveKey(activeKey);
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                            }
                            FileUtils.writeToFile(Constant.ACTIVE_FILE_PATH, activeKey);
                            // 对激活回来的信息进行权限判断
                            boolean isAuthPass = ActivationUtils.checkActive(getApplicationContext(), activeKey, Constant.ACTIVE_FILE_PATH, launcherService);
                            // A server success can still end on the error screen if this local
                            // check rejects the new key.
                            if (isAuthPass) {
                                getSupportFragmentManager().beginTransaction()
                                        .replace(R.id.active_rootlayout, new ActivationSuccessFragment()).commitAllowingStateLoss();
                                ActivationLoadingFragment.getInstance().dismissAllowingStateLoss();
                                // 回传用户激活信息
                                Map<String, String> map = new HashMap<String, String>();
                                map.put("active_type", "终端用户激活");
                                map.put("active_channel", SystemUtils.getChannelFromVersion(getContext()));
                                // The "active" analytics event is sent only after a verified
                                // activation, tagged with the type and the channel taken from the
                                // version.
                                MobclickAgent.onEvent(getContext(), "active", map);
                            } else {
                                // Code 0 marks a failed local check; the branch below uses the
                                // server's error code instead.
                                errorFragment.setCode(0x00);
                                getSupportFragmentManager().beginTransaction()
                                        .replace(R.id.active_rootlayout, errorFragment).commitAllowingStateLoss();
                                ActivationLoadingFragment.getInstance().dismissAllowingStateLoss();
                            }
                        } else {
                            // 激活失败处理
                            errorFragment.setCode(content.getErr().getCode());
                            getSupportFragmentManager().beginTransaction()
                                    .replace(R.id.active_rootlayout, errorFragment).commitAllowingStateLoss();
                            ActivationLoadingFragment.getInstance().dismissAllowingStateLoss();
                        }
                    }
                });
    }

    /**
     * Opens the Settings app by explicit component; any exception, such as a missing activity, is
     * caught and printed, so the tap then does nothing.
     */
    private void setNetwork() {
        try {
            ComponentName comp = new ComponentName("com.android.settings",
                    "com.android.settings.Settings");
            Intent intent = new Intent();
            intent.setComponent(comp);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the binding made in onCreate; launcherService itself is not cleared.
        unbindService(connection);
    }
}
