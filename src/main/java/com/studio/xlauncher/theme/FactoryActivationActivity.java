/*
 * Drives device activation by swapping the activation prompt, success, error and timeout fragments
 * in one container. A bound LauncherService, reached through its ILauncherService binder, supplies
 * and stores the activation key. Pressing activate first checks any key the service already holds
 * with ActivationUtils, and only when that check fails posts device identifiers as JSON to the
 * activation service. A successful response is joined into a key, pushed to the service, written
 * to Constant.ACTIVE_FILE_PATH and checked again before success is shown and an analytics event is
 * sent. The service is bound in onCreate and unbound in onDestroy; until it connects,
 * launcherService is null and key reads fall back to empty strings.
 */
package com.studio.xlauncher.theme;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.util.Log;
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
import com.studio.xlauncher.theme.fragment.activation.FatoryActivationFragment;
import com.studio.xlauncher.utils.ActivationUtils;
import com.studio.xlauncher.utils.FileUtils;
import com.studio.xlauncher.utils.LogUtils;
import com.studio.xlauncher.utils.SystemUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 厂家激活
 */
public class FactoryActivationActivity extends BaseThemeActivity {
    /**
     * Kept in a field so onBack can put the same prompt instance back.
     */
    private FatoryActivationFragment activationFragment;
    /**
     * Created on first use and reused for later attempts, with its code reset each time.
     */
    private ActivationErrorFragment errorFragment;
    private ActivationTimeOutFragment timeoutFragment;
    private static final String tag = "FactoryActive";
    /**
     * Null until onServiceConnected runs; every use below checks for null first.
     */
    private ILauncherService launcherService;
    /**
     * Kept so onDestroy can unbind the same connection that was bound.
     */
    private ServiceConnection connection;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_active_rootlayout);
        activationFragment = new FatoryActivationFragment();
        // commitAllowingStateLoss lets the transaction run even after the activity state has been
        // saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.active_rootlayout, activationFragment).commitAllowingStateLoss();
        bindLauncherService();
    }

    //绑定后台服务
    private void bindLauncherService() {
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // Wraps the raw binder in the AIDL interface so its remote methods can be called
                // directly.
                launcherService = ILauncherService.Stub.asInterface(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        };
        // BIND_AUTO_CREATE starts the service if needed. The connection arrives asynchronously, so
        // a tap before it arrives sees a null launcherService.
        bindService(new Intent(getApplicationContext(), LauncherService.class), connection, BIND_AUTO_CREATE);
    }

    public void onSetNetwork(View view) {
        setNetwork();
    }

    /**
     * 激活按钮点击
     */
    public void onActivation(View view) {
        // Stays empty when the service is not connected or the remote call throws; checkActive is
        // still called with that value.
        String data = "";
        if (launcherService != null) {
            try {
                data = launcherService.getActiveKey();//从进程间通信中读取激活码
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // launcherService is passed through and may be null here.
        boolean isActive = ActivationUtils.checkActive(getApplicationContext(), data, Constant.ACTIVE_FILE_PATH, launcherService);
        if (isActive) {
            getSupportFragmentManager().beginTransaction().replace(R.id.active_rootlayout, new ActivationSuccessFragment()).commitAllowingStateLoss();
        } else {
            getActivationInfo();
        }
    }

    public void onBack(View view) {
        // Puts the original activation prompt back in the container in place of whichever result
        // fragment is showing.
        getSupportFragmentManager().beginTransaction().replace(R.id.active_rootlayout, activationFragment).commitAllowingStateLoss();
    }

    /**
     * 跳转到系统网络设置界面
     */
    private void setNetwork() {
        try {
            // Targets the settings app's main screen by explicit component; the catch covers
            // devices where that component cannot be started.
            ComponentName component = new ComponentName("com.android.settings", "com.android.settings.Settings");
            Intent intent = new Intent();
            intent.setComponent(component);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 获取激活码
     */
    private void getActivationInfo() {
        // The loading dialog is a shared instance and is shown only if not already added, so
        // repeated taps do not add it twice.
        if (!ActivationLoadingFragment.getInstance().isAdded()) {
            ActivationLoadingFragment.getInstance().show(getSupportFragmentManager(), "");
        }
        // If any put below throws, the remaining fields are skipped, but the request is still sent
        // with the partly filled object.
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
            object.put("model", android.os.Build.MODEL);
            //厂家代码+unique_id
            String uu = "";
            if (launcherService != null) {
                try {
                    uu = launcherService.getUu();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            // The factory code is prefixed to the service value; with factory code "F01" and
            // service value "abc" the result is "F01abc", and without a service it is just "F01".
            uu = SystemUtils.getFactoryCode(getApplicationContext()) + uu;
            object.put("uu", uu);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtils.log(getContext(), tag, "企业激活=" + object.toString());
        // The JSON text is the request payload, sent together with the app version code as a
        // string.
        ServiceGenerator.createService(IActivationService.class)
                .activation(object.toString(), SystemUtils.getVersionCode(getApplicationContext()) + "")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<AppActivation>() {
                    // Left empty because each onNext and onError branch dismisses the loading
                    // dialog itself.
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any failure of the call, whatever its cause, shows the timeout screen
                        // rather than the error screen.
                        if (timeoutFragment == null)
                            timeoutFragment = new ActivationTimeOutFragment();
                        getSupportFragmentManager().beginTransaction().replace(R.id.active_rootlayout, timeoutFragment).commitAllowingStateLoss();
                        ActivationLoadingFragment.getInstance().dismissAllowingStateLoss();
                    }

                    @Override
                    public void onNext(AppActivation appActivation) {
                        Log.i(tag, "activation=" + appActivation);
                        if (appActivation.getResult() == 1) {
                            // The stored key is the public key and the key joined by a carriage
                            // return, for example "P\rK".
                            String data = new StringBuffer().append(appActivation.getPublickey()).append("\r").append(appActivation.getKey()).toString();
                            if (launcherService != null) {
                                try {
                                    launcherService.setActiveKey(data);
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                            }
                            // The key goes both to the service and to the file, then is verified
                            // with the same checkActive call that onActivation uses.
                            FileUtils.writeToFile(Constant.ACTIVE_FILE_PATH, data);
                            boolean isActive = ActivationUtils.checkActive(getApplicationContext(), data, Constant.ACTIVE_FILE_PATH, launcherService);
                            if (isActive) {
                                getSupportFragmentManager().beginTransaction().replace(R.id.active_rootlayout, new ActivationSuccessFragment()).commitAllowingStateLoss();
                                ActivationLoadingFragment.getInstance().dismissAllowingStateLoss();
                                // Reports an "active" analytics event tagged with the activation
                                // type and the channel derived from the version.
                                HashMap<String, String> map = new HashMap<>();
                                map.put("active_type", "厂家激活");
                                map.put("active_channel", SystemUtils.getChannelFromVersion(getContext()));
                                MobclickAgent.onEvent(getContext(), "active", map);
                            } else {
                                if (errorFragment == null) {
                                    errorFragment = new ActivationErrorFragment();
                                }
                                // Code 0 marks a key that the server returned but local
                                // verification rejected, as distinct from server error codes.
                                errorFragment.setCode(0);
                                getSupportFragmentManager().beginTransaction().replace(R.id.active_rootlayout, errorFragment).commitAllowingStateLoss();
                                ActivationLoadingFragment.getInstance().dismissAllowingStateLoss();
                            }
                        } else {
                            if (errorFragment == null)
                                errorFragment = new ActivationErrorFragment();
                            // A non-1 result carries the server's error, whose code the error
                            // fragment receives.
                            errorFragment.setCode(appActivation.getErr().getCode());
                            getSupportFragmentManager().beginTransaction().replace(R.id.active_rootlayout, errorFragment).commitAllowingStateLoss();
                            ActivationLoadingFragment.getInstance().dismissAllowingStateLoss();
                        }
                    }
                });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the bindService call made in onCreate.
        unbindService(connection);
    }
}
