/*
 * Shows one theme album. It loads the album's title, subtitle, logo and theme list from the theme
 * service and puts the themes in a grid. Tapping a grid item opens a full-screen preview dialog
 * with a state button whose tag holds the previewed theme. Clicking that button either downloads
 * the theme's plugin file through a shared download queue or, once the file is complete, reads its
 * config, passes its path to the bound launcher service and returns to the launcher. Download
 * callbacks update only the button of the latest preview, and some of them also refresh the grid.
 * The album id comes from the intent or, if the intent has none, from the last id saved.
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
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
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
import com.studio.xlauncher.retrofit.entity.AlbumInfoRes;
import com.studio.xlauncher.retrofit.service.IThemeService;
import com.studio.xlauncher.theme.adapter.ThemeAdapter;
import com.studio.xlauncher.utils.BitmapCache;
import com.studio.xlauncher.utils.SPUtils;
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
import java.util.Map;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class NewAlbumThemeListActivity extends BaseThemeActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    private View loadingV;
    private NetworkImageView albumThumb;
    private GridView gridView;
    private TextView mainTitle, subTitle;
    private ThemeAdapter adapter;
    /**
     * Grid column count: 2 by default and raised to 3 on long screens in onCreate, which sets it
     * before initView passes it to the grid.
     */
    private int colum = 2;

    private SPUtils spUtils;


    private View retryV, loadingErrorV;

    /**
     * Album request, kept so onDestroy can unsubscribe and stop its callbacks from touching views
     * after the screen is gone.
     */
    private Subscription subscription;
    /**
     * Volley queue used only through imageLoader for the album logo; stopped in onDestroy.
     */
    private RequestQueue queue;
    private ImageLoader imageLoader;
    /**
     * Download queue shared by every download started from a preview; its single listener routes
     * each event to stateButton.
     */
    private FileDownloadQueueSet queueSet;
    /**
     * State button of the most recently opened preview. Each download callback reads the theme in
     * its tag and changes its status only when that theme's URL equals the task URL, so events
     * from other downloads leave it alone.
     */
    private StateButton stateButton;
    /**
     * The preview opened last; it is closed before the screen finishes on applying a theme.
     */
    private Dialog previewDialog;
    private ServiceConnection connection;
    /**
     * Stays null until the binding connects; onClick checks it before handing a theme to the
     * service.
     */
    private ILauncherService launcherService;
    /**
     * Created with the activity on its thread; download callbacks post through it so button and
     * grid changes run on the handler's thread whatever thread the callback comes from.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_album);
        if (ScreenUtils.isLongScreen(this)) {
            colum = 3;
        }
        // Created before initData, which reads and writes the saved album id through it.
        spUtils = new SPUtils(getContext(), "xlancher_cache");
        queue = Volley.newRequestQueue(getContext());
        // updateUi needs this loader for the album logo, so the queue and loader are made before
        // initData starts the request.
        imageLoader = new ImageLoader(queue, BitmapCache.getInstance());
        // Binding is asynchronous: launcherService is only set later in onServiceConnected.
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
        bindService(new Intent(getApplicationContext(), LauncherService.class), connection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the grid each time the screen returns; adapter is null only before initView has
        // run.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void initView() {
        retryV = findViewById(R.id.btn_retry);
        retryV.setOnClickListener(this);

        loadingV = findViewById(R.id.loading);
        loadingErrorV = findViewById(R.id.loading_error);

        albumThumb = (NetworkImageView) findViewById(R.id.album_thumble);
        gridView = (GridView) findViewById(R.id.gride);
        gridView.setNumColumns(colum);
        mainTitle = (TextView) findViewById(R.id.main_title);
        subTitle = (TextView) findViewById(R.id.sub_title);
        adapter = new ThemeAdapter(this);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);

        // Every callback follows one pattern: take the theme tagged on the current stateButton,
        // compare its URL with the task's, and post the status change to handler. Only pending,
        // connected and completed also refresh the grid.
        FileDownloadListener downloadListener = new FileDownloadListener() {
            @Override
            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                if (stateButton != null) {
                    final Theme theme = (Theme) stateButton.getTag();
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
            }

            @Override
            protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
                if (stateButton != null) {
                    final Theme theme = (Theme) stateButton.getTag();
                    // Unlike the other callbacks, the grid refresh here is posted whatever the
                    // URL; only the button change depends on the match.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (theme.getXt_url().equals(task.getUrl())) {
                                stateButton.setStatus(FileDownloadStatus.connected);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            }

            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                if (stateButton != null) {
                    Theme theme = (Theme) stateButton.getTag();
                    // The button is kept with its theme: a preview opened before the post runs
                    // replaces the field.
                    final StateButton button = stateButton;
                    if (theme.getXt_url().equals(task.getUrl())) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                button.setStatus(FileDownloadStatus.progress);
                                // Percent is computed in float, so soFarBytes * 100 cannot
                                // overflow an int: 30,000,000 of 120,000,000 bytes gives 25.
                                button.setProgress((int) (soFarBytes * 100f / totalBytes));
                            }
                        });
                    }
                }
            }

            @Override
            protected void blockComplete(BaseDownloadTask task) {
                if (stateButton != null) {
                    Theme theme = (Theme) stateButton.getTag();
                    if (theme.getXt_url().equals(task.getUrl())) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                stateButton.setStatus(FileDownloadStatus.blockComplete);
                            }
                        });
                    }
                }
            }

            @Override
            protected void retry(BaseDownloadTask task, Throwable ex, int retryingTimes, int soFarBytes) {
                if (stateButton != null) {
                    Theme theme = (Theme) stateButton.getTag();
                    if (theme.getXt_url().equals(task.getUrl())) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                stateButton.setStatus(FileDownloadStatus.retry);
                            }
                        });
                    }
                }
            }

            @Override
            protected void completed(final BaseDownloadTask task) {
                if (stateButton != null) {
                    // The final status is worked out from the file on disk and the URL instead of
                    // being fixed at completed, and it is computed before the post.
                    final int curStatus = ThemeUtils.getThemeStatus(getContext(), task.getTargetFilePath(), task.getUrl());
                    final Theme theme = (Theme) stateButton.getTag();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (theme.getXt_url().equals(task.getUrl())) {
                                stateButton.setStatus(curStatus);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            }

            @Override
            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                if (stateButton != null) {
                    Theme theme = (Theme) stateButton.getTag();
                    if (theme.getXt_url().equals(task.getUrl())) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                stateButton.setStatus(FileDownloadStatus.paused);
                            }
                        });
                    }
                }
            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                if (stateButton != null) {
                    Theme theme = (Theme) stateButton.getTag();
                    if (theme.getXt_url().equals(task.getUrl())) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                stateButton.setStatus(FileDownloadStatus.error);
                            }
                        });
                    }
                }
            }

            @Override
            protected void warn(BaseDownloadTask task) {
                if (stateButton != null) {
                    Theme theme = (Theme) stateButton.getTag();
                    if (theme.getXt_url().equals(task.getUrl())) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                stateButton.setStatus(FileDownloadStatus.warn);
                            }
                        });
                    }
                }
            }
        };
        // A failing task is retried automatically once, reported through retry, before error is
        // called.
        queueSet = new FileDownloadQueueSet(downloadListener);
        queueSet.setAutoRetryTimes(1);
    }

    private void initData() {
        // An id from the intent wins and is saved; without one, the last saved id is used, so the
        // screen reopens on the same album. If neither exists, -1 is sent to the service.
        int id = getIntent().getIntExtra("abid", -1);
        if (id == -1) {
            id = spUtils.getInt("abid", -1);
        } else {
            spUtils.putInt("abid", id);
        }
        loadingV.setVisibility(View.VISIBLE);

        // The service is queried with the app's version code and the album id on an io thread;
        // results are observed on the main thread so the subscriber can change views.
        subscription = ServiceGenerator.createService(IThemeService.class)
                .getAlbumInfo("" + SystemUtils.getVersionCode(getContext()), id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<AlbumInfoRes>() {
                    @Override
                    public void onCompleted() {
                        loadingV.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Throwable e) {
                        loadingV.setVisibility(View.GONE);
                        loadingErrorV.setVisibility(View.VISIBLE);
                        albumThumb.setImageResource(R.drawable.pic_topics_default01);
                    }

                    @Override
                    public void onNext(AlbumInfoRes res) {
                        // Only result 1 counts as success; any other value takes the same path as
                        // a failed request, showing the error view and the default logo.
                        if (res.getResult() == 1) {
                            updateUi(res);
                        } else {
                            onError(new Throwable("获取分类列表失败"));
                        }
                    }
                });
    }

    private void updateUi(AlbumInfoRes res) {
        mainTitle.setText(res.getTitle());
        subTitle.setText(res.getTitle_sub());

        // The default image shows while the logo loads, and the error image shows if loading
        // fails.
        albumThumb.setDefaultImageResId(R.drawable.pic_topics_default02);
        albumThumb.setErrorImageResId(R.drawable.pic_topics_default02);
        albumThumb.setImageUrl(res.getLogo(), imageLoader);

        List<Theme> themelist = res.getThemelist();

        adapter.setData(themelist);
    }


    public void onReturn(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // After the normal back handling, the theme selection screen is opened and this one
        // finished.
        super.onBackPressed();
        Intent intent = new Intent(this, MainSelectActivity.class);
        startActivity(intent);
        finish();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        showPreviewDialog(adapter.getItem(position));
    }

    private void showPreviewDialog(Theme theme) {
        final Dialog dialog = new Dialog(this);
        previewDialog = dialog;
        // A transparent background, no title, full-screen flags and a 0.95 dim leave only the
        // dialog layout over a nearly black screen; requestWindowFeature has to come before
        // setContentView, or Android rejects it.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                , WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setDimAmount(0.95f);
        dialog.setContentView(R.layout.dialog_theme_preview);
        // Tapping anywhere on the root closes the preview, in addition to touches outside it.
        dialog.findViewById(R.id.dialog_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView title = (TextView) dialog.findViewById(R.id.theme_title);
        title.setText(theme.getXt_name());
        ImageView previewImg = (ImageView) dialog.findViewById(R.id.preview_img);

        // The preview is decoded at the size of these two dimensions in ARGB_8888, and the disk
        // cache keeps that resized result.
        int width = getResources().getDimensionPixelSize(R.dimen.dp_564);
        int height = getResources().getDimensionPixelSize(R.dimen.dp_329);
        Glide.with(getContext())
                .asBitmap()
                .load(theme.getXt_preview())
                .apply(new RequestOptions()
                        .format(DecodeFormat.PREFER_ARGB_8888)
                        .override(width, height)
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .placeholder(R.drawable.thumb_list_pic_big)
                        .error(R.drawable.thumb_list_pic_big))
                .into(previewImg);
        // The field now points at this dialog's button, so the button of any earlier preview stops
        // receiving download updates; the tag set below carries the theme to onClick and to the
        // download listener.
        stateButton = (StateButton) dialog.findViewById(R.id.btn_state);

        int themeStatus = ThemeUtils.getThemeStatus(getContext(), theme);
        stateButton.setStatus(themeStatus);
        stateButton.setTag(theme);
        stateButton.setOnClickListener(this);
        dialog.show();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_state) {
            StateButton button = (StateButton) view;
            Theme theme = (Theme) button.getTag();
            // Status is read again at click time instead of taken from the button, because
            // downloads may have moved on since the preview opened.
            int status = ThemeUtils.getThemeStatus(getContext(), theme);
            File file = new File(Constant.PLUGIN_DIR + theme.getXt_filename());
            // The file name comes from the theme data; a name that resolves outside the plugin
            // directory is refused and the click does nothing.
            if (!isInPluginDir(file)) {
                return;
            }
            // A download starts only when the file is absent and no download for the theme is in
            // progress; any other status that is not completed does nothing here.
            if (!file.exists() && !FileDownloadStatus.isIng(status)) {
                // Requires 5 * 1024 * 1024 = 5,242,880 bytes free before downloading; otherwise a
                // notice dialog is shown.
                if (!StorageUtils.isSdSizeAvailable(getContext(), 5 * 1024 * 1024)) {
                    //空间不足，提示
                    ConfirmDialogFragment2.newInstance()
                            .setContent(getResources().getString(R.string.download_disk_full))
                            .show(getSupportFragmentManager(), "");
                } else {
                    BaseDownloadTask task = FileDownloader.getImpl().create(theme.getXt_url())
                            .setPath(file.getAbsolutePath());
                    // The task joins the shared queue, whose listener reports its progress to the
                    // preview's button.
                    queueSet.downloadTogether(task);
                    queueSet.start();
                }
            } else if (status == FileDownloadStatus.completed) {
                // The theme config is read from the downloaded plugin, and its path is set to this
                // file before it is handed to the service. A file without a readable config is not
                // applied.
                LocalTheme themeEntity = ThemeConfigManager.getThemeEntity(getContext(), file.getAbsolutePath());
                if (themeEntity == null) {
                    return;
                }
                themeEntity.setPlugin_path(file.getAbsolutePath());
                //直接跳回桌面
                startActivity(new Intent(getContext(), Launcher.class));
                try {
                    if (launcherService != null) {
                        launcherService.setTheme(themeEntity.getPlugin_path());
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                // previewDialog is the latest preview, which holds the clicked button, so it is
                // closed here before the screen finishes.
                previewDialog.dismiss();
                finish();
                // Analytics event with the applied theme's brand, model, name and wallpaper id; it
                // can still be sent after finish(), which only schedules the teardown.
                Map<String, String> map = new HashMap<String, String>();
                map.put("theme_brand", themeEntity.getTheme_brand());
                map.put("theme_model", themeEntity.getTheme_models());
                map.put("theme_name", themeEntity.getTheme_name());
                map.put("theme_id", "" + themeEntity.getWallpaper_id());
                MobclickAgent.onEvent(getContext(),"theme",map);

            }
        } else if (view.getId() == R.id.btn_retry) {
            // Retry hides the error view and repeats the whole load, including the album id
            // lookup.
            loadingErrorV.setVisibility(View.GONE);
            initData();
        }
    }


    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved first. The
     * separator is appended so that a target such as plugin2/a does not pass for the base plugin.
     * Any IOException counts as outside the directory.
     */
    private static boolean isInPluginDir(File file) {
        try {
            String base = new File(Constant.PLUGIN_DIR).getCanonicalPath();
            String target = file.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Opens the album history and finishes this screen.
     */
    public void onClickThemeProjectHistory(View view) {
        startActivity(new Intent(this, AlbumHistoryActivity.class));
        finish();
    }

    /**
     * Cancels the album request, stops the image queue and releases the service binding. pauseAll
     * pauses every FileDownloader task, not only this screen's.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (subscription != null) {
            subscription.unsubscribe();
        }
        queue.stop();
        unbindService(connection);
        FileDownloader.getImpl().pauseAll();
    }
}
