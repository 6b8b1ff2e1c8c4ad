/*
 * Checks the two app scans through the service's binder. A private helper registers a top-app
 * callback, which starts the scan, and hands back the queue that the callback fills. The top-app
 * test compares the eighteen slot rows with what was installed, edits one row, then checks the
 * change callback and the stored rows after a restart. The other two tests fill the drawer with
 * nine apps, then move, delete and install apps, and compare each page's grid text after every
 * scan.
 */
package com.studio.xlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import com.studio.xlauncher.callback.IScanTopAppCallback;
import com.studio.xlauncher.callback.ITopappChangedCallback;
import com.studio.xlauncher.entity.AppInfo;
import com.studio.xlauncher.entity.ApplicationInfo;
import com.studio.xlauncher.theme.MainSelectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Jobs 2 and 3: the top-app scan that fills the home-screen slots and the all-app scan that fills the
 * drawer's grid, both started by registering their callbacks as the launcher does.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherServiceAppsTest {

    /**
     * Registering the callback is what starts the scan, so the queue is created before the call
     * and only onScanTopAppOver fills it.
     */
    private static ServiceClient.Calls<List<AppInfo>> scanTopApps(ILauncherService s) throws Exception {
        final ServiceClient.Calls<List<AppInfo>> scans = new ServiceClient.Calls<>();
        s.registerScanTopAppCallback(new IScanTopAppCallback.Stub() {
            @Override
            public void onScanTopAppOver(List<AppInfo> appInfos) {
                scans.add(appInfos);
            }
        });
        return scans;
    }

    @Test
    public void topAppScanMatchesKeysThenReloadsAndSavesEdits() throws Exception {
        ServiceClient client = ServiceClient.start();
        client.install("com.autonavi.amapauto", "高德地图");
        client.install("com.tencent.qqmusic", "QQ音乐");
        client.install("com.example.notes", "Notes");
        ILauncherService s = client.service;

        // Of three installed apps, two land on their fixed slots with a theme icon and a fixed
        // display name. Slot 2 holds the theme picker activity, and an app with no fixed slot gets
        // the default icon from slot 3 on. The last of the 18 rows is the add button with an empty
        // package name.
        List<AppInfo> rows = scanTopApps(s).next();
        assertEquals(18, rows.size());
        assertEquals("com.autonavi.amapauto", rows.get(0).getPackageName());
        assertEquals("theme_icon_navi", rows.get(0).getIconName());
        assertEquals("导航", rows.get(0).getDisplayName());
        assertEquals("com.tencent.qqmusic", rows.get(1).getPackageName());
        assertEquals("theme_icon_music", rows.get(1).getIconName());
        assertEquals(MainSelectActivity.class.getName(), rows.get(2).getClassName());
        assertEquals("com.example.notes", rows.get(3).getPackageName());
        assertEquals("theme_icon_app_default", rows.get(3).getIconName());
        assertEquals("", rows.get(17).getPackageName());
        assertEquals("theme_icon_add", rows.get(17).getIconName());
        // Each row's index must equal its position in the list.
        for (int i = 0; i < rows.size(); i++) {
            assertEquals(i, (int) rows.get(i).getIndex());
        }

        final ServiceClient.Calls<AppInfo> changes = new ServiceClient.Calls<>();
        s.registerTopappChangedCallback(new ITopappChangedCallback.Stub() {
            @Override
            public void onTopappChanged(AppInfo appInfo) {
                changes.add(appInfo);
            }
        });
        AppInfo notes = rows.get(3);
        notes.setDisplayName("备忘");
        // The changed-row callback is expected to receive the very object passed to updteAppInfo.
        s.updteAppInfo(notes);
        assertSame(notes, changes.next());

        // A later scan reloads the stored rows: a newly installed app does not displace them.
        client.install("com.netease.cloudmusic", "网易云音乐");
        client.restart();
        // The restarted service hands back the stored rows: the newly installed music app stays
        // out of slot 1, and row 3 keeps its edited name and index 3.
        rows = scanTopApps(client.service).next();
        assertEquals(18, rows.size());
        assertEquals("com.tencent.qqmusic", rows.get(1).getPackageName());
        assertEquals("备忘", rows.get(3).getDisplayName());
        assertEquals(3, (int) rows.get(3).getIndex());
    }

    @Test
    public void allAppScanFillsPagesOfEightThatPageQueriesAndUpdatesAgreeWith() throws Exception {
        ServiceClient client = ServiceClient.start();
        for (int i = 1; i <= 8; i++) {
            client.install("com.example.app" + i, "App" + i);
        }
        client.install("com.example.zebra", "Zebra");
        ILauncherService s = client.service;

        // Nine apps at eight per page give two pages: App1 to App8 fill page 0 at positions 0 to
        // 7, and Zebra sits at position 0 of page 1.
        List<ApplicationInfo> rows = client.scanAllApps();
        assertEquals(9, rows.size());
        assertEquals(2, s.getPageInfo().getCount());
        List<ApplicationInfo> page0 = s.getAllAppPageItems(0);
        assertEquals("0App1,1App2,2App3,3App4,4App5,5App6,6App7,7App8,", client.grid(0));
        assertEquals("0Zebra,", client.grid(1));

        // The drawer moves App1 behind App2 and saves both.
        page0.get(0).setAppPosition(1);
        page0.get(1).setAppPosition(0);
        s.updateApplications(new ArrayList<>(page0.subList(0, 2)));
        // Each grid entry is its position and label plus a comma, six characters here, so the
        // first 18 characters cover the first three slots.
        assertEquals("0App2,1App1,2App3,", client.grid(0).substring(0, 18));
    }

    @Test
    public void laterScansFillFreedSlotsCloseGapsAndDropEmptyPages() throws Exception {
        ServiceClient client = ServiceClient.start();
        for (int i = 1; i <= 8; i++) {
            client.install("com.example.app" + i, "App" + i);
        }
        client.install("com.example.zebra", "Zebra");
        ILauncherService s = client.service;
        client.scanAllApps();

        // A new app takes the slot of a removed one.
        shadowOf(client.app.getPackageManager()).deletePackage("com.example.app3");
        client.install("com.example.new", "New");
        client.scanAllApps();
        // New takes position 2, freed by App3, rather than being appended after Zebra on page 1.
        assertEquals("0App1,1App2,2New,3App4,4App5,5App6,6App7,7App8,", client.grid(0));

        // Removals alone close their gaps, and the emptied last page goes.
        shadowOf(client.app.getPackageManager()).deletePackage("com.example.app1");
        shadowOf(client.app.getPackageManager()).deletePackage("com.example.zebra");
        client.scanAllApps();
        // With App1 gone every later app moves up one position, and Zebra's removal empties page
        // 1, so the page count drops to 1 and that page's grid text is empty.
        assertEquals("0App2,1New,2App4,3App5,4App6,5App7,6App8,", client.grid(0));
        assertEquals(1, s.getPageInfo().getCount());
        assertEquals("", client.grid(1));
    }
}
