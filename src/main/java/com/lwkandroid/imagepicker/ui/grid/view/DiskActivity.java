/*
 * Lists each storage that StorageUtils reports as a grid cell, and reloads the whole list when a
 * USB device is attached or detached or when media is mounted, unmounted or ejected. initUI
 * creates the adapter and initData fills it, so initData must not run before initUI, including
 * from the receiver registered in onCreate. Tapping a cell opens ImageDirActivity with the chosen
 * StorageInfo. The back button and the back key both return to ImageDataActivity, and each of
 * these exits finishes this activity.
 */
package com.lwkandroid.imagepicker.ui.grid.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lwkandroid.imagepicker.R;
import com.lwkandroid.imagepicker.base.activity.ImagePickerBaseActivity;
import com.lwkandroid.imagepicker.data.StorageInfo;
import com.lwkandroid.imagepicker.utils.StorageUtils;

import java.util.ArrayList;
import java.util.List;

public class DiskActivity extends ImagePickerBaseActivity implements AdapterView.OnItemClickListener{
	
	private GridView disks;
	private DiskAdapter adapter;
	/**
	 * Registered under two filters but unregistered once in onDestroy; a single unregister removes
	 * every registration of the same receiver object.
	 */
	private UsbReceiver usbReceiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		registerReceiver();
	}
	
	/**
	 * Not an override: it has no parameters and calls the framework's two-argument
	 * registerReceiver once for each filter.
	 */
	private void registerReceiver(){
		usbReceiver = new UsbReceiver();
		// USB attach and detach intents carry no data, so they need a filter without a data
		// scheme.
		IntentFilter filter = new IntentFilter();
		filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
		filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
		registerReceiver(usbReceiver, filter);
		filter = new IntentFilter();
		filter.addAction(Intent.ACTION_MEDIA_CHECKING);
		filter.addAction(Intent.ACTION_MEDIA_EJECT);
		filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		// Media broadcasts carry a file: data URI; without this scheme the media actions would not
		// match the filter. The data-less USB broadcasts have their own filter above.
		filter.addDataScheme("file");
		registerReceiver(usbReceiver, filter);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(usbReceiver);
	}

	@Override
	protected int getContentViewResId() {
		return R.layout.activity_image_disk;
	}
	

	@Override
	protected void initUI(View rootView) {
		disks = (GridView) rootView.findViewById(R.id.disks);
		adapter = new DiskAdapter();
		disks.setAdapter(adapter);
		disks.setOnItemClickListener(this);
		
		addClick(R.id.back);
	}

	@Override
	protected void initData() {
		// Each refresh reads the complete current storage list rather than adding or removing
		// single entries.
		List<StorageInfo> allStorages = StorageUtils.getAllStorages(getApplicationContext());
		adapter.setData(allStorages);
		// setData only swaps the list contents, so without this call the grid would keep drawing
		// the old rows.
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onClick(View v, int id) {
		if (id == R.id.back) {
			// The previous screen is started fresh rather than simply returned to, and this
			// activity is then closed.
			startActivity(new Intent(this, ImageDataActivity.class));
			finish();
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		startActivity(new Intent(this, ImageDataActivity.class));
		finish();
	}

	@Override
	protected void onTouch(View v, int id, MotionEvent event) {
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// putExtra compiles only because StorageInfo is Serializable or Parcelable, and the
		// reading screen must use the same key "storageinfo".
		StorageInfo item = adapter.getItem(position);
		Intent intent = new Intent(this, ImageDirActivity.class);
		intent.putExtra("storageinfo", item);
		startActivity(intent);
		finish();
	}
	
	/**
	 * A non-static inner class, so it can call initData on this activity. Because it is registered
	 * without a handler, onReceive runs on the main thread, which lets it change the adapter
	 * directly.
	 */
	class UsbReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.i("peak", "action="+action);
			if(action.equals(UsbManager.ACTION_USB_DEVICE_DETACHED)){
				// A detach refreshes the list only when the intent carries the device extra;
				// attach follows the same rule below.
				UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
				if(usbDevice!=null){
					//USB拔出
					initData();
				}
			}else if(action.equals(UsbManager.ACTION_USB_DEVICE_ATTACHED)){
				UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
				if(usbDevice!=null){
					//USB插入
					initData();
				}
			}else if(action.equals(Intent.ACTION_MEDIA_MOUNTED)){
				String path = intent.getDataString();
				initData();
			}else if(action.equals(Intent.ACTION_MEDIA_UNMOUNTED)){
				String path = intent.getDataString();
				initData();
			}else if(action.equals(Intent.ACTION_MEDIA_EJECT)){
				String path = intent.getDataString();
				initData();
			}else if(action.equals(Intent.ACTION_MEDIA_CHECKING)){
				
			}
			
		}
		
	}
	
	class DiskAdapter extends BaseAdapter{
		
		/**
		 * Owned by the adapter; setData copies the elements in, so later changes to the caller's
		 * list are not seen, and a null list throws at addAll.
		 */
		private List<StorageInfo> disks = new ArrayList<StorageInfo>();
		
		public void setData(List<StorageInfo> mounts){
			disks.clear();
			disks.addAll(mounts);
		}

		@Override
		public int getCount() {
			return disks.size();
		}

		@Override
		public StorageInfo getItem(int position) {
			return disks.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// View-holder pattern: a cell's views are looked up once when it is inflated, then
			// reused from its tag when the cell is recycled.
			Holder holder = null;
			if(convertView==null){
				// With a null parent, the item root's layout parameters are not applied.
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.layout_image_disk_item, null);
				holder = new Holder();
				holder.diskImg = (ImageView) convertView.findViewById(R.id.disk_img);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.path = (TextView) convertView.findViewById(R.id.path);
				convertView.setTag(holder);
			}else{
				holder= (Holder) convertView.getTag();
			}
			StorageInfo storageInfo = getItem(position);
			holder.name.setText(storageInfo.getName());
			// Type 0 shows the root path with the local-disk icon, and type 1 shows the USB device
			// name with the USB icon; any other type sets only the name.
			if(storageInfo.getType()==0){
				holder.path.setText(storageInfo.getRootPath());
				holder.diskImg.setImageResource(R.drawable.btn_local_disk_bg_selector);
			}else if(storageInfo.getType()==1){
				// For type 1, getUsbDevice must be non-null or this line throws.
				holder.path.setText(storageInfo.getUsbDevice().getDeviceName());
				holder.diskImg.setImageResource(R.drawable.btn_usb_disk_bg_selector);
			}
			return convertView;
		}

		class Holder{
			TextView name;
			TextView path;
			ImageView diskImg;
		}
		
	}

	

}
