/*
 * Drives the home screen and the shortcut editor end to end under Robolectric. home installs three
 * packages, starts the app and service through AppHost, opens Launcher and waits until the
 * service's scan has bound the first cell; edit long-presses a cell, and follow builds whichever
 * activity the previous screen asked for, passing its intent through a Parcel. Each picker is
 * finished and returnResult hands its result to AppSettingActivity; save presses save and idles
 * the looper. The tests then check the database row through stored and the home cell through text
 * and cellIcon.
 */
package com.studio.xlauncher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.studio.xlauncher.AppHost;
import com.studio.xlauncher.ILauncherService;
import com.studio.xlauncher.Launcher;
import com.studio.xlauncher.LauncherService;
import com.studio.xlauncher.R;
import com.studio.xlauncher.entity.AppInfo;
import com.studio.xlauncher.manager.GreenDaoManager;
import com.studio.xlauncher.wallpaper.ThemeConfigManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Editing a home shortcut, from the home screen: long-press a shortcut, change its app, icon or name
 * in AppSettingActivity and its pickers, save, and see the home cell change (or stay as it was).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land-mdpi")
public class ShortcutEditTest {

    /**
     * The application whose package manager, started-activity queue and resources every helper
     * reads.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private ILauncherService service;
    private Launcher launcher;

    /**
     * Nulling both singleton fields before each test makes the next getInstance build a new
     * instance in the new test environment instead of reusing one from an earlier test in the same
     * JVM.
     */
    @Before
    public void freshProcess() throws Exception {
        // Each test is a new process with its own database and theme.
        for (Field field : new Field[]{GreenDaoManager.class.getDeclaredField("instance"),
                ThemeConfigManager.class.getDeclaredField("sInstance")}) {
            // setAccessible lets the write through whatever access the fields declare; set(null,
            // ...) is how a static field is written by reflection.
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /**
     * Registers a package and its Main activity; only a launchable package gets the MAIN/LAUNCHER
     * filter, so a launcher query finds Music and Mail but not Sync.
     */
    private void install(String pkg, String label, boolean launchable) {
        android.content.pm.ApplicationInfo ai = new android.content.pm.ApplicationInfo();
        ai.packageName = pkg;
        ai.nonLocalizedLabel = label;
        ActivityInfo activity = new ActivityInfo();
        activity.packageName = pkg;
        activity.name = pkg + ".Main";
        activity.nonLocalizedLabel = label;
        activity.exported = true;
        activity.applicationInfo = ai;
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.applicationInfo = ai;
        shadowOf(app.getPackageManager()).installPackage(pi);
        shadowOf(app.getPackageManager()).addOrUpdateActivity(activity);
        if (!launchable) {
            return;
        }
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName(pkg, activity.name), filter);
    }

    /** Two apps, the start, the home by its launcher intent, and its shortcuts from the service's scan. */
    private void home() throws InterruptedException {
        install("com.example.music", "Music", true);
        install("com.example.mail", "Mail", true);
        install("com.example.sync", "Sync", false);
        // Calling onBind on the started service and wrapping the binder with Stub.asInterface
        // gives the test the same interface the screens use, without a ServiceConnection.
        ServiceController<LauncherService> controller = AppHost.start();
        service = ILauncherService.Stub.asInterface(controller.get().onBind(controller.getIntent()));
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.studio.xlauncher", Launcher.class.getName());
        launcher = Robolectric.buildActivity(Launcher.class, intent).setup().get();
        // The service scans on its own thread; the home binds the shortcuts on the main thread.
        for (int i = 0; i < 1000 && cell(0) == null; i++) {
            // Up to 1000 rounds of 5 ms: the sleep lets the scan thread advance and the idle runs
            // the binding it posts to the main thread.
            Thread.sleep(5);
            ShadowLooper.idleMainLooper();
        }
        // This is the first cell's name once bound, not the package label Music; the later tests
        // compare against the same string to show the name was kept.
        assertEquals("音乐", text(cell(0)));
    }

    private View cell(int index) {
        // top_app_ids lists the home cells' view ids by index; the TypedArray is recycled as soon
        // as the id is read.
        TypedArray ids = app.getResources().obtainTypedArray(R.array.top_app_ids);
        int id = ids.getResourceId(index, 0);
        ids.recycle();
        return launcher.findViewById(id);
    }

    /** The name shown on a home cell (or any view's texts). */
    private static String text(View view) {
        // A TextView gives its text; a group gives its children's texts joined depth-first; any
        // other view gives nothing, so an icon-and-label cell yields its label.
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder texts = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.append(text(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }

    /** Taps the button that shows this text (the layouts bind them with android:onClick). */
    private static void press(Activity activity, int text) {
        // Searches the whole window for views showing the string; exactly one match is required,
        // so two buttons with the same text fail here instead of the wrong one being clicked, and
        // performClick must report that a listener ran.
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(text),
                View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        assertTrue(found.get(0).performClick());
    }

    private static int iconOf(ImageView view) {
        // Robolectric records the resource id a drawable was created from, so icons are compared
        // by R.drawable id.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private int cellIcon(int index) {
        // Depends on the cell layout: its second child is a group whose first child is the icon
        // ImageView.
        return iconOf((ImageView) ((ViewGroup) ((ViewGroup) cell(index)).getChildAt(1)).getChildAt(0));
    }

    /** The shortcut row as the database holds it (greenDAO's cache of entities dropped first). */
    private AppInfo stored(int index) throws Exception {
        // Clearing the session drops greenDAO's cached entities, so the row is read back from the
        // database rather than an object changed in memory; null when no row has this index.
        GreenDaoManager.getInstance(app).getSession().clear();
        for (AppInfo info : service.getAllAppinfo()) {
            if (info.getIndex() == index) {
                return info;
            }
        }
        return null;
    }

    /** The intent as the started activity gets it: Android carries it across in a Parcel. */
    private static Intent delivered(Intent sent) {
        // A write and read through a Parcel hands the receiver its own copy of the extras; the
        // class loader is set so an AppInfo extra can be rebuilt when read.
        Parcel parcel = Parcel.obtain();
        sent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        copy.setExtrasClassLoader(AppInfo.class.getClassLoader());
        return copy;
    }

    /** Starts the activity that {@code from} asked for, with the intent it sent. */
    private static <T extends Activity> T follow(Activity from, Class<T> type) {
        // peek leaves the intent queued; the component check fails the test if the screen opened
        // some other activity.
        Intent next = shadowOf(from).peekNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, delivered(next)).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private AppSettingActivity edit(int index) {
        // On an editable cell the long press starts AppSettingActivity; the non-editable test
        // shows the other outcome.
        cell(index).performLongClick();
        return follow(launcher, AppSettingActivity.class);
    }

    /** Hands the finished child's result to the activity that started it, as Android would. */
    private static void returnResult(Activity child, Activity parent) {
        // The child must have finished; its result code and intent, parcelled as on a real
        // delivery or null when none was set, go to the parent for the request it made, which is
        // taken off the parent's queue.
        assertTrue(child.isFinishing());
        Intent data = shadowOf(child).getResultIntent();
        ShadowActivity.IntentForResult request = shadowOf(parent).getNextStartedActivityForResult();
        shadowOf(parent).receiveResult(request.intent, shadowOf(child).getResultCode(),
                data == null ? null : delivered(data));
    }

    private static View choice(RecyclerView list, int position) {
        // A list still waiting for layout has no bound rows; a short idle lets it lay out before
        // the holder at this position is looked up.
        if (list.isLayoutRequested()) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static List<String> selected(RecyclerView list) {
        List<String> marked = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View item = choice(list, i);
            if (item.findViewById(R.id.selected).getVisibility() == View.VISIBLE) {
                TextView name = item.findViewById(R.id.name);
                // Rows are named when they carry a name and otherwise identified by position, so
                // icon rows, which show no name, appear as e.g. [3] for the fourth icon.
                marked.add(name.getText().length() > 0 ? name.getText().toString() : "" + i);
            }
        }
        return marked;
    }

    private void save(AppSettingActivity setting) {
        // Clearing earlier starts leaves only the one save makes, which must go to Launcher; the
        // idle afterwards lets the home rebind the saved shortcut.
        shadowOf(setting).clearNextStartedActivities();
        press(setting, R.string.edit_save);
        assertEquals(Launcher.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
        ShadowLooper.idleMainLooper();
    }

    /** Job 1: the list offers the installed launchable apps; the chosen one is stored and launched from home. */
    @Test
    public void changingTheAppStoresItAndTheHomeCellLaunchesIt() throws Exception {
        home();
        AppSettingActivity setting = edit(0);
        setting.findViewById(R.id.btn_change_app).performClick();
        LinkAppActivity picker = follow(setting, LinkAppActivity.class);
        RecyclerView list = picker.findViewById(R.id.recyclerView);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(((TextView) choice(list, i).findViewById(R.id.name)).getText().toString());
        }
        // Sync has an activity but no launcher filter, so its absence shows the picker lists
        // launchable apps only; the cell's current app, Music, starts selected.
        assertTrue(names.toString(), names.contains("Mail") && names.contains("Music") && !names.contains("Sync"));
        assertEquals("[Music]", selected(list).toString());

        // Tapping Mail's icon moves the single selection from Music to Mail.
        choice(list, names.indexOf("Mail")).findViewById(R.id.icon).performClick();
        assertEquals("[Mail]", selected(list).toString());
        press(picker, R.string.edit_confirm);
        returnResult(picker, setting);
        assertEquals("Mail", ((TextView) setting.findViewById(R.id.linked_name)).getText().toString());
        save(setting);

        // The row must now name Mail's activity and label, and tapping the cell must start that
        // exact component.
        AppInfo saved = stored(0);
        assertEquals("com.example.mail.Main", saved.getClassName());
        assertEquals("Mail", saved.getDisplayName());
        assertEquals("Mail", text(cell(0)));
        shadowOf(app).clearNextStartedActivities();
        cell(0).performClick();
        assertEquals(new ComponentName("com.example.mail", "com.example.mail.Main"),
                shadowOf(app).getNextStartedActivity().getComponent());
    }

    /** Job 2: the picker offers icon_list's icons; the chosen one is stored and shown on the home cell. */
    @Test
    public void changingTheIconShowsItOnTheHomeCell() throws Exception {
        home();
        AppSettingActivity setting = edit(0);
        setting.findViewById(R.id.btn_change_icon).performClick();
        LinkIconActivity picker = follow(setting, LinkIconActivity.class);
        RecyclerView list = picker.findViewById(R.id.recyclerView);
        // The picker's rows follow icon_list in order: each row's drawable entry name equals the
        // array entry at the same position.
        String[] icons = app.getResources().getStringArray(R.array.icon_list);
        assertEquals(icons.length, list.getAdapter().getItemCount());
        for (int i = 0; i < icons.length; i++) {
            assertEquals(icons[i], app.getResources().getResourceEntryName(
                    iconOf((ImageView) choice(list, i).findViewById(R.id.icon))));
        }
        // The cell's current icon, theme_icon_music, is the only one preselected, so selected
        // shows its position alone.
        int music = Arrays.asList(icons).indexOf("theme_icon_music");
        int radio = Arrays.asList(icons).indexOf("theme_icon_radio");
        assertEquals("[" + music + "]", selected(list).toString());

        choice(list, radio).findViewById(R.id.icon).performClick();
        press(picker, R.string.edit_confirm);
        returnResult(picker, setting);
        assertEquals(R.drawable.theme_icon_radio, iconOf((ImageView) setting.findViewById(R.id.linked_icon)));
        save(setting);

        // Only the icon changed: the stored name and the cell's drawable become theme_icon_radio
        // while the cell text stays.
        assertEquals("theme_icon_radio", stored(0).getIconName());
        assertEquals(R.drawable.theme_icon_radio, cellIcon(0));
        assertEquals("音乐", text(cell(0)));
    }

    /** Job 3: an empty name is refused with a toast and the picker stays; a new name is stored and shown. */
    @Test
    public void renamingRefusesAnEmptyNameAndShowsTheNewOne() throws Exception {
        home();
        AppSettingActivity setting = edit(0);
        setting.findViewById(R.id.btn_change_name).performClick();
        LinkNameActivity picker = follow(setting, LinkNameActivity.class);
        EditText input = picker.findViewById(R.id.name_input);
        // The name picker opens holding the shortcut's current name.
        assertEquals("音乐", input.getText().toString());

        // Confirming an empty name must show the name_can_not_null toast and keep the picker open,
        // so the second confirm below comes from the same activity.
        input.setText("");
        press(picker, R.string.edit_confirm);
        assertEquals(app.getString(R.string.name_can_not_null), ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isFinishing());

        input.setText("歌曲");
        press(picker, R.string.edit_confirm);
        returnResult(picker, setting);
        assertEquals("歌曲", ((TextView) setting.findViewById(R.id.linked_name)).getText().toString());
        save(setting);

        assertEquals("歌曲", stored(0).getDisplayName());
        assertEquals("歌曲", text(cell(0)));
    }

    /** Job 4: Return in a picker, Back, and Return without saving leave the shortcut as it was. */
    @Test
    public void backOrCancelLeavesTheShortcutUnchanged() throws Exception {
        home();
        AppSettingActivity setting = edit(0);
        setting.findViewById(R.id.btn_change_app).performClick();
        LinkAppActivity appPicker = follow(setting, LinkAppActivity.class);
        RecyclerView list = appPicker.findViewById(R.id.recyclerView);
        choice(list, list.getAdapter().getItemCount() - 1).findViewById(R.id.icon).performClick();
        press(appPicker, R.string.edit_return);
        returnResult(appPicker, setting);

        setting.findViewById(R.id.btn_change_name).performClick();
        LinkNameActivity namePicker = follow(setting, LinkNameActivity.class);
        ((EditText) namePicker.findViewById(R.id.name_input)).setText("歌曲");
        // Back must also finish the picker, otherwise returnResult fails its isFinishing check.
        namePicker.onBackPressed();
        returnResult(namePicker, setting);
        assertEquals("音乐", ((TextView) setting.findViewById(R.id.linked_name)).getText().toString());

        setting.findViewById(R.id.btn_change_icon).performClick();
        LinkIconActivity iconPicker = follow(setting, LinkIconActivity.class);
        choice((RecyclerView) iconPicker.findViewById(R.id.recyclerView), 0).findViewById(R.id.icon).performClick();
        press(iconPicker, R.string.edit_confirm);
        returnResult(iconPicker, setting);
        // Return finishes the editor without starting Launcher, so none of the picker choices
        // reaches the database; the row and the cell keep Music's activity, name and icon.
        press(setting, R.string.edit_return);
        assertTrue(setting.isFinishing());
        ShadowLooper.idleMainLooper();

        AppInfo kept = stored(0);
        assertEquals("com.example.music.Main", kept.getClassName());
        assertEquals("音乐", kept.getDisplayName());
        assertEquals("theme_icon_music", kept.getIconName());
        assertEquals("音乐", text(cell(0)));
        assertEquals(R.drawable.theme_icon_music, cellIcon(0));
    }

    /** A shortcut the service marks not editable answers a long press with a toast, not the editor. */
    @Test
    public void aShortcutThatIsNotEditableOpensNoEditor() throws Exception {
        home();
        // Marks the row not editable through the service, then idles so any update the service
        // posts runs before the long press.
        AppInfo music = stored(0);
        music.setIsCanEdit(false);
        service.updteAppInfo(music);
        ShadowLooper.idleMainLooper();
        shadowOf(launcher).clearNextStartedActivities();
        // The long press is still consumed and returns true, but it only shows a toast and starts
        // nothing.
        assertTrue(cell(0).performLongClick());
        assertEquals("此应用不能编辑", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(launcher).getNextStartedActivity());
    }

    /** A second visit to the icon picker starts without the icon chosen on an earlier one. */
    @Test
    public void aSecondVisitToTheIconPickerForgetsTheEarlierChoice() throws Exception {
        home();
        // Index 4 is a spare cell whose stored icon is theme_icon_add.
        int spare = 4;
        assertEquals("theme_icon_add", stored(spare).getIconName());
        AppSettingActivity setting = edit(spare);
        setting.findViewById(R.id.btn_change_icon).performClick();
        LinkIconActivity first = follow(setting, LinkIconActivity.class);
        choice((RecyclerView) first.findViewById(R.id.recyclerView), 2).findViewById(R.id.icon).performClick();
        press(first, R.string.edit_return);
        returnResult(first, setting);

        setting.findViewById(R.id.btn_change_icon).performClick();
        LinkIconActivity second = follow(setting, LinkIconActivity.class);
        // Nothing may be selected on the second visit although position 2 was chosen on the first;
        // confirming with no choice sets no result intent, so returnResult passes null and the
        // saved icon stays theme_icon_add.
        assertEquals("[]", selected((RecyclerView) second.findViewById(R.id.recyclerView)).toString());
        press(second, R.string.edit_confirm);
        assertNull(shadowOf(second).getResultIntent());
        returnResult(second, setting);
        save(setting);
        assertEquals("theme_icon_add", stored(spare).getIconName());
        assertEquals(R.drawable.theme_icon_add, cellIcon(spare));
    }
}
