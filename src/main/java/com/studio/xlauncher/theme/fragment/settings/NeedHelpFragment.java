/*
 * Hosts the help screen: a help center entry, a factory activation entry shown only while
 * activation is not confirmed, and a log upload entry. The activation entry's visibility is
 * recomputed in each onResume from the key held by the remote service. The two navigation entries
 * close the host activity after starting their screen. Log upload collects the service's log
 * lines, posts them with a Retrofit service on an RxJava io thread, and clears the local log when
 * a response arrives.
 */
package com.studio.xlauncher.theme.fragment.settings;

import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.studio.xlauncher.Constant;
import com.studio.xlauncher.ILauncherService;
import com.studio.xlauncher.R;
import com.studio.xlauncher.retrofit.ServiceGenerator;
import com.studio.xlauncher.retrofit.service.IUpLogService;
import com.studio.xlauncher.theme.FactoryActivationActivity;
import com.studio.xlauncher.theme.HelpCenterActivity;
import com.studio.xlauncher.utils.ActivationUtils;
import com.studio.xlauncher.utils.LogUtils;

import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class NeedHelpFragment extends Fragment implements View.OnClickListener{
    private View connectCustomer;
    private View factoryActive;
    private View uplogV;

    private ILauncherService launcherService;
    public void setLauncherService(ILauncherService launcherService) {
        this.launcherService = launcherService;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the container argument is not used.
        return LayoutInflater.from(getContext()).inflate(R.layout.fragment_need_help, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        connectCustomer = view.findViewById(R.id.help_center);
        factoryActive = view.findViewById(R.id.factory_active);
        uplogV = view.findViewById(R.id.up_log);
        // Starts hidden; INVISIBLE keeps its space in the layout.
        uplogV.setVisibility(View.INVISIBLE);
        connectCustomer.setOnClickListener(this);
        factoryActive.setOnClickListener(this);
        uplogV.setOnClickListener(this);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Rechecked on every resume rather than once when the view is created. An empty key is
        // used when the service is missing or the call throws.
        String activeKey = "";
        if (launcherService != null) {
            try {
                activeKey = launcherService.getActiveKey();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        if(ActivationUtils.checkActive(getContext(), activeKey, Constant.ACTIVE_FILE_PATH, launcherService)) {
            // INVISIBLE rather than GONE, so the other entries keep their positions in the layout.
            factoryActive.setVisibility(View.INVISIBLE);
        }else {
            factoryActive.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.help_center:
                startActivity(new Intent(getActivity(), HelpCenterActivity.class));
                // The host activity is finished right after starting the help center, so this
                // screen is not kept behind it.
                getActivity().finish();
                break;
            case R.id.factory_active:
                startActivity(new Intent(getActivity(), FactoryActivationActivity.class));
                getActivity().finish();
                break;
            case R.id.up_log:
                uplogs();
                break;
        }
    }

    private void uplogs() {
        // Joins every log line with a trailing newline, so ["a", "b"] becomes "a\nb\n". With no
        // service, or when the remote call fails, the upload still goes out with an empty string.
        StringBuffer logStrBuffer = new StringBuffer();
        try {
            if (launcherService != null) {
                List<String> logs = launcherService.getLogs();
                for (int i=0; i<logs.size(); i++) {
                    String log = logs.get(i);
                    logStrBuffer.append(log+"\n");
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        IUpLogService upLogService = ServiceGenerator.createService(IUpLogService.class);
        // The request runs on the io scheduler and its results arrive on the main thread. Only
        // onNext acts, clearing the local log. Errors and completion are ignored, so the local log
        // is kept when the upload fails.
        upLogService.uplogs(logStrBuffer.toString()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Object>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Object o) {
                LogUtils.clear();
            }
        });
    }
}
