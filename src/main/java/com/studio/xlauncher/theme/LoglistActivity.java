/*
 * Shows LauncherService's log lines in a list. Once the binding delivers the service, loadLogs
 * copies getLogs into the list that the adapter was built with and notifies the adapter. Logs are
 * read once per connection; nothing refreshes them while the screen stays open.
 */
package com.studio.xlauncher.theme;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ListView;

import com.studio.xlauncher.ILauncherService;
import com.studio.xlauncher.LauncherService;
import com.studio.xlauncher.R;
import com.studio.xlauncher.base.BaseThemeActivity;
import com.studio.xlauncher.theme.adapter.LoglistAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 日志列表：绑定 LauncherService 后读出它收集的日志，每条一行。
 */
public class LoglistActivity extends BaseThemeActivity {
    private static final String tag = "Loglist";

    private ListView listView;
    private LoglistAdapter adapter;
    /**
     * Shared with LoglistAdapter, so filling this list and calling notifyDataSetChanged is how the
     * rows change.
     */
    private List<String> logs = new ArrayList<>();
    private ILauncherService launcherService;
    private ServiceConnection connection;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loglist);
        listView = (ListView) findViewById(R.id.log_list_view);
        adapter = new LoglistAdapter(this, logs);
        listView.setAdapter(adapter);
        bindLauncherService();
    }

    private void bindLauncherService() {
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                launcherService = ILauncherService.Stub.asInterface(service);
                // Runs on the main thread right after connecting, so getLogs is a blocking remote
                // call on that thread.
                loadLogs();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        bindService(new Intent(getApplicationContext(), LauncherService.class), connection, BIND_AUTO_CREATE);
    }

    private void loadLogs() {
        // Cleared first, so a second connection replaces the rows instead of appending; a null
        // result or a remote failure leaves the list empty.
        logs.clear();
        if (launcherService != null) {
            try {
                List<String> list = launcherService.getLogs();
                if (list != null) {
                    logs.addAll(list);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        adapter.notifyDataSetChanged();
    }

    public void onReturn(View view) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the binding made in onCreate.
        unbindService(connection);
    }
}
