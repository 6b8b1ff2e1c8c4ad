/*
 * Settings screen for three launcher options: a screen-save timeout chosen from a fixed list, a
 * dashboard speed offset set with a seek bar, and making this launcher the default home. The
 * chosen timeout list position is stored in the "xlancher_cache" preferences, and the matching
 * seconds value is pushed to the launcher service. The speed offset is read from and written to
 * the service only, so it is never kept locally. The service must be passed in through
 * setLauncherService before onViewCreated for the seek bar to start at the service's value, and a
 * null service turns every remote call into a no-op. Three help buttons fill one shared
 * description panel, and tapping that panel hides it.
 */
package com.studio.xlauncher.theme.fragment.settings;

import android.os.Bundle;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.studio.xlauncher.ILauncherService;
import com.studio.xlauncher.R;
import com.studio.xlauncher.theme.adapter.TimeSettingAdapter;
import com.studio.xlauncher.utils.SPUtils;
import com.studio.xlauncher.utils.SetDefaultUtils;

/**
 * 其他设置
 */

public class NormalSettingFragment extends Fragment implements View.OnClickListener{

	/**
	 * The stored reference is used by setView and by the list and seek bar listeners. Calling this
	 * after the view exists does not refresh the seek bar, because setView runs only once, from
	 * onViewCreated.
	 */
	public void setLauncherService(ILauncherService launcherService) {
		this.launcherService = launcherService;
	}

	private ILauncherService launcherService;
	private View screenSave;
	private TextView screenSaveTime;
	private View screenSaveDialog;
	private ListView screenSaveListView;
	private TimeSettingAdapter screenSaveTimeAdapter;
	/**
	 * Timeout choices, indexed by the stored list position. The -1 entry is shown as the fixed
	 * never label instead of a seconds count. The saved position must stay within 0..5, or the
	 * array lookups below throw.
	 */
	private static final int[] screenSaveTimesInt = {15, 30, 60, 90, 120, -1};
	private SPUtils spUtils;

	/**
	 * Seek bar progress that means no offset. The label shows progress minus this value as a
	 * signed percentage.
	 */
	private static final int SPEED_OFFSET = 70;
	private TextView sppedOffsetV;
	private SeekBar seekBar;
	private View setXuiDefault;
	private View btnHelp1;
	private View btnHelp2;
	private View btnHelp3;
	private TextView descTitle;
	private TextView descContent;
	private View descInfoRoot;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created here because initScreenSaveTime, which runs later from onViewCreated, reads the
		// saved position from it.
		spUtils = new SPUtils(getContext(), "xlancher_cache");
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_normal_setting, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		descInfoRoot = view.findViewById(R.id.desc_info);
		descInfoRoot.setOnClickListener(this);
		descTitle = (TextView) view.findViewById(R.id.desc_title);
		descContent = (TextView) view.findViewById(R.id.desc_content);

		// The init calls must run before setView, which writes into sppedOffsetV and seekBar, both
		// found by initSpeedOffset.
		initScreenSaveTime(view);
		initSpeedOffset(view);
		initSetDefault(view);

		setView();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private void initScreenSaveTime(View view) {
		screenSave = view.findViewById(R.id.screen_save_time_setting);
		screenSave.setOnClickListener(this);
		screenSaveTime = (TextView) view.findViewById(R.id.screen_save_time);

		screenSaveDialog = view.findViewById(R.id.screen_save_time_list);
		screenSaveListView = (ListView) view.findViewById(R.id.screen_save_list_view);


		// Defaults to the first entry (15) when nothing has been saved yet. The same index picks
		// both the checked row and the label text below.
		int savedPosition = spUtils.getInt("screen_save_time_position", 0);
		screenSaveTimeAdapter = new TimeSettingAdapter(getContext(), screenSaveTimesInt);
		screenSaveTimeAdapter.setCheckPosition(savedPosition);
		screenSaveListView.setAdapter(screenSaveTimeAdapter);

		screenSaveListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				view.findViewById(R.id.item_layout).setSelected(true);
				//设置当前选择的item
				screenSaveTimeAdapter.setCheckPosition(position);
				screenSaveTimeAdapter.notifyDataSetChanged();
				//保存配置
				spUtils.putInt("screen_save_time_position", position);
				// The preference is saved before the remote call, so the choice stays stored
				// locally even when the service is missing or throws RemoteException, though the
				// service is not told.
				if(launcherService != null) {
					try {
						launcherService.setScreenSaveTime(screenSaveTimesInt[position]);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				//设置列表消失
				screenSaveDialog.setVisibility(View.GONE);
				//设置screenSaveTime 展示效果
				if (screenSaveTimesInt[position] != -1) {
					screenSaveTime.setText(screenSaveTimesInt[position] + "秒");
				} else {
					screenSaveTime.setText("永不");
				}
			}
		});

