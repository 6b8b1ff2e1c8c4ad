package com.studio.xlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import com.studio.xlauncher.event.OnInstallAppEventMsg;
import com.studio.xlauncher.event.OnUninstallAppEventMsg;
import com.studio.xlauncher.event.OnUpdateAppEventMsg;
import com.studio.xlauncher.receive.XLauncherAppReceive;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Job 4: package broadcasts to the manifest receiver edits the drawer's grid rows and posts
 * its EventBus events.
 */
@RunWith(RobolectricTestRunner.class)
public class XLauncherAppReceiveTest {

    public static class Events {
        final List<Object> posted = new ArrayList<>();

        @Subscribe
        public void onInstall(OnInstallAppEventMsg msg) {
            posted.add(msg);
        }

        @Subscribe
        public void onUninstall(OnUninstallAppEventMsg msg) {
            posted.add(msg);
        }

        @Subscribe
        public void onUpdate(OnUpdateAppEventMsg msg) {
            posted.add(msg);
        }
    }

    private final Events events = new Events();
    private ServiceClient client;

    @After
    public void unsubscribe() {
        EventBus.getDefault().unregister(events);
    }

    /**
     * Android hands package broadcasts to the receiver its manifest declares. Robolectric registers
     * manifest receivers without their {@code <data android:scheme="package"/>}, so a package: intent
     * would match none: the test delivers it as Android would.
     */
    private void send(Intent intent) {
        new XLauncherAppReceive().onReceive(client.app, intent);
    }

    private void send(String action, String pkg) {
        send(new Intent(action, Uri.parse("package:" + pkg)));
    }

    @Test
    public void installUpdateAndRemovalChangeTheGridAndPostEvents() throws Exception {
        client = ServiceClient.start();
        for (int i = 1; i <= 8; i++) {
            client.install("com.example.app" + i, "App" + i);
        }
        assertEquals(8, client.scanAllApps().size());
        EventBus.getDefault().register(events);

        client.install("com.example.maps", "Maps");
        send(Intent.ACTION_PACKAGE_ADDED, "com.example.maps");
        assertEquals("0Maps,", client.grid(1));
        assertEquals(2, client.service.getPageInfo().getCount());
        OnInstallAppEventMsg installed = (OnInstallAppEventMsg) events.posted.get(0);
        assertFalse(installed.isHasVacancy());
        assertEquals("com.example.maps", installed.getEntity().getAppPackageName());

        // An update that renames App2's launcher activity: Android announces it as a replacing
        // removal and addition, then the replacement. App2 keeps its slot.
        shadowOf(client.app.getPackageManager()).removeActivity(
                new ComponentName("com.example.app2", "com.example.app2.Main"));
        client.install("com.example.app2", "App2", "com.example.app2.Home");
        for (String action : new String[]{Intent.ACTION_PACKAGE_REMOVED, Intent.ACTION_PACKAGE_ADDED,
                Intent.ACTION_PACKAGE_REPLACED}) {
            send(new Intent(action, Uri.parse("package:com.example.app2")).putExtra(Intent.EXTRA_REPLACING, true));
        }
        assertEquals("0App1,1App2,2App3,3App4,4App5,5App6,6App7,7App8,", client.grid(0));
        assertEquals("com.example.app2.Home", client.service.getAllAppPageItems(0).get(1).getClassName());
        assertEquals(2, events.posted.size());
        OnUpdateAppEventMsg updated = (OnUpdateAppEventMsg) events.posted.get(1);
        assertEquals("com.example.app2.Home", updated.getEntity().getClassName());

        send(Intent.ACTION_PACKAGE_REMOVED, "com.example.app3");
        assertEquals("0App1,1App2,2App4,3App5,4App6,5App7,6App8,", client.grid(0));
        OnUninstallAppEventMsg removed = (OnUninstallAppEventMsg) events.posted.get(2);
        assertEquals("com.example.app3", removed.getEntity().getAppPackageName());

        // The launcher's own package is shielded.
        send(Intent.ACTION_PACKAGE_REMOVED, "com.studio.xlauncher");
        assertTrue(client.grid(0).contains("App8"));
        assertEquals(3, events.posted.size());

        // The system's delete request names its package in an extra.
        send(new Intent("com.xui.intent.action.PACKAGE_DELETE", Uri.parse("package:com.example.app4"))
                .putExtra("package_name", "com.example.app4"));
        assertEquals("0App1,1App2,2App5,3App6,4App7,5App8,", client.grid(0));

        // A package with two launcher activities, followed on its page by another app.
        client.install("com.example.duo", "Duo", "com.example.duo.A", "com.example.duo.B");
        send(Intent.ACTION_PACKAGE_ADDED, "com.example.duo");
        send(Intent.ACTION_PACKAGE_REMOVED, "com.example.app5");
        client.install("com.example.last", "Last");
        send(Intent.ACTION_PACKAGE_ADDED, "com.example.last");
        assertEquals("0App1,1App2,2App6,3App7,4App8,5Duo,6Duo,7Last,", client.grid(0));
        send(Intent.ACTION_PACKAGE_REMOVED, "com.example.duo");
        assertEquals("0App1,1App2,2App6,3App7,4App8,5Last,", client.grid(0));
    }
}
