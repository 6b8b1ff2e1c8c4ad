/*
 * Lists past theme albums. onCreate fetches them once through IThemeService on an io thread and
 * hands them to AlbumHistoryAdapter on the main thread, switching between a loading view and an
 * error view with a retry button. Picking a row and going back both start
 * NewAlbumThemeListActivity and close this screen.
 */
package com.studio.xlauncher.theme;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.studio.xlauncher.R;
import com.studio.xlauncher.base.BaseThemeActivity;
import com.studio.xlauncher.entity.Album;
import com.studio.xlauncher.retrofit.ServiceGenerator;
import com.studio.xlauncher.retrofit.entity.AlbumRes;
import com.studio.xlauncher.retrofit.service.IThemeService;
import com.studio.xlauncher.theme.adapter.AlbumHistoryAdapter;
import com.studio.xlauncher.utils.SystemUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 往期专题: the albums from the backend, newest first. Choosing one opens it in
 * NewAlbumThemeListActivity (extra "abid"); back reopens the album shown before.
 */
public class AlbumHistoryActivity extends BaseThemeActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    private static final String tag = "AlbumHistoryActivity";

    private ListView albumListV;
    private AlbumHistoryAdapter adapter;
    private View loadingV, loadingErrorV, retryV;
    /**
     * Held so onDestroy can stop a pending request from touching views after the screen is gone.
     */
    private Subscription subscription;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_history);
        initView();
        requestData();
    }

    private void initView() {
        loadingV = findViewById(R.id.loading);
        loadingErrorV = findViewById(R.id.loading_error);
        retryV = findViewById(R.id.btn_retry);
        retryV.setOnClickListener(this);
        albumListV = (ListView) findViewById(R.id.album_list);
        adapter = new AlbumHistoryAdapter(this);
        albumListV.setAdapter(adapter);
        albumListV.setOnItemClickListener(this);
    }

    private void requestData() {
        loadingV.setVisibility(View.VISIBLE);
        // The app's versionCode is sent as a decimal string; for example, 23 becomes "23".
        subscription = ServiceGenerator.createService(IThemeService.class)
                .getAllAlbum("" + SystemUtils.getVersionCode(getContext()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<AlbumRes>() {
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
                    public void onNext(AlbumRes res) {
                        // Result 1 means success; a null album list becomes an empty one, so the
                        // adapter always gets a list.
                        if (res.getResult() == 1) {
                            List<Album> albums = res.getAblist();
                            adapter.setData(albums == null ? new ArrayList<Album>() : albums);
                        } else {
                            // Any other result goes to the same error branch, which shows the
                            // retry view.
                            onError(new Throwable("获取往期专题失败"));
                        }
                    }
                });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, NewAlbumThemeListActivity.class);
        // The row position indexes the adapter's data directly, and finishing afterwards keeps
        // this screen off the back stack.
        intent.putExtra("abid", adapter.getItem(position).getAbid());
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_retry) {
            // Hides the error view before the new request shows the loading view again.
            loadingErrorV.setVisibility(View.GONE);
            requestData();
        }
    }

    public void onReturn(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed already finishes this activity; the album list is then started
        // without an "abid" extra.
        startActivity(new Intent(this, NewAlbumThemeListActivity.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unsubscribing drops the request's callbacks once the screen is destroyed.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        adapter.stop();
    }
}
