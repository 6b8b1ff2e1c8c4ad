/*
 * Lists themes stored on the device as preview thumbnails and frames the one whose wallpaper id
 * matches the theme applied when the adapter was created. That id is read once from the private
 * theme.xui file. Entries with wallpaper id 0 show a bundled thumbnail, and the others show their
 * cached preview image. setData replaces all items and clear empties the list.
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
import com.studio.xlauncher.R;
import com.studio.xlauncher.entity.LocalTheme;
import com.studio.xlauncher.wallpaper.ThemeConfigManager;

import java.util.ArrayList;
import java.util.List;

public class LocalThemeAdapter extends BaseAdapter {
    private Activity mContext;
    /**
     * Stays 0 when theme.xui yields no entity, in which case an entry with wallpaper id 0 is the
     * one framed as in use.
     */
    private int usingWallpapperId = 0;
    private List<LocalTheme> datas = new ArrayList<>();

    public LocalThemeAdapter(Activity context) {
        this.mContext = context;
        String themeEntityFile = context.getFileStreamPath("theme.xui").getAbsolutePath();
        LocalTheme themeEntity = ThemeConfigManager.getThemeEntity(mContext, themeEntityFile);
        if(themeEntity != null) {
            this.usingWallpapperId = themeEntity.getWallpaper_id();
        }
    }

    public int getCount() {
        return datas.size();
    }

    public LocalTheme getItem(int position) {
        return datas.get(position);
    }

    /**
     * Copies the items into the adapter's own list; a null argument throws from addAll.
     */
    public void setData(List<LocalTheme> data) {
        datas.clear();
        datas.addAll(data);
        notifyDataSetChanged();
    }

    public void clear() {
        datas.clear();
        notifyDataSetChanged();
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if(convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_localtheme_list, null);
            holder = new Holder();

            holder.thumbleV = (ImageView) convertView.findViewById(R.id.thumble);
            holder.statusV = (ImageView) convertView.findViewById(R.id.state);

            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        LocalTheme item = getItem(position);
        int r = mContext.getResources().getDimensionPixelSize(R.dimen.dp_15);
        // An entry with wallpaper id 0 loads the bundled thumb drawable instead of a file, rounded
        // but not resized.
        if(item.getWallpaper_id() == 0) {
            Glide.with(mContext)
                    .load(R.drawable.thumb)
                    .apply(new RequestOptions()
                            .optionalTransform(new RoundedCorners(r))
                            .placeholder(R.drawable.thumb_list_pic_small)
                            .error(R.drawable.thumb_list_pic_small))
                    .into(holder.thumbleV);
        } else {
            int w = mContext.getResources().getDimensionPixelSize(R.dimen.dp_226);
            int h = mContext.getResources().getDimensionPixelSize(R.dimen.dp_132);
            // Other entries load from their image cache path, decoded at dp_226 by dp_132 pixels;
            // a file that is missing or cannot be read shows the small placeholder through error.
            Glide.with(mContext)
                    .load(item.getImg_cache_path())
                    .apply(new RequestOptions()
                            .override(w, h)
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .optionalTransform(new RoundedCorners(r))
                            .placeholder(R.drawable.thumb_list_pic_small)
                            .error(R.drawable.thumb_list_pic_small))
                    .into(holder.thumbleV);
        }

        // Compares only against the id read at construction, so applying another theme does not
        // move the frame until a new adapter is made.
        if(item.getWallpaper_id() == usingWallpapperId) {
            holder.statusV.setImageResource(R.drawable.list_thumb_frame_using);
        } else {
            holder.statusV.setImageResource(R.drawable.list_thumb_frame);
        }

        return convertView;
    }

    class Holder {
        ImageView thumbleV;
        ImageView statusV;
        View deleteV;
    }

}
