/*
 * Shows the theme categories fetched from the theme service as pages of a ViewPager, with a row of
 * radio buttons as a page indicator when there is more than one page. The category list is split
 * into pages of colum items before it goes to the pager adapter, and selecting a page checks the
 * matching radio button. The retry button and the error fragment's reset callback both repeat the
 * request, and another button opens the local theme screen.
 */
package com.studio.xlauncher.theme;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.studio.xlauncher.R;
import com.studio.xlauncher.base.BaseThemeActivity;
import com.studio.xlauncher.entity.Category;
import com.studio.xlauncher.retrofit.ServiceGenerator;
import com.studio.xlauncher.retrofit.entity.CategoryRes;
import com.studio.xlauncher.retrofit.service.IThemeService;
import com.studio.xlauncher.theme.adapter.CategoryPagerAdapter;
import com.studio.xlauncher.theme.fragment.theme.LoadingErrorFragment;
import com.studio.xlauncher.utils.ScreenUtils;
import com.studio.xlauncher.utils.SystemUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class OnlineThemeActivity extends BaseThemeActivity implements LoadingErrorFragment.OnBtnResetClickListener, View.OnClickListener {

    /**
     * Categories per page. Because the field is static, once a long screen raises it to 5 it stays
     * 5 for later instances in the same process. It must be set before initView, which passes it
     * to the adapter.
     */
    private static int colum = 4;
    private View localTheme, loadingV, loadingErrorV, retryV;
    private ViewPager viewPager;
    private RadioGroup indicator;
    private Subscription subscription;
    private CategoryPagerAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_online);
        if (ScreenUtils.isLongScreen(this)) {
            colum = 5;
        }
        initView();
        initData();
    }

    private void initView() {
        retryV = findViewById(R.id.btn_retry);
        retryV.setOnClickListener(this);
        loadingV = findViewById(R.id.loading);
        loadingErrorV = findViewById(R.id.loading_error);
        localTheme = findViewById(R.id.to_local_theme);
        localTheme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switches to the local themes screen and finishes this one.
                Intent intent = new Intent(OnlineThemeActivity.this, LocalThemeActivity.class);
                startActivity(intent);
                finish();
            }
        });
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        indicator = (RadioGroup) findViewById(R.id.indicator);
        adapter = new CategoryPagerAdapter(this, colum);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                ((RadioButton) indicator.getChildAt(position)).setChecked(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initData() {
        requestData();
    }

    private void requestData() {
        loadingV.setVisibility(View.VISIBLE);

        // Categories are requested for the app's version code on an io thread and observed on the
        // main thread so the subscriber can change views.
        subscription = ServiceGenerator.createService(IThemeService.class)
                .getAllCategory("" + SystemUtils.getVersionCode(getApplicationContext()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<CategoryRes>() {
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
                    public void onNext(CategoryRes res) {
                        // Only result 1 counts as success; any other value shows the error view,
                        // as a failed request does.
                        if (res.getResult() == 1) {
                            updateUi(res.getClasslist());
                        } else {
                            onError(new Throwable("获取分类列表失败"));
                        }
                    }
                });
    }

    private void updateUi(List<Category> list) {
        List<List<Category>> pageList = new ArrayList<>();
        // Ceiling division: 9 categories with colum 4 give 9 / 4 + 1 = 3 pages, while 8 give
        // exactly 2.
        int pageCount;//获取多少页
        if (list.size() % colum == 0) {
            pageCount = list.size() / colum;
        } else {
            pageCount = list.size() / colum + 1;
        }
        for (int i = 0; i < pageCount; i++) {
            List<Category> datas = new ArrayList<>();
            // Page i takes items colum*i up to colum*i + colum - 1 and stops at the end of the
            // list, so 9 items with colum 4 fill pages of 4, 4 and 1.
            for (int j = 0; j < colum; j++) {
                if (colum * i + j < list.size()) {
                    datas.add(list.get(colum * i + j));
                }
            }
            pageList.add(datas);
        }
        // Indicators are built only for two or more pages; a single page shows none.
        if (pageCount > 1) {
            for (int i = 0; i < pageCount; i++) {
                RadioButton radioButton = new RadioButton(getApplicationContext());
                RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                int mid = getResources().getDimensionPixelSize(R.dimen.dp_10);
                layoutParams.setMargins(mid, 0, mid, 0);
                radioButton.setLayoutParams(layoutParams);
                radioButton.setButtonDrawable(R.drawable.xui_theme_page_indicator_style);
                indicator.addView(radioButton);
            }
            ((RadioButton) indicator.getChildAt(0)).setChecked(true);
            indicator.invalidate();
        }
        adapter.setData(pageList);
    }


    @Override
    public void onBtnResetClicked() {
        requestData();
    }


    public void onReturn(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(this, MainSelectActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unsubscribing drops any pending response so its callbacks do not touch views after
        // destroy.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        System.gc();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_retry) {
            // Hides the error view before re-requesting; requestData shows the loading view again.
            loadingErrorV.setVisibility(View.GONE);
            requestData();
        }
    }
}
