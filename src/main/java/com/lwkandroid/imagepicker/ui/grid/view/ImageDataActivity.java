package com.lwkandroid.imagepicker.ui.grid.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.lwkandroid.imagepicker.ImagePicker;
import com.lwkandroid.imagepicker.R;
import com.lwkandroid.imagepicker.base.activity.ImagePickerBaseActivity;
import com.lwkandroid.imagepicker.data.ImageBean;
import com.lwkandroid.imagepicker.data.ImagePickerCropParams;
import com.lwkandroid.imagepicker.ui.crop.ImageCropActivity;
import com.lwkandroid.imagepicker.ui.grid.adapter.ImageDataAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The picker grid. Cell 0 opens the storage list (DiskActivity, then ImageDirActivity); the next
 * cell is the picture last cropped, if it still exists, so it can be cropped again. A picture
 * chosen in ImageDirActivity comes back as the broadcast ACTION_IMAGE_DATA with "originPath";
 * it is then cropped (ImageCropActivity) and the result goes to ImagePicker's OnResultListener.
 * The options come from the ImagePicker instance, because DiskActivity restarts this screen with a
 * bare intent.
 */
public class ImageDataActivity extends ImagePickerBaseActivity implements IImageDataView,
        AdapterView.OnItemClickListener
{
    private static final String tag = "ImageDataActivity";

    public static final String ACTION_IMAGE_DATA = "com.studio.xlauncher.ACTION_IMAGE_DATA";
    public static final String EXTRA_ORIGIN_PATH = "originPath";
    private static final int REQUEST_CODE_CROP = 101;

    /**
     * DiskActivity's back starts this screen again while the first one still waits under the
     * folder screens; only the newest one may stay, or one picture would be cropped twice.
     */
    private static ImageDataActivity sCurrent;

    private GridView mGridView;
    private ImageDataAdapter mAdapter;
    private ImageDataReceiver mReceiver;

    @Override
    protected void beforSetContentView(Bundle savedInstanceState)
    {
        super.beforSetContentView(savedInstanceState);
        if (sCurrent != null && sCurrent != this)
        {
            sCurrent.finish();
        }
        sCurrent = this;
        mReceiver = new ImageDataReceiver();
        registerReceiver(mReceiver, new IntentFilter(ACTION_IMAGE_DATA));
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        unregisterReceiver(mReceiver);
        if (sCurrent == this)
        {
            sCurrent = null;
        }
    }

    @Override
    protected int getContentViewResId()
    {
        return R.layout.activity_image_data;
    }

    @Override
    protected void initUI(View rootView)
    {
        mGridView = (GridView) rootView.findViewById(R.id.image_data_grid);
        mAdapter = new ImageDataAdapter(this, this);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(this);
        addClick(R.id.back);
    }

    @Override
    protected void initData()
    {
        List<String> paths = new ArrayList<>();
        String originPath = ImagePicker.getInstance().getOriginPath();
        if (!TextUtils.isEmpty(originPath) && new File(originPath).isFile())
        {
            paths.add(originPath);
        }
        mAdapter.setData(paths);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onClick(View v, int resId)
    {
        if (resId == R.id.back)
        {
            finish();
        }
    }

    @Override
    protected void onTouch(View v, int resId, MotionEvent event)
    {

    }

    @Override
    public void startDirSelect()
    {
        startActivity(new Intent(this, DiskActivity.class));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        Object item = parent.getItemAtPosition(position);
        if (item instanceof String)
        {
            onImageChosen((String) item);
        }
    }

    /**
     * Crops the chosen picture when crop parameters were given, else returns it as it is.
     */
    private void onImageChosen(String originPath)
    {
        Log.i(tag, "选中图片: " + originPath);
        ImagePickerCropParams cropParams = ImagePicker.getInstance().getOptions().getCropParams();
        if (cropParams == null)
        {
            ImagePicker.getInstance().onResult(new ImageBean(originPath, originPath));
            finish();
            return;
        }
        Intent intent = new Intent(this, ImageCropActivity.class);
        intent.putExtra(ImageCropActivity.EXTRA_ORIGIN_PATH, originPath);
        startActivityForResult(intent, REQUEST_CODE_CROP);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_CROP && resultCode == RESULT_OK && data != null)
        {
            ImageBean bean = new ImageBean(data.getStringExtra(ImageCropActivity.EXTRA_IMAGE_PATH),
                    data.getStringExtra(ImageCropActivity.EXTRA_ORIGIN_PATH));
            ImagePicker.getInstance().onResult(bean);
            finish();
        }
    }

    /**
     * Receives the picture chosen in ImageDirActivity.
     */
    class ImageDataReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String originPath = intent.getStringExtra(EXTRA_ORIGIN_PATH);
            if (!TextUtils.isEmpty(originPath) && new File(originPath).isFile())
            {
                onImageChosen(originPath);
            }
        }
    }
}
