/*
 * Shows online themes as preview tiles, each framed by its state: in use, downloading, downloaded
 * or neither. The id of the applied theme is read once from the private theme.xui file when the
 * adapter is built. Each bind passes that id with the item to ThemeUtils.getThemeStatus, and
 * setViewState turns the result into a frame drawable. This adapter registers no click listeners
 * and starts no downloads.
 */
package com.studio.xlauncher.theme.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.studio.xlauncher.R;
import com.studio.xlauncher.entity.LocalTheme;
import com.studio.xlauncher.entity.Theme;
import com.studio.xlauncher.theme.ThemeStatus;
import com.studio.xlauncher.utils.ThemeUtils;
import com.studio.xlauncher.wallpaper.ThemeConfigManager;

import java.util.ArrayList;
import java.util.List;

public class ThemeAdapter extends BaseAdapter {
    private Activity mContext;
    /**
     * Stays 0 when theme.xui yields no entity; only the constructor assigns it, so later theme
     * changes are not seen by this adapter.
     */
    private int curThemeId = 0;
    private List<Theme> datas = new ArrayList<>();

    public ThemeAdapter(Activity context) {
        this.mContext = context;
        String themeEntityFile = context.getFileStreamPath("theme.xui").getAbsolutePath();
        LocalTheme themeEntity = ThemeConfigManager.getThemeEntity(mContext.getApplicationContext(), themeEntityFile);
        if(themeEntity != null) {
            this.curThemeId = themeEntity.getWallpaper_id();
        }
    }

    public int getCount() {
        return datas.size();
    }

    public Theme getItem(int position) {
        return datas.get(position);
    }

    /**
     * Copies the items into the adapter's own list and redraws; a null argument throws from
     * addAll.
     */
    public void setData(List<Theme> data) {
        datas.clear();
        datas.addAll(data);
        notifyDataSetChanged();
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if(convertView == null) {
            // Views are looked up once per newly inflated tile and kept in a Holder on its tag for
            // reuse.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_theme_album, null);
            holder = new Holder();
            holder.thumbleV = (ImageView) convertView.findViewById(R.id.thumble);
            holder.stateV = (ImageView) convertView.findViewById(R.id.state);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        Theme item = getItem(position);
        // The preview is decoded at dp_226 by dp_132 pixels with dp_15 corners; optionalTransform
        // skips the rounding for image types that have no such transformation, instead of failing
        // the load.
        int w = mContext.getResources().getDimensionPixelSize(R.dimen.dp_226);
        int h = mContext.getResources().getDimensionPixelSize(R.dimen.dp_132);
        int corner = mContext.getResources().getDimensionPixelSize(R.dimen.dp_15);
        Glide.with(mContext)
                .load(item.getXt_preview())
                .apply(new RequestOptions()
                        .optionalTransform(new RoundedCorners(corner))
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .override(w, h)
                        .placeholder(R.drawable.thumb_list_pic_small)
                        .error(R.drawable.thumb_list_pic_small))
                .into(holder.thumbleV);
        // Status is looked up again on each bind instead of being stored per item, so a
        // notifyDataSetChanged after a download or theme change redraws the frames from current
        // state.
        int status = ThemeUtils.getThemeStatus(mContext, item, curThemeId);
        setViewState(holder.stateV, status);

        return convertView;
    }

    // -5: theme in use, -3: downloaded, 1..4 and 6: download in progress
    private void setViewState(ImageView stateV, int status) {
        // Paused, failed, invalid and retrying statuses share the plain frame, which is also used
        // for any value not listed.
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

    class Holder {
        ImageView thumbleV;
        ImageView stateV;
    }
}
