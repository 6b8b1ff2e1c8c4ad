package com.studio.xlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.studio.xlauncher.callback.IMonitorCallback;
import com.studio.xlauncher.entity.ApplicationInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

/**
 * Job 7: the uninstall watcher removes an app's grid row once its data folder is gone.
 */
@RunWith(RobolectricTestRunner.class)
public class MonitorThreadTest {

    @Test
    public void rowOfAMonitoredAppGoesWhenItsDataFolderGoes() throws Exception {
        ServiceClient client = ServiceClient.start();
        client.install("com.example.watched", "Watched");
        client.install("com.example.zoo", "Zoo");
        // Android keeps each package's data folder beside the launcher's own.
        File dataDir = new File(new File(client.app.getApplicationInfo().dataDir).getParentFile(), "com.example.watched");
        assertTrue(dataDir.mkdirs());
        ILauncherService s = client.service;
        client.scanAllApps();
        ApplicationInfo watched = s.getAllAppPageItems(0).get(0);
        assertEquals("com.example.watched", watched.getAppPackageName());

        final ServiceClient.Calls<ApplicationInfo> deleted = new ServiceClient.Calls<>();
        s.setMonitorApp(watched, new IMonitorCallback.Stub() {
            @Override
            public void onDelete(ApplicationInfo info, boolean isDeletePage) {
                deleted.add(info);
            }
        });
        try {
            // While its folder is there (the user may still cancel the uninstall) the row stays.
            assertNull(deleted.next(2500));
            assertTrue(dataDir.delete());
            assertEquals("com.example.watched", deleted.next().getAppPackageName());
            List<ApplicationInfo> page = s.getAllAppPageItems(0);
            assertEquals("Zoo", page.get(0).getLabel());
            assertEquals(0, page.get(0).getAppPosition());
            assertEquals(1, page.size());
        } finally {
            s.setMonitorApp(null, null);
        }
    }
}
