/*
 * Shows online themes as rows, each with a rounded preview, a name and a state button, and
 * downloads or applies a theme when that button is tapped. The constructor reads the id of the
 * applied theme once from the private theme.xui file. Both getView and onClick pass that id with
 * the item to ThemeUtils.getThemeStatus to choose the row's frame and the button's state. A tap on
 * a theme whose file is absent starts a FileDownloader task, whose callbacks post button and list
 * updates through one Handler. A tap on a downloaded theme parses its file and hands the result to
 * the OnSetThemeListener given to setListener.
 */
package com.studio.xlauncher.theme.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloadQueueSet;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.studio.xlauncher.Constant;
import com.studio.xlauncher.R;
import com.studio.xlauncher.dialog.ConfirmDialogFragment2;
import com.studio.xlauncher.entity.LocalTheme;
import com.studio.xlauncher.entity.Theme;
import com.studio.xlauncher.theme.ThemeStatus;
import com.studio.xlauncher.utils.StorageUtils;
import com.studio.xlauncher.utils.ThemeUtils;
import com.studio.xlauncher.view.StateButton2;
import com.studio.xlauncher.wallpaper.ThemeConfigManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * One instance of this adapter is the click listener for every row's state button; the clicked
 * button's tag carries the Theme it shows at that moment.
 */
public class CarThemeAdapter extends BaseAdapter implements View.OnClickListener {
    private FragmentActivity mContext;
    /**
     * Wallpaper id of the theme read from theme.xui at construction; it stays 0 when
     * getThemeEntity returns null, and nothing assigns it later, so a theme applied afterwards is
     * not reflected until a new adapter is built.
     */
    private int curThemeId = 0;
    private List<Theme> datas = new ArrayList<>();
    /**
     * Built with the no-argument constructor, so it posts to the Looper of the thread that created
     * the adapter; the download callbacks use it to change views there.
     */
    private Handler handler = new Handler();
    private FileDownloadQueueSet queueSet;
    private OnSetThemeListener listener;

    public CarThemeAdapter(FragmentActivity context) {
        this.mContext = context;
        // getFileStreamPath resolves theme.xui inside the app's private files directory, whether
        // or not the file exists yet.
        String themeEntityFile = context.getFileStreamPath("theme.xui").getAbsolutePath();
        LocalTheme themeEntity = ThemeConfigManager.getThemeEntity(mContext.getApplicationContext(), themeEntityFile);
        if(themeEntity != null) {
            this.curThemeId = themeEntity.getWallpaper_id();
        }
    }

    public void setListener(OnSetThemeListener listener) {
        this.listener = listener;
    }

    public int getCount() {
        return datas.size();
    }

    /**
     * Indexes the adapter's own copy of the data; a position outside 0..getCount()-1 throws
     * IndexOutOfBoundsException.
     */
    public Theme getItem(int position) {
        return datas.get(position);
    }

    /**
     * Copies the items into the adapter's own list instead of keeping the caller's, so later
     * changes to that list show only after another setData; a null argument throws from addAll.
     */
    public void setData(List<Theme> data) {
        datas.clear();
        datas.addAll(data);
        notifyDataSetChanged();
    }

