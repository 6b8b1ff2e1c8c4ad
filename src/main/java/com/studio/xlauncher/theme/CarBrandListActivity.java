/*
 * Shows the online car brand grid for one category. The category id and name come from the
 * launching intent or, when absent, from values cached through SPUtils. The brand list is fetched
 * with Retrofit and RxJava on an io thread, delivered on the main thread, and handed to
 * CarBrandAdapter. The first visible grid position is saved whenever scrolling stops and restored
 * after each load. Tapping a brand opens ModelThemeListActivity; back clears the saved position
 * and returns to OnlineThemeActivity.
 */
package com.studio.xlauncher.theme;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.studio.xlauncher.R;
import com.studio.xlauncher.base.BaseThemeActivity;
import com.studio.xlauncher.entity.CarBrand;
import com.studio.xlauncher.retrofit.ServiceGenerator;
import com.studio.xlauncher.retrofit.entity.CarBrandRes;
import com.studio.xlauncher.retrofit.service.IThemeService;
import com.studio.xlauncher.theme.adapter.CarBrandAdapter;
import com.studio.xlauncher.utils.SPUtils;
import com.studio.xlauncher.utils.SystemUtils;

import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 在线汽车品牌列表
 */
public class CarBrandListActivity extends BaseThemeActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
    private GridView gridView;
    private CarBrandAdapter adapter;
    private View loadingV, loadingErrorV, retryV;
    private TextView titleV;
    private Subscription subscription;
    private SPUtils spUtils;
    /**
     * Display name of the category, used as the title; replaced in initView by the intent extra or
     * the cached value.
     */
    private String cfname = "";
    /**
     * Category id, with -1 meaning no category is known yet; the retry button reuses this field.
     */
    private int cfid = -1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before initView because both the scroll listener and the cfname lookup use this
        // cache.
        spUtils = new SPUtils(getContext(), "xlancher_cache");
        setContentView(R.layout.activity_car_brand_list);
        initView();
        initData();
    }

    private void initView() {
        loadingV = findViewById(R.id.loading);
        loadingErrorV = findViewById(R.id.loading_error);
        retryV = findViewById(R.id.btn_retry);
        retryV.setOnClickListener(this);
        titleV = (TextView) findViewById(R.id.title);
        gridView = (GridView) findViewById(R.id.grideView);
        adapter = new CarBrandAdapter(this);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Saving only when scrolling stops writes the position once per stop, not on every
                // scroll callback.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    int position = gridView.getFirstVisiblePosition();
                    spUtils.putInt("brand_scroll_pos", position);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        // A non-empty intent name wins and is cached; an empty or missing one falls back to the
        // cached name, so entering without extras still shows the last category.
        cfname = getIntent().getStringExtra("cfname");
        if (TextUtils.isEmpty(cfname))
            cfname = spUtils.getString("cfname");
        else
            spUtils.putString("cfname", cfname);
        titleV.setText(cfname);
    }

    private void initData() {
        cfid = getIntent().getIntExtra("cfid", -1);
        // -1 is the missing-extra default. If neither the intent nor the cache holds an id, no
        // request is made, and the grid stays empty with neither loading nor error view shown.
        if (cfid == -1) {
            cfid = spUtils.getInt("cfid", -1);
        } else
            spUtils.putInt("cfid", cfid);
        if (cfid != -1)
            requestAllCarBrand(cfid);
    }

    private void requestAllCarBrand(int cfid) {
        loadingV.setVisibility(View.VISIBLE);
        // The loading view is shown before subscribing. The subscription is kept so onDestroy can
        // cancel it, and the app version code is sent as a string.
        subscription = ServiceGenerator.createService(IThemeService.class).getAllCarBrand(SystemUtils.getVersionCode(getContext()) + "", cfid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<CarBrandRes>() {
                    @Override
                    public void onCompleted() {
                        loadingV.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Throwable e) {
                        loadingV.setVisibility(View.GONE);
                        loadingErrorV.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onNext(CarBrandRes res) {
                        // A result of 1 means success; any other value takes the same path as a
                        // network failure, hiding the loading view and showing the retry view.
                        if (res.getResult() == 1) {
                            List<CarBrand> carBrandList = res.getLv1_list();
                            updateUi(carBrandList);
                        } else onError(new Throwable("获取汽车品牌列表失败"));
                    }
                });
    }

    private void updateUi(List<CarBrand> data) {
        adapter.setData(data);
        // Restored after setData so the position indexes the new rows. For example, if scrolling
        // last stopped with item 12 first visible, the grid reopens at item 12; with nothing saved
        // it starts at 0.
        int lastPosition = spUtils.getInt("brand_scroll_pos", 0);
        gridView.setSelection(lastPosition);
    }

    /**
     * 切换到本地主题
     */
    public void onClickThemeLocal(View view) {
        startActivity(new Intent(this, LocalThemeActivity.class));
        finish();
    }

    public void onReturn(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Reset so the next entry into this screen starts at the top, while leaving through a
        // brand tap keeps the position.
        spUtils.putInt("brand_scroll_pos", 0);
        startActivity(new Intent(this, OnlineThemeActivity.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops network callbacks from touching views of a destroyed activity.
        if (subscription != null)
            subscription.unsubscribe();
        System.gc();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // i is the adapter position of the tapped cell.
        CarBrand brand = adapter.getItem(i);
        Intent intent = new Intent(this, ModelThemeListActivity.class);
        intent.putExtra("lv1_id", brand.getLv1_id());
        intent.putExtra("lv1_name", brand.getLv1_name());
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_retry) {
            // The error view is hidden first; requestAllCarBrand then shows the loading view again
            // for the same cfid.
            loadingErrorV.setVisibility(View.GONE);
            requestAllCarBrand(cfid);
        }
    }
}
