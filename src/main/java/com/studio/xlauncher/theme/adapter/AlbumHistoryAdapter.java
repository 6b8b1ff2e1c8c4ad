/*
 * Binds Album entries to rows that show a title, a subtitle and a cover image loaded with Volley.
 * setData replaces the whole list and refreshes the view. getView reuses rows through a Holder
 * kept in each view's tag. NetworkImageView fetches each cover through an ImageLoader backed by
 * this adapter's RequestQueue and the shared BitmapCache.
 */
package com.studio.xlauncher.theme.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.studio.xlauncher.R;
import com.studio.xlauncher.entity.Album;
import com.studio.xlauncher.utils.BitmapCache;

import java.util.ArrayList;
import java.util.List;

public class AlbumHistoryAdapter extends BaseAdapter {

    /**
     * setData copies the items in, so later changes to the caller's list reach the adapter only
     * through another setData.
     */
    private List<Album> datas = new ArrayList<>();
    private Activity mContext;
    private RequestQueue queue;
    private ImageLoader imageLoader;

    public AlbumHistoryAdapter(Activity mContext) {
        this.mContext = mContext;
        // Each adapter creates its own RequestQueue, stopped by stop() when its screen is
        // destroyed, while decoded bitmaps go to the shared BitmapCache instance.
        queue = Volley.newRequestQueue(mContext);
        imageLoader = new ImageLoader(queue, BitmapCache.getInstance());
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Album getItem(int position) {
        return datas.get(position);
    }

    public void setData(List<Album> data) {
        datas.clear();
        datas.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change meaning whenever setData replaces the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            // Inflating with a null parent drops the row root's layout params from the XML.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_project_history, null);
            holder = new Holder();
            holder.mainTitleV = (TextView) convertView.findViewById(R.id.main_title);
            holder.subTitleV = (TextView) convertView.findViewById(R.id.sub_title);
            holder.albumImage = (NetworkImageView) convertView.findViewById(R.id.album_img);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        Album project = getItem(position);
        holder.mainTitleV.setText(project.getTitle());
        holder.subTitleV.setText(project.getTitle_sub());
        // Placeholders and the URL are set on every bind, so a recycled row switches to this
        // album's cover and shows the default image until it loads or if loading fails.
        holder.albumImage.setDefaultImageResId(R.drawable.pic_topics_default01);
        holder.albumImage.setErrorImageResId(R.drawable.pic_topics_default01);
        holder.albumImage.setImageUrl(project.getCover(), imageLoader);
        return convertView;
    }

    /**
     * Stops the request queue's threads; the screen calls it in onDestroy.
     */
    public void stop() {
        queue.stop();
    }

    class Holder {
        TextView mainTitleV;
        TextView subTitleV;
        NetworkImageView albumImage;
    }
}
