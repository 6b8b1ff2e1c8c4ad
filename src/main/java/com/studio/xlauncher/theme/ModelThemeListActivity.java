/*
 * Shows the car models of one brand, with the themes of the selected model. The brand comes from
 * the "lv1_id" and "lv1_name" intent extras. onCreate binds the launcher service, wires both
 * lists, then fetches the models from the remote theme service and loads the first model's themes
 * automatically. Tapping another model reloads the theme list. Applying a theme from the adapter
 * callback opens the Launcher, sends the plugin path over the bound service, closes the theme
 * screens and logs an analytics event.
 */
package com.studio.xlauncher.theme;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.studio.xlauncher.ILauncherService;
import com.studio.xlauncher.Launcher;
import com.studio.xlauncher.LauncherService;
import com.studio.xlauncher.R;
import com.studio.xlauncher.base.BaseThemeActivity;
import com.studio.xlauncher.entity.CarModel;
import com.studio.xlauncher.entity.LocalTheme;
import com.studio.xlauncher.entity.Theme;
import com.studio.xlauncher.retrofit.ServiceGenerator;
import com.studio.xlauncher.retrofit.entity.CarModelRes;
import com.studio.xlauncher.retrofit.entity.ThemeRes;
import com.studio.xlauncher.retrofit.service.IThemeService;
import com.studio.xlauncher.theme.adapter.CarModelAdapter;
import com.studio.xlauncher.theme.adapter.CarThemeAdapter;
import com.studio.xlauncher.utils.SystemUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 显示车款主题列表
 */
public class ModelThemeListActivity extends BaseThemeActivity implements AdapterView.OnItemClickListener, View.OnClickListener, CarThemeAdapter.OnSetThemeListener {
    /**
     * Holds whichever request was started last. Both requestCarModels and requestCarThemes assign
     * it, so onItemClick and onDestroy can cancel only the most recent one.
     */
    private Subscription subscription;
    /**
     * Kept so onBackPressed can hand the brand name back to the brand list.
     */
    private String lv1Name = "";
    /**
     * Stays -1 when the intent has no "lv1_id"; then initData makes no request and retry sends -1.
     */
    private int lv1Id = -1;

    private View retryV;
    private View loadingV;
    private View loadingErrorV;
    private TextView titleV;
    private ListView modelsListView;
    private ListView themesListView;

    private CarModelAdapter modelAdapter;
    private CarThemeAdapter carThemeAdapter;