		screenSaveDialog.setOnClickListener(this);

		// Example: saved position 2 shows "60秒", and position 5 (value -1) shows the never label.
		if (screenSaveTimesInt[savedPosition] != -1) {
			screenSaveTime.setText(screenSaveTimesInt[savedPosition] + "秒");
		} else {
			screenSaveTime.setText("永不");
		}

		//help
		btnHelp1 = view.findViewById(R.id.btn_help_1);
		btnHelp1.setOnClickListener(this);
	}

	private void initSetDefault(View view) {
		view.findViewById(R.id.set_default_launcher_root);
		setXuiDefault = view.findViewById(R.id.set_xui_default);
		setXuiDefault.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!SetDefaultUtils.isDefaultHome(getContext())) {
					SetDefaultUtils.clearDefault(getContext());
				} else {
					Toast.makeText(getContext(), getString(R.string.xui_is_already_default), Toast.LENGTH_LONG).show();
				}
			}
		});
		// A long press clears the default unconditionally, even when this launcher already is the
		// default home.
		setXuiDefault.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				SetDefaultUtils.clearDefault(getContext());
				return true;
			}
		});
		btnHelp2 = view.findViewById(R.id.btn_help_2);
		btnHelp2.setOnClickListener(this);
	}

	private void initSpeedOffset(View view) {
		sppedOffsetV = (TextView) view.findViewById(R.id.result);
		seekBar = (SeekBar) view.findViewById(R.id.seek_bar);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Example with an offset of 70: progress 50 shows "-20%", 70 shows "0%", and 95
				// shows "+25%".
				if (progress < SPEED_OFFSET) {
					sppedOffsetV.setText("-" + (SPEED_OFFSET - progress) + "%");
				} else if (progress == SPEED_OFFSET) {
					sppedOffsetV.setText("0%");
				} else {
					sppedOffsetV.setText("+" + (progress - SPEED_OFFSET) + "%");
				}
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				//设置仪表盘
				if (launcherService != null) {
					try {
						final int progress = seekBar.getProgress();
						launcherService.setSpeedOffsetPos(progress);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}
		});

		btnHelp3 = view.findViewById(R.id.btn_help_3);
		btnHelp3.setOnClickListener(this);

	}


	/**
	 * Uses the same label rules as onProgressChanged. When the value changes, setProgress below
	 * also fires that listener, so the label is written a second time with the same result.
	 */
	private void setView() {
		if (launcherService != null) {
			try {
				int speedOffsetPos = launcherService.getSpeedOffsetPos();
				if (speedOffsetPos < SPEED_OFFSET) {
					sppedOffsetV.setText("-" + (SPEED_OFFSET - speedOffsetPos) + "%");
				} else if (speedOffsetPos == SPEED_OFFSET) {
					sppedOffsetV.setText("0%");
				} else {
					sppedOffsetV.setText("+" + (speedOffsetPos - SPEED_OFFSET) + "%");
				}
				seekBar.setProgress(speedOffsetPos);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public void onClick(View v) {
		// Visibility toggles only. The time list is opened by its settings row and closed by a tap
		// on the list itself. Each help button shows the shared panel with its own title and text,
		// and a tap on the panel hides it again.
		switch (v.getId()) {
			case R.id.screen_save_time_setting:
				screenSaveDialog.setVisibility(View.VISIBLE);
				break;
			case R.id.screen_save_time_list:
				screenSaveDialog.setVisibility(View.GONE);
				break;
			case R.id.desc_info:
				descInfoRoot.setVisibility(View.GONE);
				break;
			case R.id.btn_help_1:
				descInfoRoot.setVisibility(View.VISIBLE);
				descTitle.setText(getString(R.string.screen_save_time));
				descContent.setText(getString(R.string.normal_help_1));
				break;
			case R.id.btn_help_2:
				descInfoRoot.setVisibility(View.VISIBLE);
				descTitle.setText(getString(R.string.set_xui_default));
				descContent.setText(getString(R.string.normal_help_2));
				break;
			case R.id.btn_help_3:
				descInfoRoot.setVisibility(View.VISIBLE);
				descTitle.setText(getString(R.string.dashboard_speed_offset));
				descContent.setText(getString(R.string.normal_help_3));
				break;
		}
	}
}
