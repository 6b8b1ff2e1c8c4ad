/*
 * Builds the About screen: it shows the app version, shows whether activation is confirmed, opens
 * the log list on tap, and opens the tools screen after five quick taps on the logo. The remote
 * service comes in through setLauncherService and is read only while the view is built. It must
 * therefore be set before onCreateView runs, or the activation check gets an empty key.
 */
package com.studio.xlauncher.theme.fragment.settings;

import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.studio.xlauncher.Constant;
import com.studio.xlauncher.ILauncherService;
import com.studio.xlauncher.R;
import com.studio.xlauncher.theme.LoglistActivity;
import com.studio.xlauncher.theme.ToolsActivity;
import com.studio.xlauncher.utils.ActivationUtils;
import com.studio.xlauncher.utils.SystemUtils;

public class AboutFragment extends Fragment implements View.OnClickListener{
    private TextView versionName;
    private TextView isActiveView;
    private View logo;
    private View logList;
    private ILauncherService launcherService;
    /**
     * Rolling window of the last five logo tap times in uptime milliseconds, oldest first; it
     * starts as zeros.
     */
    private long[] mHits = new long[5];

    public void setLauncherService(ILauncherService launcherService) {
        this.launcherService = launcherService;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about, container, false);
        versionName = (TextView) view.findViewById(R.id.version_name);
        String name = String.format(getString(R.string.version_name), SystemUtils.getVersion(getContext()));
        versionName.setText(name);
        logList = view.findViewById(R.id.log_list);
        logList.setOnClickListener(this);
        isActiveView = (TextView) view.findViewById(R.id.is_active);
        // Stays empty when no service is set or the remote call throws; the check below still runs
        // with this empty key and the possibly null service.
        String activeKey = "";
        if (launcherService != null) {
            try {
                activeKey = launcherService.getActiveKey();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        if(ActivationUtils.checkActive(getContext(), activeKey, Constant.ACTIVE_FILE_PATH, launcherService)) {
            isActiveView.setText(getString(R.string.actived));
            isActiveView.setTextColor(getResources().getColor(R.color.actived));
        }else {
            isActiveView.setText(getString(R.string.unactive));
            isActiveView.setTextColor(getResources().getColor(R.color.unactive));
        }


        logo = view.findViewById(R.id.logo);
        logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops the oldest tap and appends the new one. When the oldest of the five lies
                // inside the last 5000 ms, five taps fell within five seconds. Example: taps at
                // 100000, 101000, 102000, 103000 and 104000 leave mHits[0]=100000, which is above
                // 104000-5000=99000, so the tools screen opens.
                System.arraycopy(mHits, 1, mHits, 0, mHits.length-1);
                mHits[mHits.length-1] = SystemClock.uptimeMillis();
                if (mHits[0] > SystemClock.uptimeMillis()-5000) {
                    Intent intent = new Intent(getContext(), ToolsActivity.class);
                    startActivity(intent);
                }
            }
        });
        return view;
    }

    @Override
    public void onClick(View v) {
        // Only the log list row is routed here; any other id falls through the switch with no
        // effect.
        int viewId = v.getId();
        switch (viewId) {
            case R.id.log_list:
                Intent logIntent = new Intent(getActivity(), LoglistActivity.class);
                startActivity(logIntent);
                break;
        }

    }
}