    public void clearData() {
        datas.clear();
        notifyDataSetChanged();
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if(convertView == null) {
            // Views are looked up once per newly inflated row and kept in a Holder stored as the
            // row's tag; recycled rows reuse that Holder instead of calling findViewById again.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_model_theme_list, null);
            holder = new Holder();
            holder.thumbleV = (ImageView) convertView.findViewById(R.id.thumb);
            holder.stateV = (ImageView) convertView.findViewById(R.id.state);
            holder.themeNameV = (TextView) convertView.findViewById(R.id.theme_name);
            holder.btnStateV = (StateButton2) convertView.findViewById(R.id.btn_state);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        Theme item = getItem(position);

        // Sizes come from dimension resources in pixels, and the preview is requested at w by h,
        // so Glide decodes and caches it at that size rather than at the full image size.
        int w = mContext.getResources().getDimensionPixelSize(R.dimen.dp_226);
        int h = mContext.getResources().getDimensionPixelSize(R.dimen.dp_132);
        int corner = mContext.getResources().getDimensionPixelSize(R.dimen.dp_15);
        Glide.with(mContext)
                .load(item.getXt_preview())
                .apply(new RequestOptions()
                        .optionalTransform(new RoundedCorners(corner))
                        .override(w, h)
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .placeholder(R.drawable.thumb_list_pic_small)
                        .error(R.drawable.thumb_list_pic_small))
                .into(holder.thumbleV);
        // One status value drives both the frame over the preview and the button, so the two match
        // for each bound row.
        int status = ThemeUtils.getThemeStatus(mContext, item, curThemeId);
        setViewState(holder.stateV, status);
        holder.themeNameV.setText(item.getXt_name());
        holder.btnStateV.setStatus(status);
        // The tag is reset on every bind, so onClick and the download callbacks read the theme a
        // recycled button shows now, not the one it showed when the download began.
        holder.btnStateV.setTag(item);
        holder.btnStateV.setOnClickListener(this);
        return convertView;
    }

    // -5: theme in use, -3: downloaded, 1..4 and 6: download in progress
    private void setViewState(ImageView stateV, int status) {
        // Paused, failed, invalid and retrying downloads get the same plain frame as a theme never
        // downloaded, and any status not listed falls back to it as well.
        switch (status) {
            case ThemeStatus.STATUS_USING:
                stateV.setImageResource(R.drawable.list_thumb_frame_using);
                break;
            case FileDownloadStatus.paused:
            case FileDownloadStatus.error:
            case FileDownloadStatus.INVALID_STATUS:
            case FileDownloadStatus.retry:
                stateV.setImageResource(R.drawable.list_thumb_frame);
                break;
            case FileDownloadStatus.pending:
            case FileDownloadStatus.connected:
            case FileDownloadStatus.progress:
            case FileDownloadStatus.blockComplete:
            case FileDownloadStatus.started:
                stateV.setImageResource(R.drawable.list_thumb_frame_downloading);
                break;
            case FileDownloadStatus.completed:
                stateV.setImageResource(R.drawable.list_thumb_frame_downloaded);
                break;
            default:
                stateV.setImageResource(R.drawable.list_thumb_frame);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        final StateButton2 stateButton = (StateButton2) v;
        final Theme theme = (Theme) v.getTag();
        final Context appContext = mContext.getApplicationContext();
        // The target path is the plugin directory joined with the server's file name; isInsideDir
        // then resolves it, so a name such as ../x that lands outside that directory ends the tap
        // at once.
        final File pluginFile = new File(Constant.PLUGIN_DIR + theme.getXt_filename());
        if (!isInsideDir(new File(Constant.PLUGIN_DIR), pluginFile)) {
            return;
        }
        // Status is read again at tap time instead of reusing the one from the last bind, so a
        // download that finished since then is seen.
        final int status = ThemeUtils.getThemeStatus(appContext, theme, curThemeId);
        // A download starts only when no file is there and none for this theme is in progress, so
        // taps during a running download start nothing new.
        if(!pluginFile.exists() && !FileDownloadStatus.isIng(status)) {
            // 5 * 1024 * 1024 = 5,242,880 bytes, so 5 MB of free storage is needed before a
            // download starts; with less, a dialog shows the disk-full text and nothing is
            // downloaded.
            if(!StorageUtils.isSdSizeAvailable(mContext, 5*1024*1024L)){
                ConfirmDialogFragment2.newInstance()
                        .setContent(mContext.getResources().getString(R.string.download_disk_full))
                        .show(mContext.getSupportFragmentManager(), "");
                return;
            }
            // The task writes straight to the path checked above. Each callback below compares the
            // URL of the button's current theme with the task's URL, because the list may have
            // rebound the button to another theme by the time the callback arrives.
            FileDownloader.getImpl().create(theme.getXt_url())
                    .setPath(pluginFile.getAbsolutePath())
                    .setListener(new FileDownloadListener() {
                        @Override
                        protected void pending(final BaseDownloadTask task, int soFarBytes, int totalBytes) {
                            if (stateButton != null) {
                                final Theme theme = (Theme) stateButton.getTag();
                                if (theme.getXt_url().equals(task.getUrl())) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (theme.getXt_url().equals(task.getUrl())) {
                                                stateButton.setStatus(FileDownloadStatus.pending);
                                            }
                                            notifyDataSetChanged();
                                        }
                                    });
                                }
                            }
                        }

                        @Override
                        protected void connected(final BaseDownloadTask task, String etag, boolean isContinue, final int soFarBytes, final int totalBytes) {
                            if (stateButton != null) {
                                final Theme theme = (Theme) stateButton.getTag();
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (theme.getXt_url().equals(task.getUrl())) {
                                            stateButton.setStatus(FileDownloadStatus.connected);
                                        }
                                        notifyDataSetChanged();
                                    }
                                });
                            }
                        }

                        @Override
                        protected void progress(BaseDownloadTask task, final int soFarBytes, final int totalBytes) {
                            if (stateButton != null) {
                                final Theme theme = (Theme) stateButton.getTag();
                                if (theme.getXt_url().equals(task.getUrl())) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            stateButton.setStatus(FileDownloadStatus.progress);
                                            stateButton.setProgress((int) (soFarBytes * 100.0f / totalBytes));
                                        }
                                    });
                                }
                            }
                        }

                        @Override
                        protected void blockComplete(BaseDownloadTask task) {
                            if (stateButton != null) {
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
                        }

                        @Override
                        protected void retry(BaseDownloadTask task, Throwable ex, int retryingTimes, int soFarBytes) {
                            if (stateButton != null) {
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
                        }

                        @Override
                        protected void completed(final BaseDownloadTask task) {
                            if (stateButton != null) {
                                // The final status comes from the downloaded file and the URL,
                                // computed on the callback's thread before posting; the list
                                // refresh that follows lets getView recompute each frame.
                                final int statusByFile = ThemeUtils.getThemeStatus(mContext, task.getTargetFilePath(), task.getUrl());
                                final Theme theme = (Theme) stateButton.getTag();
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (theme.getXt_url().equals(task.getUrl())) {
                                            stateButton.setStatus(statusByFile);
                                        }
                                        notifyDataSetChanged();
                                    }
                                });
                            }
                        }

                        @Override
                        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                            if (stateButton != null) {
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
                        }

                        @Override
                        protected void error(BaseDownloadTask task, Throwable e) {
                            if (stateButton != null) {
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
                        }

                        @Override
                        protected void warn(BaseDownloadTask task) {
                            if (stateButton != null) {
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
                        }
                    })
                    .start();
        } else if(status == FileDownloadStatus.completed) {
            String pluginPath = pluginFile.getAbsolutePath();
            LocalTheme localTheme = ThemeConfigManager.getThemeEntity(appContext, pluginPath);
            // A file that holds no readable theme_info is not applied.
            if (localTheme == null) {
                return;
            }
            // The file's absolute path is set on the parsed entity, so the listener receives both
            // the theme info and the file it came from.
            localTheme.setPlugin_path(pluginPath);
            // With no listener set, a downloaded theme is parsed on tap and then dropped.
            if (listener != null) {
                listener.onSetTheme(localTheme);
            }
        }
    }

    /**
     * Resolves both paths canonically, following .. segments and symbolic links, and requires the
     * target to begin with the directory plus a separator. For a directory /a/plugins the prefix
     * is /a/plugins/, so /a/plugins/t passes, while /a/plugins2/t and the directory itself do not.
     * An IOException while resolving counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String target = file.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Row views cached on each row's tag by getView.
     */
    class Holder {
        ImageView thumbleV;
        ImageView stateV;
        TextView themeNameV;
        StateButton2 btnStateV;
    }

    /**
     * Called from onClick, on the thread that runs it, with a theme parsed from a downloaded file
     * whose plugin path has been set.
     */
    public interface OnSetThemeListener {
        void onSetTheme(LocalTheme localTheme);
    }

}
