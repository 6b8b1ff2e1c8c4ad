/*
 * Shows the available screensavers in a staggered grid and lets the user apply one, preview it, or
 * crop a custom image for it through a bound launcher service. onCreate binds to LauncherService,
 * and the grid is built only when the connection arrives, so the adapter and wrapper exist only
 * after binding. The adapter tracks two indexes: curPosition, the applied screensaver read from
 * the service, and selectedPos, a tapped card that is not yet applied and shows the apply and
 * edit-or-preview buttons. Applying writes the id back to the service and then shows a one-time
 * tip dialog or returns to Launcher. Editing the custom entry runs a crop flow whose result
 * replaces the stored image paths.
 */
package com.studio.xlauncher.screensave;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.lwkandroid.imagepicker.ImagePicker;
import com.lwkandroid.imagepicker.data.ImageBean;
import com.lwkandroid.imagepicker.data.ImagePickType;
import com.lwkandroid.imagepicker.data.ImagePickerCropParams;
import com.lwkandroid.imagepicker.utils.GlideImagePickerDisplayer;
import com.studio.xlauncher.Constant;
import com.studio.xlauncher.ILauncherService;
import com.studio.xlauncher.Launcher;
import com.studio.xlauncher.LauncherService;
import com.studio.xlauncher.R;
import com.studio.xlauncher.base.BaseThemeActivity;
import com.studio.xlauncher.entity.Config;
import com.studio.xlauncher.entity.DreamBean;
import com.studio.xlauncher.theme.MainSelectActivity;
import com.studio.xlauncher.theme.UserActivationActivity;
import com.studio.xlauncher.utils.ActivationUtils;
import com.studio.xlauncher.utils.SPUtils;
import com.studio.xlauncher.utils.ScreenUtils;
import com.studio.xlauncher.view.headerandfooterrecyclerview.HeaderAndFooterWrapper;

import java.io.File;

public class ScreenSaveSelectActivity extends BaseThemeActivity {
    private static final String tag = "ScreenSaveSelect";

    private RecyclerView recyclerView;
    private RecyclerViewAdapter adapter;
    private HeaderAndFooterWrapper wrapper;