    /**
     * Null until onServiceConnected runs, because binding is asynchronous; onSetTheme skips the
     * call while it is null.
     */
    private ILauncherService launcherService;
    private ServiceConnection connection;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_model_list);
        // initView must run before initData, because requestCarModels uses loadingV right away.
        bindLauncherService();
        initView();
        initData();
    }

    private void bindLauncherService() {
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                launcherService = ILauncherService.Stub.asInterface(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        Intent lIntent = new Intent(getApplicationContext(), LauncherService.class);
        // BIND_AUTO_CREATE starts the service if it isn't running; onDestroy releases this binding
        // with unbindService.
        bindService(lIntent, connection, BIND_AUTO_CREATE);
    }

    private void initView() {
        retryV = findViewById(R.id.btn_retry);
        retryV.setOnClickListener(this);
        loadingV = findViewById(R.id.loading);
        loadingErrorV = findViewById(R.id.loading_error);
        titleV = (TextView) findViewById(R.id.title);
        modelsListView = (ListView) findViewById(R.id.models);
        themesListView = (ListView) findViewById(R.id.themes);
        modelAdapter = new CarModelAdapter(this);
        carThemeAdapter = new CarThemeAdapter(this);
        modelsListView.setAdapter(modelAdapter);
        themesListView.setAdapter(carThemeAdapter);
        modelsListView.setOnItemClickListener(this);
        carThemeAdapter.setListener(this);
        // getStringExtra returns null when the extra is absent, which replaces the "" default; the
        // title then shows empty text.
        lv1Name = getIntent().getStringExtra("lv1_name");
        titleV.setText(lv1Name);
    }

    private void initData() {
        lv1Id = getIntent().getIntExtra("lv1_id", -1);
        if (lv1Id != -1) {
            requestCarModels(lv1Id);
        }
    }

    private void requestCarModels(int id) {
        // Nothing in the model request hides this on success, since a theme request follows. Only
        // the theme request's onCompleted or an error hides it.
        loadingV.setVisibility(View.VISIBLE);
        // The app version code is sent as a string together with the brand id.
        subscription = ServiceGenerator.createService(IThemeService.class)
                .getAllCarModel(SystemUtils.getVersionCode(getContext()) + "", id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<CarModelRes>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        loadingV.setVisibility(View.GONE);
                        loadingErrorV.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onNext(CarModelRes res) {
                        // A result of 1 means success; any other value is shown as a load error.
                        if (res.getResult() == 1) {
                            List<CarModel> models = res.getLv2_list();
                            updateCarModels(models);
                            // An empty model list counts as a failure, so the error view with its
                            // retry button appears instead of an empty screen.
                            if (models.size() > 0) {
                                CarModel model = models.get(0);
                                requestCarThemes(model.getLv2_id());
                            } else {
                                // Calling onError directly only switches the views; the Throwable
                                // and its message are not used.
                                onError(new Throwable("获取车型列表失败"));
                            }
                        } else {
                            onError(new Throwable("获取车型列表失败"));
                        }
                    }
                });
    }

    private void requestCarThemes(int id) {
        subscription = ServiceGenerator.createService(IThemeService.class)
                .getAllThemeOfCarModel(SystemUtils.getVersionCode(getContext()) + "", id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ThemeRes>() {
                    @Override
                    public void onCompleted() {
                        // If onNext has already reported a bad result, this runs afterwards and
                        // hides only the loading view, so the error view stays visible.
                        loadingV.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Throwable e) {
                        loadingV.setVisibility(View.GONE);
                        loadingErrorV.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onNext(ThemeRes res) {
                        if (res.getResult() == 1) {
                            List<Theme> choiceList = res.getXt_list();
                            updateCarThemes(choiceList);
                        } else {
                            onError(new Throwable("获取车型主题列表失败"));
                        }
                    }
                });
    }

    private void updateCarModels(List<CarModel> models) {
        modelAdapter.setData(models);
    }

    private void updateCarThemes(List<Theme> themes) {
        carThemeAdapter.setData(themes);
    }

    /**
     * Target of a layout click handler; it behaves like the system back key.
     */
    public void onReturn(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // super finishes this screen, and the brand list is then started again with the same brand
        // extras so it reopens on that brand.
        super.onBackPressed();
        Intent intent = new Intent(this, CarBrandListActivity.class);
        intent.putExtra("lv1_name", lv1Name);
        intent.putExtra("lv1_id", lv1Id);
        startActivity(intent);
        finish();
    }

    /**
     * Target of a layout click handler that switches to the locally installed themes and closes
     * this screen.
     */
    public void onClickThemeLocal(View v) {
        startActivity(new Intent(this, LocalThemeActivity.class));
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Old themes are cleared and the new model is marked before the request, so the previous
        // model's themes are not shown while loading. A theme request still on its way is
        // cancelled, so its late answer cannot replace the new model's themes.
        loadingV.setVisibility(View.VISIBLE);
        carThemeAdapter.clearData();
        modelAdapter.setSelectedPosition(position);
        if (subscription != null) {
            subscription.unsubscribe();
        }
        // The theme request uses the clicked model's lv2 id, read from the adapter at that
        // position.
        requestCarThemes(modelAdapter.getItem(position).getLv2_id());
    }

    @Override
    public void onClick(View v) {
        // Retry starts again from the model list, because the failed step isn't recorded.
        if (v.getId() == R.id.btn_retry) {
            loadingErrorV.setVisibility(View.GONE);
            requestCarModels(lv1Id);
        }
    }

    @Override
    public void onSetTheme(LocalTheme theme) {
        // The Launcher is started before the theme is sent. A RemoteException is only logged, and
        // the screens still close and the event is still recorded.
        startActivity(new Intent(this, Launcher.class));
        if(launcherService != null){
            try {
                // The service receives only the theme's plugin path.
                launcherService.setTheme(theme.getPlugin_path());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // Runs after the theme has been handed to the service.
        destroyAllActivities();
        // 打点
        HashMap<String,String> params = new HashMap<>();
        params.put("theme_brand",theme.getTheme_brand());
        params.put("theme_model",theme.getTheme_models());
        params.put("theme_name",theme.getTheme_name());
        params.put("theme_id",theme.getWallpaper_id() + "");
        MobclickAgent.onEvent(getContext(),"theme",params);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops the callbacks of a pending request from touching views of the destroyed
        // activity.
        if (subscription != null){
            subscription.unsubscribe();
        }
        // Pairs with the bindService call in bindLauncherService.
        unbindService(connection);
    }

}
