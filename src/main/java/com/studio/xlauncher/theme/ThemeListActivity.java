/*
 * Shows the themes of one category in a grid, loaded from a remote service by the "cfid" extra,
 * and opens a preview dialog for a tapped theme whose state button either downloads the theme file
 * or, once the download is complete, applies it through a bound launcher service. One download
 * listener, shared through a queue set, receives every task's events. Each callback compares the
 * task URL with the theme tagged on stateButton and posts its UI change to the main thread.
 * onCreate binds the service before building views and loading data. onDestroy undoes the load
 * subscription, the binding and all downloads.
 */
package com.studio.xlauncher.theme;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloadQueueSet;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.studio.xlauncher.Constant;
import com.studio.xlauncher.ILauncherService;
import com.studio.xlauncher.Launcher;
import com.studio.xlauncher.LauncherService;
import com.studio.xlauncher.R;
import com.studio.xlauncher.base.BaseThemeActivity;
import com.studio.xlauncher.dialog.ConfirmDialogFragment2;
import com.studio.xlauncher.entity.LocalTheme;
import com.studio.xlauncher.entity.Theme;
import com.studio.xlauncher.retrofit.ServiceGenerator;
import com.studio.xlauncher.retrofit.entity.CategoryInfoRes;
import com.studio.xlauncher.retrofit.service.IThemeService;
import com.studio.xlauncher.theme.adapter.ThemeAdapter;
import com.studio.xlauncher.theme.fragment.theme.NoContentFragment;
import com.studio.xlauncher.utils.ScreenUtils;
import com.studio.xlauncher.utils.StorageUtils;
import com.studio.xlauncher.utils.SystemUtils;
import com.studio.xlauncher.utils.ThemeUtils;
import com.studio.xlauncher.view.StateButton;
import com.studio.xlauncher.wallpaper.ThemeConfigManager;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ThemeListActivity extends BaseThemeActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    private TextView categoryTitle;

    private GridView gridView;
    private ThemeAdapter adapter;
    /**
     * Grid column count: 3 by default, raised to 5 on long screens in onCreate before initView
     * applies it to the grid.
     */
    private int colum = 3;

    private View retryV;
    private View loadingV;
    private View loadingErrorV;

    private ServiceConnection connection;
    /**
     * Stays null until onServiceConnected runs; onClick checks it, so applying a theme before the
     * bind finishes starts the launcher without calling setTheme.
     */
    private ILauncherService launcherService;

    /**
     * Single listener for every download task started from this screen; its callbacks arrive off
     * the main thread, hence the posts through handler.
     */
    private FileDownloadListener queueTarget;
    /**
     * Built around queueTarget in initView; each click on a state button adds one task and starts
     * it.
     */
    private FileDownloadQueueSet queueSet;
    /**
     * Created while the activity is constructed, so it posts to the main thread's looper.
     */
    private Handler handler = new Handler();
    // 加载列表的订阅事件
    private Subscription subscription;

    /**
     * State button of the latest preview dialog, tagged with its Theme; every listener callback
     * returns early while it is still null, that is, before any preview has been opened.
     */
    private StateButton stateButton;
    // 最后打开的预览对话框，应用主题关闭界面前将其关闭
    private Dialog previewDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_list);

        // Long screens get 5 columns instead of 3; this must run before initView calls
        // setNumColumns.
        if (ScreenUtils.isLongScreen(this)) {
            colum = 5;
        }
        // Binding starts first so the service has the most time to connect before a theme can be
        // applied.
        bindLauncherService();
        initView();
        initData();
    }


    /**
     * Binds LauncherService and keeps the connection in a field, which onDestroy needs in order to
     * unbind.
     */
    private void bindLauncherService() {
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // asInterface wraps the binder in the AIDL proxy used by setTheme.
                launcherService = ILauncherService.Stub.asInterface(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        };

        Intent intent = new Intent(getApplicationContext(), LauncherService.class);
        // BIND_AUTO_CREATE creates the service if it is not already running.
        bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the grid so each item is rebound when the user returns, since download or theme
        // state may have changed while away.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void initView() {
        retryV = findViewById(R.id.btn_retry);
        retryV.setOnClickListener(this);
        loadingV = findViewById(R.id.loading);
        loadingErrorV = findViewById(R.id.loading_error);

        categoryTitle = (TextView) findViewById(R.id.category_title);
        String cfname = getIntent().getStringExtra("cfname");
        // An empty or absent "cfname" leaves the layout's own title text in place.
        if (!TextUtils.isEmpty(cfname)) {
            categoryTitle.setText(cfname);
        }
        gridView = (GridView) findViewById(R.id.grideView);
        gridView.setNumColumns(colum);
        adapter = new ThemeAdapter(this);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);

        // 文件下载
        queueTarget = new FileDownloadListener() {

            @Override
            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                if (stateButton == null) {
                    return;
                }
                final Theme theme = (Theme) stateButton.getTag();
                // Only events for the theme shown in the current preview change its button; events
                // for other tasks are ignored here.
                if (theme.getXt_url().equals(task.getUrl())) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (theme.getXt_url().equals(task.getUrl())) {
                                stateButton.setStatus(FileDownloadStatus.pending);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            }

            @Override
            protected void connected(BaseDownloadTask task, String etag, boolean isContinue,
                                     int soFarBytes, int totalBytes) {
                if (stateButton == null) {
                    return;
                }
                final Theme theme = (Theme) stateButton.getTag();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The button only follows its own theme's URL, but the grid is refreshed
                        // for a connection on any task.
                        if (theme.getXt_url().equals(task.getUrl())) {
                            stateButton.setStatus(FileDownloadStatus.connected);
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            protected void progress(final BaseDownloadTask task, final int soFarBytes, final int totalBytes) {
                if (stateButton == null) {
                    return;
                }
                final Theme theme = (Theme) stateButton.getTag();
                // The button is kept with its theme: a preview opened before the post runs
                // replaces the field.
                final StateButton button = stateButton;
                if (theme.getXt_url().equals(task.getUrl())) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            button.setStatus(FileDownloadStatus.progress);
                            // The multiply is done in float, so large byte counts do not overflow
                            // an int: 256 of 1024 bytes gives 25600.0 / 1024 = 25.0, so 25.
                            button.setProgress((int) (soFarBytes * 100.0f / totalBytes));
                        }
                    });
                }
            }

            @Override
            protected void blockComplete(BaseDownloadTask task) {
                if (stateButton == null) {
                    return;
                }
                final Theme theme = (Theme) stateButton.getTag();
                if (theme.getXt_url().equals(task.getUrl())) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            stateButton.setStatus(FileDownloadStatus.blockComplete);
                        }
                    });
                }

            }

            @Override
            protected void retry(final BaseDownloadTask task, Throwable ex, int retryingTimes,
                                 int soFarBytes) {
                if (stateButton == null) {
                    return;
                }
                final Theme theme = (Theme) stateButton.getTag();
                if (theme.getXt_url().equals(task.getUrl())) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            stateButton.setStatus(FileDownloadStatus.retry);
                        }
                    });
                }
            }

            @Override
            protected void completed(BaseDownloadTask task) {
                if (stateButton == null) {
                    return;
                }
                // The final status is worked out on the callback thread from the saved file path
                // and URL, before posting; the grid refreshes for every completed task.
                int status = ThemeUtils.getThemeStatus(getContext(), task.getTargetFilePath(), task.getUrl());
                final Theme theme = (Theme) stateButton.getTag();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (theme.getXt_url().equals(task.getUrl())) {
                            stateButton.setStatus(status);
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                if (stateButton == null) {
                    return;
                }
                final Theme theme = (Theme) stateButton.getTag();
                if (theme.getXt_url().equals(task.getUrl())) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            stateButton.setStatus(FileDownloadStatus.paused);
                        }
                    });
                }
            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                if (stateButton == null) {
                    return;
                }
                final Theme theme = (Theme) stateButton.getTag();
                if (theme.getXt_url().equals(task.getUrl())) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            stateButton.setStatus(FileDownloadStatus.error);
                        }
                    });
                }
            }

            @Override
            protected void warn(BaseDownloadTask task) {
                if (stateButton == null) {
                    return;
                }
                final Theme theme = (Theme) stateButton.getTag();
                if (theme.getXt_url().equals(task.getUrl())) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            stateButton.setStatus(FileDownloadStatus.warn);
                        }
                    });
                }
            }
        };
        // Auto retry is set to 1, so a failing task is retried once, reported through retry(),
        // before error() is called.
        queueSet = new FileDownloadQueueSet(queueTarget);
        queueSet.setAutoRetryTimes(1);
    }

    private void initData() {
        loadingV.setVisibility(View.VISIBLE);
        // Falls back to -1 when the starting intent carries no "cfid".
        int cfid = getIntent().getIntExtra("cfid", -1);
        IThemeService service = ServiceGenerator.createService(IThemeService.class);
        // The version code is sent as a string. Work is done on the io scheduler and delivered on
        // the main thread, so the subscriber may touch views; the subscription is kept so
        // onDestroy can cancel it.
        subscription = service.getAllThemeOfCategory("" + SystemUtils.getVersionCode(getContext()), cfid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<CategoryInfoRes>() {
                    @Override
                    public void onCompleted() {
                        // Runs after a successful onNext; the list is already shown by then.
                        loadingV.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Throwable e) {
                        loadingV.setVisibility(View.GONE);
                        loadingErrorV.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onNext(CategoryInfoRes res) {
                        // A result of 1 means success; any other value is routed to onError so the
                        // error view appears, just as it does for a network failure.
                        if (res.getResult() == 1) {
                            List<Theme> themelist = res.getThemelist();
                            updateUi(themelist);
                        } else {
                            this.onError(new Throwable("获取主题列表失败"));
                        }
                    }
                });
    }

    private void updateUi(List<Theme> themelist) {
        adapter.setData(themelist);
        // An empty list adds a no-content fragment over the list area. commitAllowingStateLoss
        // does not throw if the state has already been saved.
        if (themelist.isEmpty()) {
            getSupportFragmentManager().beginTransaction().add(R.id.theme_list_content, NoContentFragment.newInstance()).commitAllowingStateLoss();
        }
    }

    /**
     * Swaps to the local themes screen and finishes this one, so Back does not return here.
     */
    public void onClickLocal(View v) {
        startActivity(new Intent(this, LocalThemeActivity.class));
        finish();
    }


    public void onReturn(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Each tap opens a new preview dialog, which replaces stateButton and previewDialog.
        showPreviewDialog(adapter.getItem(position));
    }

    /**
     * 显示主题预览对话框
     */
    private void showPreviewDialog(final Theme theme) {
        final Dialog dialog = new Dialog(this);
        // Kept so the apply path in onClick can dismiss this dialog before closing the activities.
        previewDialog = dialog;
        // Transparent window, no title, fullscreen and a 0.95 dim, so the preview sits on a nearly
        // black backdrop.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setDimAmount(0.95f);
        dialog.setContentView(R.layout.dialog_theme_preview);
        // Tapping anywhere on the root closes the preview, in addition to touches outside the
        // window.
        dialog.findViewById(R.id.dialog_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ((TextView) dialog.findViewById(R.id.theme_title)).setText(theme.getXt_name());
        ImageView image = (ImageView) dialog.findViewById(R.id.preview_img);

        // The image is scaled to the two dimension resources and center-cropped; the same
        // placeholder is shown while loading and on failure.
        int width = getResources().getDimensionPixelSize(R.dimen.dp_564);
        int height = getResources().getDimensionPixelSize(R.dimen.dp_329);
        Glide.with(getContext())
                .load(theme.getXt_preview())
                .apply(new RequestOptions()
                        .override(width, height)
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .placeholder(R.drawable.thumb_list_pic_big)
                        .error(R.drawable.thumb_list_pic_big)
                        .centerCrop()
                )
                .into(image);
        // From here on, download events are matched against this button, so an earlier preview's
        // button stops receiving updates.
        stateButton = (StateButton) dialog.findViewById(R.id.btn_state);
        int status = ThemeUtils.getThemeStatus(getContext(), theme);
        stateButton.setStatus(status);
        // The tag carries the theme to onClick and to the download listener, both of which read
        // its URL and file name.
        stateButton.setTag(theme);
        stateButton.setOnClickListener(this);
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_state) {
            StateButton button = (StateButton) v;
            Theme theme = (Theme) button.getTag();
            // The status is worked out again on each click rather than read from the button.
            int status = ThemeUtils.getThemeStatus(getContext(), theme);
            File file = new File(Constant.PLUGIN_DIR + theme.getXt_filename());
            // Both paths are made canonical first, so a file name that climbs out of the plugin
            // directory, such as one with "../", is refused and nothing happens.
            if (!isInsidePluginDir(file)) {
                return;
            }

            // A new download starts only when the file is missing and the theme is not in any
            // in-progress status, so repeated clicks during a download do not queue a second task.
            if (!file.exists() && !FileDownloadStatus.isIng(status)) {
                // 5242880 is 5 × 1024 × 1024. When the check fails, a dialog is shown and no task
                // is created.
                if (!StorageUtils.isSdSizeAvailable(getContext(), 5242880L)) {
                    ConfirmDialogFragment2.newInstance().setContent(getResources().getString(R.string.download_disk_full)).show(this.getSupportFragmentManager(), "");
                    return;
                }
                BaseDownloadTask task = FileDownloader.getImpl().create(theme.getXt_url()).setPath(file.getAbsolutePath());
                // The task joins the shared queue set and starts; its events reach queueTarget.
                queueSet.downloadTogether(task);
                queueSet.start();
            } else if (status == FileDownloadStatus.completed) {
                String path = file.getAbsolutePath();
                // Reads the theme description from the downloaded file at its absolute path.
                LocalTheme localTheme = ThemeConfigManager.getThemeEntity(getContext(), path);
                // A file that holds no readable theme_info is not applied.
                if (localTheme == null) {
                    return;
                }
                localTheme.setPlugin_path(path);
                //应用这个主题
                startActivity(new Intent(getContext(), Launcher.class));
                if (launcherService != null) {
                    try {
                        launcherService.setTheme(localTheme.getPlugin_path());
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                // The dialog is dismissed before the activities are destroyed, so its window does
                // not outlive its activity.
                previewDialog.dismiss();
                destroyAllActivities();

                // An analytics event records brand, models, name and wallpaper id, the id turned
                // into a string.
                HashMap map = new HashMap();
                map.put("theme_brand", localTheme.getTheme_brand());
                map.put("theme_model", localTheme.getTheme_models());
                map.put("theme_name", localTheme.getTheme_name());
                map.put("theme_id", "" + localTheme.getWallpaper_id());
                MobclickAgent.onEvent(getContext(), "theme", map);
            }
        } else if (v.getId() == R.id.btn_retry) {
            // Retry hides the error view and loads again; initData shows the loading view itself.
            loadingErrorV.setVisibility(View.GONE);
            initData();
        }
    }

    /**
     * Returns true only when the file's canonical path lies under the plugin directory's canonical
     * path plus a separator. For a base of /a/p, the path /a/p/t.zip passes, while /a/pp/t.zip
     * fails because of the added separator. Any IOException counts as outside.
     */
    private static boolean isInsidePluginDir(File file) {
        try {
            String base = new File(Constant.PLUGIN_DIR).getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    protected void onDestroy() {
        // Unsubscribing stops a late list response from touching destroyed views. pauseAll pauses
        // every FileDownloader task in the process, not only those started here.
        super.onDestroy();
        if (subscription != null) {
            subscription.unsubscribe();
        }
        unbindService(connection);
        FileDownloader.getImpl().pauseAll();
    }

}