    /**
     * Stays null until onServiceConnected. Every adapter call checks it and falls back to a
     * default: an empty path, an empty key, or the default time.
     */
    private ILauncherService launcherService;
    private ServiceConnection connection;
    private SPUtils spUtils;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This preferences store holds only the screen_save_tip_displayed flag used by the apply
        // flow.
        spUtils = new SPUtils(getContext(), "xlancher_cache");
        setContentView(R.layout.activity_screensave_list);
        // The layout is inflated now, but the list stays empty until the service connects and
        // initView runs.
        bindService();
    }

    private void bindService() {
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // initView runs here rather than in onCreate so the applied screensaver id can be
                // read before the adapter is built. A reconnection builds a fresh adapter, which
                // resets selectedPos.
                launcherService = ILauncherService.Stub.asInterface(service);
                initView();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        };
        // BIND_AUTO_CREATE starts the service if it is not running. The binding is released in
        // onDestroy.
        bindService(new Intent(getApplicationContext(), LauncherService.class), connection, BIND_AUTO_CREATE);
    }

    private void initView() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        StaggeredGridLayoutManager layoutManager;
        // Long screens get three columns and others get two.
        if (ScreenUtils.isLongScreen(this)) {
            layoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        } else {
            layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        }
        recyclerView.setLayoutManager(layoutManager);

        adapter = new RecyclerViewAdapter(this);
        if (launcherService != null) {
            try {
                // The service stores a screensaver id, and DreamBean.getPosition turns it into a
                // list index. Without the service curPosition stays at its default 0, so the first
                // item shows as applied.
                int dreamId = launcherService.getStandbyScreenId();
                adapter.setCurPosition(DreamBean.getPosition(dreamId));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // The RecyclerView's adapter is the wrapper, not the inner adapter, so every refresh in
        // the adapter goes through wrapper.notifyDataSetChanged to keep the footer in step.
        wrapper = new HeaderAndFooterWrapper(adapter);
        View footer = LayoutInflater.from(getApplicationContext()).inflate(R.layout.screen_save_footer, null);
        wrapper.addFootView(footer);
        recyclerView.setAdapter(wrapper);
    }

    public void onReturn(View view) {
        // Goes through onBackPressed so the on-screen return button also reopens
        // MainSelectActivity.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back always leads to MainSelectActivity instead of whatever screen lay beneath.
        startActivity(new Intent(this, MainSelectActivity.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // connection is always set here, because bindService runs in onCreate.
        unbindService(connection);
    }

    class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.ItemViewHolder> {
        private Activity mContext;
        /**
         * curPosition is the index of the applied screensaver. selectedPos is the tapped card, and
         * -1 means none.
         */
        private int curPosition;
        private int selectedPos = -1;

        public RecyclerViewAdapter(Activity context) {
            mContext = context;
        }

        public void setCurPosition(int position) {
            curPosition = position;
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_screen_list, null);
            return new ItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, final int position) {
            // These dimension resources set the size Glide loads each thumbnail at.
            int width = getResources().getDimensionPixelSize(R.dimen.dp_400);
            int height = getResources().getDimensionPixelOffset(R.dimen.dp_220);
            String path = "";
            if (launcherService != null) {
                try {
                    // The path is fetched over IPC on each bind. If the service is missing or
                    // fails, it stays "", new File("") does not exist, and the bundled resource is
                    // shown.
                    path = launcherService.getScreenSaveImgPath();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            RequestBuilder requestBuilder = null;
            RequestManager requestManager = Glide.with(getContext());
            File file = new File(path);
            int dreamId = DreamBean.getId(position);
            // The custom entry shows the user's cropped image only when that file exists. Every
            // other case uses resIds at the same index as titles.
            if (dreamId == DreamBean.ID_CUSTOM_DREAM && file.exists()) {
                requestBuilder = requestManager.load(file);
            } else {
                requestBuilder = requestManager.load(DreamBean.resIds[position]);
            }
            // RoundedCorners takes a radius in pixels, here 15.
            requestBuilder.apply(new RequestOptions().override(width, height).optionalTransform(new RoundedCorners(15))).into(holder.screenImg);
            holder.screenTitle.setText(DreamBean.titles[position]);
            // A card has three states. Applied shows pic_selected, plus the edit button only for
            // the custom entry. Selected shows pic_selected_02 and the button row, with an edit or
            // preview icon. Otherwise the badge and buttons are hidden. Each branch sets every
            // view because holders are recycled.
            if (curPosition == position) {
                holder.selected.setImageResource(R.drawable.pic_selected);
                holder.customBtns.setVisibility(View.GONE);
                if (dreamId == DreamBean.ID_CUSTOM_DREAM) {
                    holder.edit.setVisibility(View.VISIBLE);
                } else {
                    holder.edit.setVisibility(View.GONE);
                }
            } else if (selectedPos == position) {
                holder.selected.setImageResource(R.drawable.pic_selected_02);
                holder.customBtns.setVisibility(View.VISIBLE);
                holder.edit.setVisibility(View.GONE);
                if (dreamId == DreamBean.ID_CUSTOM_DREAM) {
                    holder.editOrPreview.setImageResource(R.drawable.custom_thumb_btn_edit_default);
                } else {
                    holder.editOrPreview.setImageResource(R.drawable.btn_review_default);
                }
            } else {
                holder.selected.setImageBitmap(null);
                holder.customBtns.setVisibility(View.GONE);
                holder.edit.setVisibility(View.GONE);
            }
            // Only the custom entry shows the date view, whatever its selection state.
            if (dreamId == DreamBean.ID_CUSTOM_DREAM) {
                holder.date.setVisibility(View.VISIBLE);
            } else {
                holder.date.setVisibility(View.GONE);
            }

            // Tapping the applied card does nothing. Tapping any other card moves selectedPos
            // there and redraws, so the previously selected card loses its buttons.
            holder.screenImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (curPosition != position) {
                        selectedPos = position;
                        wrapper.notifyDataSetChanged();
                    }
                }
            });
            holder.edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editPic();
                }
            });
            holder.editOrPreview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The custom entry opens the crop editor. Others open PreviewActivity, which
                    // receives the id under the "dreamId" extra.
                    if (dreamId == DreamBean.ID_CUSTOM_DREAM) {
                        editPic();
                    } else {
                        //preview
                        Intent intent = new Intent(mContext, PreviewActivity.class);
                        intent.putExtra("dreamId", dreamId);
                        startActivity(intent);
                    }
                }
            });
            holder.applyV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // curPosition changes before the service call, so the grid shows the new
                    // choice even if the IPC fails. selectedPos is left as is, but the curPosition
                    // branch in onBindViewHolder takes precedence.
                    curPosition = position;
                    if (launcherService != null) {
                        try {
                            launcherService.setStandbyScreenId(DreamBean.getId(position));
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                    wrapper.notifyDataSetChanged();
                    // The flag defaults to false, so the first apply shows the tip dialog and
                    // stays on this screen. Later applies go straight to Launcher and finish this
                    // activity.
                    if (!spUtils.getBoolean("screen_save_tip_displayed", false)) {
                        showSelectDialog();
                    } else {
                        Intent intent = new Intent(mContext, Launcher.class);
                        mContext.startActivity(intent);
                        mContext.finish();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // resIds sets the count, and titles and DreamBean.getId are indexed by the same
            // position.
            return DreamBean.resIds.length;
        }

        private void editPic() {
            // With no service the key stays "", and checkActive decides from that key and the
            // activation file path.
            String activeKey = "";
            if (launcherService != null) {
                try {
                    activeKey = launcherService.getActiveKey();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            boolean isActive = ActivationUtils.checkActive(getContext(), activeKey,
                                                           Constant.ACTIVE_FILE_PATH,
                                                           launcherService);
            String path = "";
            if (launcherService != null) {
                try {
                    // The origin path is the uncropped source. It is passed to startCrop so the
                    // editor starts from it.
                    path = launcherService.getScreenSaveOriginImgPath();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            //获取屏幕宽高
            int[] widthAndHeight = ScreenUtils.getDrawingRect(ScreenSaveSelectActivity.this);
            // The picker is set up for one image with no camera, writes to Constant.IMG_DIR, and
            // uses crop parameters built from the screen's drawing rect. Its activation listener
            // sends the user to UserActivationActivity and closes this screen.
            ImagePicker.getInstance().isActive(isActive)
                       .needGuideLine(true).pickType(ImagePickType.SINGLE)
                       .maxNum(1)
                       .needCamera(false)
                       .cachePath(Constant.IMG_DIR)
                       .doCrop(new ImagePickerCropParams(
                               widthAndHeight[0], widthAndHeight[1], widthAndHeight[0],
                               widthAndHeight[1]))
                       .displayer(new GlideImagePickerDisplayer())
                       .setToActivelistener(new ImagePicker.ToActiveListener() {
                           @Override
                           public void toActive() {
                               Intent intent = new Intent(getContext(),
                                                          UserActivationActivity.class);
                               startActivity(intent);
                               finish();
                           }
                       })
                       .setOnResultListener(new ImagePicker.OnResultListener() {
                           @Override
                           public void onResult(ImageBean bean) {
                               onCropResult(bean);
                           }
                       }).startCrop(ScreenSaveSelectActivity.this, path);
        }

        private void onCropResult(ImageBean bean) {
            // A null bean leaves both stored paths and the list untouched.
            if (bean != null) {
                if (launcherService != null) {
                    try {
                        //删除旧图片
                        String imgPath = launcherService.getScreenSaveImgPath();
                        if (!TextUtils.isEmpty(imgPath)) {
                            File file = new File(imgPath);
                            if (file.exists()) {
                                file.delete();
                            }
                        }
                        launcherService.setScreenSaveImgPath(bean.getImagePath());
                        launcherService.setScreenSaveOriginImgPath(bean.getOriginPath());
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                // The redraw makes the custom card reload from the new cropped path.
                wrapper.notifyDataSetChanged();
            }
        }

        private void showSelectDialog() {
            final Dialog dialog = new Dialog(mContext);
            // ColorDrawable(0) is fully transparent, so only the layout's own background shows,
            // over a 0.9 dim.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCanceledOnTouchOutside(false);
            dialog.getWindow().setDimAmount(0.9f);
            dialog.setContentView(R.layout.dialog_screen_save_select);
            TextView tip = (TextView) dialog.findViewById(R.id.tip);
            // The default time is shown when the service is unavailable or the call fails.
            int time = Config.DEFAULT_SCREEN_SAVE_TIME;
            if (launcherService != null) {
                try {
                    time = launcherService.getScreenSaveTime();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            // The time is inserted into the screen_save_set_tips format string.
            tip.setText(String.format(getString(R.string.screen_save_set_tips), time));
            // The flag is set in both buttons, so the tip appears once. back_to_main also leaves
            // for Launcher, while i_know keeps the user on this list. Touching outside cannot
            // close the dialog, but the Back key still can, and that leaves the flag unset.
            dialog.findViewById(R.id.back_to_main).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(mContext, Launcher.class);
                    mContext.startActivity(intent);
                    mContext.finish();
                    spUtils.putBoolean("screen_save_tip_displayed", true);
                }
            });
            dialog.findViewById(R.id.i_know).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    spUtils.putBoolean("screen_save_tip_displayed", true);
                }
            });
            dialog.show();
        }

        /**
         * Views are looked up once per holder. The date view is an ImageView, not text.
         */
        class ItemViewHolder extends RecyclerView.ViewHolder {
            ImageView screenImg;
            ImageView selected;
            View customBtns;
            ImageView edit;
            ImageView editOrPreview;
            ImageView date;
            TextView screenTitle;
            View applyV;

            public ItemViewHolder(View itemView) {
                super(itemView);
                screenImg = (ImageView) itemView.findViewById(R.id.screen_img);
                selected = (ImageView) itemView.findViewById(R.id.selected);
                customBtns = itemView.findViewById(R.id.custom_btn);
                edit = (ImageView) itemView.findViewById(R.id.edit);
                editOrPreview = (ImageView) itemView.findViewById(R.id.edit_or_preview);
                date = (ImageView) itemView.findViewById(R.id.date_time);
                screenTitle = (TextView) itemView.findViewById(R.id.screen_save_title);
                applyV = itemView.findViewById(R.id.apply);
            }
        }
    }
}
