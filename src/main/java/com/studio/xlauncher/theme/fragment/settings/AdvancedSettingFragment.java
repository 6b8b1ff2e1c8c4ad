/*
 * Shows the advanced switches (floating ball, auto start, speed mock, home-key lock,
 * multisampling, two home-click mock modes) and mirrors each change to the remote launcher
 * service. onViewCreated binds the shared help panel. Each init method then finds its control,
 * attaches a listener that forwards changes and wires its help button, and setView finally reads
 * the stored states back from the service. Service calls are skipped while setLauncherService has
 * not been called, and remote failures are only printed.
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
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.studio.xlauncher.Constant;
import com.studio.xlauncher.ILauncherService;
import com.studio.xlauncher.R;
import com.studio.xlauncher.utils.LogUtils;
import com.studio.xlauncher.utils.SetDefaultUtils;

public class AdvancedSettingFragment extends Fragment implements View.OnClickListener{
    private static final String tag = "AdvancedSetting";
    /**悬浮球*/
    private CheckBox enableFloatV;
    /**自动启动*/
    private CheckBox enableAutoStartV;
    /**锁定home键*/
    private CheckBox lockHome;
    /**多重采样*/
    private CheckBox enableMultiSample;
    /**ppt加速*/

    private CheckBox pptSpeed;

    /**描述信息，点击帮助按钮即可显示在这里*/
    private View descInfoRoot;
    private TextView descTitle;
    private TextView descContent;

    /**模拟点击home，间隔时长选择*/
    private Spinner timeSpinner1;
    /**
     * Toggles the second home-click mock mode; its row is shown only when this app is the default
     * home.
     */
    private CheckBox mockHome2V;


    /**
     * Remote settings store, null until setLauncherService is called. While it is null, every read
     * leaves its control at the default, and every change either stays on screen only or is
     * flipped back.
     */
    private ILauncherService launcherService;

    public void setLauncherService(ILauncherService launcherService) {
        this.launcherService = launcherService;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_advanced_setting, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        descInfoRoot =view.findViewById(R.id.desc_info);
        descInfoRoot.setOnClickListener( this);
        descTitle = (TextView) view.findViewById(R.id.desc_title);
        descContent = (TextView) view.findViewById(R.id.desc_content);
        // The init calls must run before setView, which calls setChecked on the fields they
        // assign. The listeners are already attached by then, so restoring a stored state that
        // differs from the box also sends it back through the matching enable call.
        initFloatView(view);
        initAutoStart(view);
        initSpeedMock(view);
        initLockHome(view);
        initMultisample(view);
        initMockHome1(view);
        initMockHome2(view);
        setView();
    }

    /**
     * 悬浮球
     */
    private void initFloatView(View contentView) {
        enableFloatV = (CheckBox) contentView.findViewById(R.id.enable_floatview);
        enableFloatV.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
               // With no service the tick is flipped back, so the box does not show a state the
               // service never received.
               if (launcherService != null) {
                   try {
                       launcherService.enableFloatBall(isChecked);
                   } catch (RemoteException e) {
                       e.printStackTrace();
                   }
               }else {
                   enableFloatV.setChecked(!isChecked);
               }
            }
        });
        View helpBtn = contentView.findViewById(R.id.btn_help_1);
        helpBtn.setOnClickListener(this);
    }

    /**
     * 自动启动
     */
    private void initAutoStart(View contentView) {
        enableAutoStartV = (CheckBox) contentView.findViewById(R.id.enable_auto_start);
        enableAutoStartV.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unlike the floating ball switch there is no revert branch here: with no service
                // the new tick changes only on screen.
                if (launcherService != null) {
                    try {
                        launcherService.enableAutoStart(isChecked);

                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        View helpBtn = contentView.findViewById(R.id.btn_help_2);
        helpBtn.setOnClickListener(this);
    }

    private void initSpeedMock(View contentView) {
        pptSpeed = (CheckBox) contentView.findViewById(R.id.ppt_speed);
        pptSpeed.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Same pattern as auto start: forwarded when a service exists, otherwise only the
                // box changes.
                if (launcherService != null) {
                    try {
                        launcherService.enableSpeedMock(isChecked);

                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        View helpBtn = contentView.findViewById(R.id.btn_help_3);
        helpBtn.setOnClickListener(this);
    }

    /**
     * 锁定home键
     */
    private void initLockHome(View contentView) {
        lockHome = (CheckBox) contentView.findViewById(R.id.lock_home_key);
        lockHome.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Flipped back when no service is set, as with the floating ball.
                if (launcherService != null) {
                    try {
                        launcherService.enableLockHome(isChecked);

                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }else {
                    lockHome.setChecked(!isChecked);
                }
            }
        });
        View helpBtn = contentView.findViewById(R.id.btn_help_4);
        helpBtn.setOnClickListener(this);
    }

    /**
     * 多重采样
     */
    private void initMultisample(View contentView) {
        enableMultiSample = (CheckBox) contentView.findViewById(R.id.multi_sample);
        enableMultiSample.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (launcherService != null) {
                    try {
                        launcherService.enableMultiSample(isChecked);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }else {
                    enableMultiSample.setChecked(!isChecked);
                }
            }
        });
        View helpBtn = contentView.findViewById(R.id.btn_help_5);
        helpBtn.setOnClickListener(this);
    }

    /**
     * 模拟home键点击，选择延时
     */
    private void initMockHome1(View contentView) {
        View root = contentView.findViewById(R.id.mock_home_root_1);
        // The delay row is shown only when this app is the default home. The spinner is still set
        // up and bound while the row is hidden.
        if (SetDefaultUtils.isDefaultHome(getContext())) {
            root.setVisibility(View.VISIBLE);
        }else {
            root.setVisibility(View.GONE);
        }
        timeSpinner1 = (Spinner) contentView.findViewById(R.id.time_choice_1);
        // Spinner positions map one to one onto Constant.TIME_CHOICES through OffsetAdapter.
        timeSpinner1.setAdapter(new OffsetAdapter());
        timeSpinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                //发送选中的延时
                if (launcherService != null) {
                    try {
                        // Sends the position index into TIME_CHOICES, not the number of seconds
                        // shown in the row.
                        launcherService.setMockClickHome1(position);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        if (launcherService != null) {
            try {
                // Read back as an index, the same form that onItemSelected stores. The listener is
                // already attached, so the restored position can be reported back through
                // setMockClickHome1.
                int timeChoice = launcherService.getMockClickHome1();
                timeSpinner1.setSelection(timeChoice);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        View helpBtn = contentView.findViewById(R.id.btn_help_6);
        helpBtn.setOnClickListener(this);
    }

    /**
     * 模拟home键点击 2模式
     */
    private void initMockHome2(View contentView) {
        View root = contentView.findViewById(R.id.mock_home_root_2);
        // Visibility follows the same default-home check as the delay row.
        if (SetDefaultUtils.isDefaultHome(getContext())) {
            root.setVisibility(View.VISIBLE);
        }else {
            root.setVisibility(View.GONE);
        }
        mockHome2V = (CheckBox) contentView.findViewById(R.id.mock_home_2);
        mockHome2V.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (launcherService != null) {
                    try {
                        launcherService.setEnableMockClickHome2(isChecked);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        if (launcherService != null) {
            try {
                // Restored after the listener is attached, so a stored true also triggers
                // setEnableMockClickHome2(true).
                boolean enable = launcherService.getEnableMockClickHome2();
                mockHome2V.setChecked(enable);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        View helpBtn = contentView.findViewById(R.id.btn_help_7);
        helpBtn.setOnClickListener(this);
    }

    /**
     * Reads five switch states from the service. Each defaults to false when the service is
     * missing or its call throws, so that box is shown unchecked. The two home-click controls are
     * restored in their own init methods, not here.
     */
    private void setView() {
        boolean enableFloat = false;
        if (launcherService != null) {
            try {
                enableFloat = launcherService.getEnableFloatBall();
                LogUtils.log(getContext(), tag, "悬浮球，从数据库获取状态=" + enableFloat);

            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        enableFloatV.setChecked(enableFloat);

        boolean enableAutoStart = false;
        if (launcherService != null) {
            try {
                enableAutoStart = launcherService.getEnableAutoStart();

            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        enableAutoStartV.setChecked(enableAutoStart);

        boolean enableSpeedMock = false;
        if (launcherService != null) {
            try {
                enableSpeedMock = launcherService.getEnableSpeedMock();

            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        pptSpeed.setChecked(enableSpeedMock);


        boolean enableLockHome = false;
        if (launcherService != null) {
            try {
                enableLockHome = launcherService.getEnableLockHome();
                LogUtils.log(getContext(), tag, "锁定Home键，从数据库获取状态=" + enableLockHome);

            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        lockHome.setChecked(enableLockHome);

        boolean enableMultiSample = false;
        if (launcherService != null) {
            try {
                enableMultiSample = launcherService.getEnableMultiSample();
                LogUtils.log(getContext(), tag, "多重采样，从数据库获取状态=" + enableMultiSample);

            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // The this prefix is needed because the local boolean shadows the CheckBox field of the
        // same name.
        this.enableMultiSample.setChecked(enableMultiSample);

    }


    @Override
    public void onClick(View v) {
        // Each help id fills the one shared panel with its own title and text, so the last help
        // button pressed decides what the panel shows. Tapping the panel itself hides it again,
        // and ids not listed are ignored.
        int viewId = v.getId();
        switch (viewId) {
            case R.id.btn_help_1:
                descInfoRoot.setVisibility(View.VISIBLE);
                descTitle.setText(getString(R.string.float_view));
                descContent.setText(getString(R.string.advanced_help_1));
                break;
            case R.id.btn_help_2:
                descInfoRoot.setVisibility(View.VISIBLE);
                descTitle.setText(getString(R.string.auto_start));
                descContent.setText(getString(R.string.advanced_help_2));
                break;
            case R.id.btn_help_3:
                descInfoRoot.setVisibility(View.VISIBLE);
                descTitle.setText(getString(R.string.speed_mock));
                descContent.setText(getString(R.string.advanced_help_3));
                break;
            case R.id.btn_help_4:
                descInfoRoot.setVisibility(View.VISIBLE);
                descTitle.setText(getString(R.string.lock_home_key));
                descContent.setText(getString(R.string.advanced_help_4));
                break;
            case R.id.btn_help_5:
                descInfoRoot.setVisibility(View.VISIBLE);
                descTitle.setText(getString(R.string.multi_sample));
                descContent.setText(getString(R.string.advanced_help_5));
                break;
            case R.id.btn_help_6:
                descInfoRoot.setVisibility(View.VISIBLE);
                descTitle.setText(getString(R.string.mock_click_home_1));
                descContent.setText(getString(R.string.advanced_help_6));
                break;
            case R.id.btn_help_7:
                descInfoRoot.setVisibility(View.VISIBLE);
                descTitle.setText(getString(R.string.mock_click_home_2));
                descContent.setText(getString(R.string.advanced_help_7));
                break;
            case R.id.desc_info:
                descInfoRoot.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Spinner adapter over Constant.TIME_CHOICES. The item id is the position, which is also what
     * the selection listener sends to the service.
     */
    class OffsetAdapter extends BaseAdapter implements SpinnerAdapter {

        @Override
        public int getCount() {
            return Constant.TIME_CHOICES.length;
        }

        @Override
        public Object getItem(int position) {
            return Constant.TIME_CHOICES[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new row on every call without a parent; convertView is not reused. Values
            // above zero read as seconds, so 5 gives "5秒", while zero or less reads "关闭".
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_choice, null);
            TextView title = (TextView) view.findViewById(R.id.choice);
            title.setText(Constant.TIME_CHOICES[position] > 0 ? Constant.TIME_CHOICES[position] + "秒" : "关闭");
            return view;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // Builds the same row as getView, used for the open drop-down list.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_choice, null);
            TextView title = (TextView) view.findViewById(R.id.choice);
            title.setText(Constant.TIME_CHOICES[position] > 0 ? Constant.TIME_CHOICES[position] + "秒" : "关闭");
            return view;
        }
    }


}
