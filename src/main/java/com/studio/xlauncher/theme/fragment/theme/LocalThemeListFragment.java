/*
 * Grid of downloaded themes. Tapping a theme opens a confirm dialog in the child fragment manager,
 * and this fragment handles the dialog's apply and delete callbacks. Applying a theme with a new
 * wallpaper id stores that id, starts the Launcher activity, asks InitService to copy the theme
 * plugin, finishes the host activity and logs an analytics event. Deleting removes the file and
 * asks the host LocalThemeActivity to reload. The host fills the grid through
 * notifyDataSetChanged.
 */
package com.studio.xlauncher.theme.fragment.theme;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.studio.xlauncher.InitService;
import com.studio.xlauncher.Launcher;
import com.studio.xlauncher.R;
import com.studio.xlauncher.dialog.ConfirmDialogFragment;
import com.studio.xlauncher.entity.LocalTheme;
import com.studio.xlauncher.theme.LocalThemeActivity;
import com.studio.xlauncher.theme.adapter.LocalThemeAdapter;
import com.studio.xlauncher.utils.SPUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * 本地主题管理（已下载）
 */

public class LocalThemeListFragment extends Fragment implements ConfirmDialogFragment.OnConfirmLocalThemeListener, ConfirmDialogFragment.OnConfirmDeleteListner {
    private LocalThemeAdapter adapter;
    private GridView themeList;
    private SPUtils spUtils;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        spUtils = new SPUtils(getContext(), "xlancher_cache");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_local_theme_list, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        themeList = (GridView) view.findViewById(R.id.theme_list);
        adapter = new LocalThemeAdapter(getActivity());
        themeList.setAdapter(adapter);
        themeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The dialog receives the tapped LocalTheme. Showing it through the child fragment
                // manager makes this fragment its parent.
                ConfirmDialogFragment.newInstance(adapter.getItem(position)).show(getChildFragmentManager(), "local_theme");
            }
        });
    }

    /**
     * Replaces the adapter's data. initView must have run first, since calling this before
     * onCreateView would hit a null adapter.
     */
    public void notifyDataSetChanged(List<LocalTheme> localThemes){
        adapter.setData(localThemes);
    }

    @Override
    public void onConfirmBtnClicked(LocalTheme localTheme) {
        int lastWallpaperId = spUtils.getInt("wallpaper_id", 0);
        int newWallpaperId = localTheme.getWallpaper_id();
        // Choosing a theme whose wallpaper id equals the stored one does nothing at all, not even
        // the analytics event. The stored value defaults to 0 when no id has been saved.
        if(newWallpaperId != lastWallpaperId) {
            spUtils.putInt("wallpaper_id", newWallpaperId);
            if(TextUtils.isEmpty(localTheme.getPlugin_path())) {
                // A theme without a plugin path deletes the app-private theme.xui file before the
                // copy service is started.
                getContext().deleteFile("theme.xui");
            }
            // The launcher is started and the copy is requested before finish, so the host
            // activity closes only after both have been sent.
            startActivity(new Intent(getContext(), Launcher.class));
            Intent intent = new Intent(getContext(), InitService.class);
            intent.setAction("com.xui.launcher.SELECTED_THEME_COPY");
            intent.putExtra("filePath", localTheme.getPlugin_path());
            getContext().startService(intent);
            getActivity().finish();

            HashMap<String, String> params = new HashMap<>();
            params.put("theme_brand", localTheme.getTheme_brand());
            params.put("theme_model", localTheme.getTheme_models());
            params.put("theme_name", localTheme.getTheme_name());
            // The wallpaper id is appended to an empty string because the event parameters form a
            // String map.
            params.put("theme_id", localTheme.getWallpaper_id() + "");
            MobclickAgent.onEvent(getContext(), "theme", params);
        }
    }

    @Override
    public void onDeleteClicked(String path) {
        // A path that no longer exists is ignored, and no reload happens. The result of delete is
        // not checked, so a failed delete still triggers the reload.
        File theme = new File(path);
        if (theme.exists()) {
            theme.delete();
            // The activity rescans the card, so its lists and groups lose the theme too.
            ((LocalThemeActivity) getActivity()).loadLocalThemes();
        }
    }
}
