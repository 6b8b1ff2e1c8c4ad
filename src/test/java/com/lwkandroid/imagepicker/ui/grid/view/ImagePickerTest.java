/*
 * Robolectric tests that drive the image picker from its grid through the storage list and SD card
 * folders to a crop whose result the screen saver shows; they also cover copying from a USB stick
 * and the clock widget. start resets Glide and the GreenDao and ImagePicker singletons and runs
 * AsyncTasks inline, so each test starts from fresh state. Helpers mount fake storage volumes,
 * write blank PNGs, open activities and follow each one's next started intent. The qualifiers fix
 * a 1024x600 landscape mdpi screen, which the crop-ratio and saved-size checks depend on.
 */
package com.lwkandroid.imagepicker.ui.grid.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.github.mjdev.libaums.fs.AbstractUsbFile;
import com.github.mjdev.libaums.fs.UsbFile;
import com.lwkandroid.imagepicker.ImagePicker;
import com.lwkandroid.imagepicker.R;
import com.lwkandroid.imagepicker.data.ImageBean;
import com.lwkandroid.imagepicker.data.FileInfo;
import com.lwkandroid.imagepicker.ui.crop.ImageCropActivity;
import com.lwkandroid.imagepicker.widget.view.CropView;
import com.lwkandroid.imagepicker.widget.view.DigitalClockWithMore;
import com.studio.xlauncher.AppHost;
import com.studio.xlauncher.Constant;
import com.studio.xlauncher.ILauncherService;
import com.studio.xlauncher.entity.DreamBean;
import com.studio.xlauncher.manager.GreenDaoManager;
import com.studio.xlauncher.screensave.ScreenSaveActivity;
import com.studio.xlauncher.screensave.ScreenSaveSelectActivity;
import com.studio.xlauncher.theme.UserActivationActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/**
 * The picture picker, from its grid (where ImagePicker.startCrop leads once activated): storages,
 * folders, and the crop whose result the screen-saver list stores. Pictures are files placed on
 * the SD card; the SD card is a mounted storage volume.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land-mdpi")
public class ImagePickerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Root of the sandbox's external storage; tests create pictures under it and mount it as the
     * SD card volume.
     */
    private final File sd = Environment.getExternalStorageDirectory();
    /**
     * Used to read back the stored screen-saver paths and to choose the screen saver.
     */
    private ILauncherService service;
    /**
     * Set by openStorages and kept because the crop result is later delivered back to this grid.
     */
    private ImageDataActivity picker;

    @Before
    public void start() {
        // Clears Glide state left over from an earlier test before the new application begins
        // loading images.
        Glide.tearDown();
        // Each test gets a new database and storage: the app's singletons start again.
        ReflectionHelpers.setStaticField(GreenDaoManager.class, "instance", null);
        ReflectionHelpers.setStaticField(ImagePicker.class, "instance", null);
        // The folder listing runs at once, so idling the main looper delivers it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Binds in-process by calling onBind directly and wrapping the returned binder through the
        // AIDL stub.
        service = ILauncherService.Stub.asInterface(AppHost.start().get().onBind(null));
    }

    @After
    public void stopGlide() {
        // Torn down again so the Glide singleton does not carry over into the next test.
        Glide.tearDown();
    }

    private static void picture(File file, int width, int height) throws IOException {
        file.getParentFile().mkdirs();
        // Writes an all-black RGB image of the given size as PNG whatever the extension, so A.jpg
        // below holds PNG bytes.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
    }

    private StorageVolume volume(File root, String label, String state) {
        // The label serves as both the volume's id and its description; the state decides whether
        // the storage list shows it.
        return new StorageVolumeBuilder(label, root, label, Process.myUserHandle(), state).build();
    }

    private void mount(StorageVolume volume) {
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(volume);
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup runs the activity up to resumed and visible, and idling then runs its posted work,
        // such as the folder listing.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static Intent next(Activity from, Class<?> expected) {
        // Takes the intent off the shadow's queue, so each started activity can be checked only
        // once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The picker grid, as startCrop opens it; its first cell opens the storage list. */
    private DiskActivity openStorages() {
        picker = open(ImageDataActivity.class, new Intent(app, ImageDataActivity.class));
        ((GridView) picker.findViewById(R.id.image_data_grid)).getChildAt(0)
                .findViewById(R.id.open_dir_select).performClick();
        return open(DiskActivity.class, next(picker, DiskActivity.class));
    }

    private static List<String> storages(DiskActivity disk) {
        GridView grid = disk.findViewById(R.id.disks);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Each row is written as name and path joined by one space, the form the assertions
            // compare against.
            shown.add(((TextView) grid.getChildAt(i).findViewById(R.id.name)).getText() + " "
                    + ((TextView) grid.getChildAt(i).findViewById(R.id.path)).getText());
        }
        return shown;
    }

    private ImageDirActivity openSdCard() {
        mount(volume(sd, "SD卡", Environment.MEDIA_MOUNTED));
        DiskActivity disk = openStorages();
        GridView grid = disk.findViewById(R.id.disks);
        // Clicking the first row, the only mounted volume in these tests, opens that volume's
        // folders and finishes the storage list.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertTrue(disk.isFinishing());
        return open(ImageDirActivity.class, next(disk, ImageDirActivity.class));
    }

    private static GridView entries(ImageDirActivity dir) {
        return dir.findViewById(R.id.dirs_list);
    }

    private static String[] names(ImageDirActivity dir) {
        GridView grid = entries(dir);
        // Reads the adapter rather than the child views, so entries outside the visible cells are
        // counted too.
        String[] names = new String[grid.getAdapter().getCount()];
        for (int i = 0; i < names.length; i++) {
            names[i] = ((FileInfo) grid.getAdapter().getItem(i)).getFile().getName();
        }
        return names;
    }

    private static void tap(ImageDirActivity dir, String name) {
        String[] names = names(dir);
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(name)) {
                // Clicks with a null view, and with both position and id equal to the index.
                entries(dir).performItemClick(null, i, i);
                // Idling delivers the listing the tap started, so the grid is up to date on
                // return.
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    private static String shownPath(ImageDirActivity dir) {
        return ((TextView) dir.findViewById(R.id.dirs_name)).getText().toString();
    }

    @Test
    public void storageListShowsTheSdCard() {
        mount(volume(sd, "SD卡", Environment.MEDIA_MOUNTED));
        // A removed volume under a sibling path must not appear in the list.
        mount(volume(new File(sd.getParentFile(), "sdcard2"), "removed", Environment.MEDIA_REMOVED));
        // libaums finds no USB stick here, so only the mounted SD card is listed.
        assertEquals(Collections.singletonList("SD卡 " + sd.getPath()), storages(openStorages()));
    }

    @Test
    public void storageListFollowsUsbAndMediaEvents() throws Exception {
        DiskActivity disk = openStorages();
        // Nothing is mounted yet, so the list starts empty.
        assertTrue(storages(disk).isEmpty());

        // A stick that the system mounts as a volume: the attach broadcast refreshes the list.
        File stickRoot = new File(sd.getParentFile(), "udisk");
        StorageVolume stick = volume(stickRoot, "U盘", Environment.MEDIA_MOUNTED);
        mount(stick);
        // The device only carries the attach broadcast; the listed entry comes from the mounted
        // volume.
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x1234, 0x5678, 0, 0, 0,
                "Maker", "Stick", "1.0", new UsbConfiguration[0], "1", false, false, false, false, false).build(new IUsbSerialReader.Default());
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
        ShadowLooper.idleMainLooper();
        assertEquals(Collections.singletonList("U盘 " + stickRoot.getPath()), storages(disk));

        // The volume list is emptied before the unmount broadcast, so the refresh that the
        // broadcast triggers finds nothing.
        shadowOf(app.getSystemService(StorageManager.class)).resetStorageVolumeList();
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.fromFile(stickRoot)));
        ShadowLooper.idleMainLooper();
        assertTrue(storages(disk).isEmpty());
    }

    @Test
    public void foldersComeFirstThenPicturesAndBackGoesUp() throws Exception {
        File pictures = new File(sd, "Pictures");
        picture(new File(pictures, "b.png"), 64, 48);
        picture(new File(pictures, "A.jpg"), 64, 48);
        // Eight entries are created so the listing can be checked to drop hidden names,
        // non-pictures and zero-byte pictures; of the eight, only Trip, zoo, A.jpg and b.png
        // remain.
        picture(new File(pictures, ".hidden.png"), 64, 48);
        picture(new File(pictures, "zoo/c.png"), 64, 48);
        // Trip stays empty and is still listed, so folders are shown whether or not they hold
        // pictures.
        new File(pictures, "Trip").mkdirs();
        new File(pictures, ".thumbs").mkdirs();
        new File(pictures, "notes.txt").createNewFile();
        new File(pictures, "empty.png").createNewFile();

        ImageDirActivity dir = openSdCard();
        assertEquals(sd.getPath(), shownPath(dir));
        tap(dir, "Pictures");
        assertEquals(pictures.getPath(), shownPath(dir));
        // Both folders come before both pictures.
        assertArrayEquals(new String[]{"Trip", "zoo", "A.jpg", "b.png"}, names(dir));
        tap(dir, "zoo");
        assertArrayEquals(new String[]{"c.png"}, names(dir));

        // Back inside a folder goes up one level and relists instead of finishing.
        dir.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertEquals(pictures.getPath(), shownPath(dir));
        assertArrayEquals(new String[]{"Trip", "zoo", "A.jpg", "b.png"}, names(dir));
        // The on-screen back control behaves like the Back key.
        dir.findViewById(R.id.back).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(sd.getPath(), shownPath(dir));
        // At the card's root, Back returns to the storage list.
        dir.onBackPressed();
        // Only at the card's root does Back finish, and next confirms that the storage list is
        // started again.
        assertTrue(dir.isFinishing());
        next(dir, DiskActivity.class);
    }

    @Test
    public void emptyOrUnreadableFolderShowsEmpty() throws Exception {
        File trip = new File(sd, "Trip");
        File day = new File(trip, "Day1");
        new File(sd, "Empty").mkdirs();
        day.mkdirs();
        ImageDirActivity dir = openSdCard();

        tap(dir, "Empty");
        assertEquals(0, entries(dir).getAdapter().getCount());
        dir.onBackPressed();
        ShadowLooper.idleMainLooper();

        // The folders are taken off the card while one is open: going up lists a folder that
        // can't be read (listFiles gives null).
        tap(dir, "Trip");
        tap(dir, "Day1");
        // Children are deleted first because File.delete removes only empty directories.
        day.delete();
        trip.delete();
        dir.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertEquals(trip.getPath(), shownPath(dir));
        assertEquals(0, entries(dir).getAdapter().getCount());
        // An unreadable folder shows as empty, and the activity stays open.
        assertFalse(dir.isFinishing());

        // A folder on a stick that can't be listed (pulled out) lists empty too.
        dir.onBackPressed();
        ShadowLooper.idleMainLooper();
        // Back from the vanished Trip reaches the card root, which still lists Empty.
        assertTrue(entries(dir).getAdapter().getCount() > 0);
        FileInfo stickFolder = new FileInfo();
        stickFolder.setType(1);
        // A StickFile without content throws on listFiles, which is how this stick folder cannot
        // be listed.
        stickFolder.setUsbFile(new StickFile("DCIM", null));
        // LoadTask is an inner class, so it is created through the activity; with the inline
        // executor it runs during execute.
        dir.new LoadTask().execute(stickFolder);
        ShadowLooper.idleMainLooper();
        assertEquals(0, entries(dir).getAdapter().getCount());
    }

    @Test
    public void clocksMadeInCodeTickOnTheirOwnAndStopWatchingSettingsWhenDetached() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ViewGroup content = host.findViewById(android.R.id.content);
        // Observers already registered on the settings URI before the clocks exist, so that only
        // the clocks' own are counted.
        int watchers = shadowOf(host.getContentResolver()).getContentObservers(Settings.System.CONTENT_URI).size();
        DigitalClockWithMore gone = new DigitalClockWithMore(host);
        DigitalClockWithMore kept = new DigitalClockWithMore(host, null, 0);
        content.addView(gone);
        content.addView(kept);
        // After one clock is detached the count is one higher, so the detached clock unregistered
        // and the kept one still watches.
        content.removeView(gone);
        assertEquals(watchers + 1, shadowOf(host.getContentResolver()).getContentObservers(Settings.System.CONTENT_URI).size());
        TextView time = (TextView) kept.getChildAt(0);
        time.setText("");
        // The text was blanked first, so one second of main-looper time must refill it on its own
        // for the assertion to pass.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNotEquals("", time.getText().toString());
    }

    @Test
    public void pickedPictureIsCroppedToTheScreenAndBecomesTheCustomScreenSaver() throws Exception {
        File chosen = new File(sd, "DCIM/car.png");
        picture(chosen, 800, 800);

        // The list sets up the picker and its result listener; not activated, it leads to activation.
        ScreenSaveSelectActivity select = open(ScreenSaveSelectActivity.class, new Intent(app, ScreenSaveSelectActivity.class));
        RecyclerView rows = select.findViewById(com.studio.xlauncher.R.id.recyclerView);
        // The custom screen saver's row is found by its id, so the test does not depend on where
        // the row sits.
        int custom = DreamBean.getPosition(DreamBean.ID_CUSTOM_DREAM);
        rows.getLayoutManager().findViewByPosition(custom).findViewById(com.studio.xlauncher.R.id.screen_img).performClick();
        // Lets the first click's posted work finish before the second click.
        ShadowLooper.idleMainLooper();
        rows.getLayoutManager().findViewByPosition(custom).findViewById(com.studio.xlauncher.R.id.edit_or_preview).performClick();
        next(select, UserActivationActivity.class);

        ImageDirActivity dir = openSdCard();
        tap(dir, "DCIM");
        tap(dir, "car.png");
        // Tapping a picture finishes the folder list and hands the file to the picker grid, which
        // then starts the crop.
        assertTrue(dir.isFinishing());

        // The picker grid got the picture and crops it.
        ShadowActivity.IntentForResult crop = shadowOf(picker).getNextStartedActivityForResult();
        // The crop request carries the chosen file's absolute path under originPath.
        assertEquals(chosen.getPath(), crop.intent.getStringExtra("originPath"));
        ImageCropActivity cropper = open(ImageCropActivity.class, crop.intent);
        // The frame has the screen's ratio (1024x600 here).
        Rect frame = ((CropView) cropper.findViewById(R.id.crop_view)).getCropRect();
        // 1024/600 is about 1.707; the 0.01 tolerance absorbs pixel rounding of the frame.
        assertEquals(1024f / 600f, frame.width() / (float) frame.height(), 0.01f);
        cropper.findViewById(R.id.crop_done).performClick();
        // Robolectric does not pass results between activities by itself, so the cropper's result
        // is handed to the picker by hand.
        shadowOf(picker).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        ShadowLooper.idleMainLooper();
        assertTrue(picker.isFinishing());

        String cropped = service.getScreenSaveImgPath();
        assertEquals(chosen.getPath(), service.getScreenSaveOriginImgPath());
        // The saved crop lies under the launcher's image directory and must be scaled to the full
        // 1024x600 screen.
        assertTrue(cropped.startsWith(Constant.IMG_DIR));
        BitmapFactory.Options size = new BitmapFactory.Options();
        // Only the header size is read, without decoding the pixels.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(cropped, size);
        assertEquals(1024, size.outWidth);
        assertEquals(600, size.outHeight);

        // The custom (clock) screen saver shows the cropped picture.
        service.setStandbyScreenId(DreamBean.ID_CUSTOM_DREAM);
        ScreenSaveActivity saver = open(ScreenSaveActivity.class, new Intent(app, ScreenSaveActivity.class));
        ImageView background = saver.findViewById(com.studio.xlauncher.R.id.background);
        // The background loads asynchronously; up to 200 polls of 10 ms give it about two seconds
        // before the cast below.
        for (int i = 0; i < 200 && background.getDrawable() == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        Bitmap shown = ((BitmapDrawable) background.getDrawable()).getBitmap();
        assertEquals(1024, shown.getWidth());
        assertEquals(600, shown.getHeight());
        // Removed so the cropped file does not remain for later tests.
        new File(cropped).delete();
    }

    /** A picture file on a USB stick as libaums hands it over; without content every read fails. */
    static class StickFile extends AbstractUsbFile {
        private final String name;
        /**
         * A null content makes reads throw IOException, while getLength still reports 1024, so the
         * file does not look empty to a copier.
         */
        private final byte[] content;

        StickFile(String name, byte[] content) {
            this.name = name;
            this.content = content;
        }

        /**
         * A plain file, never a directory or root, and with no parent.
         */
        @Override public boolean isDirectory() { return false; }
        @Override public String getName() { return name; }
        @Override public void setName(String newName) { throw new UnsupportedOperationException(); }
        @Override public long createdAt() { return 0; }
        @Override public long lastModified() { return 0; }
        @Override public long lastAccessed() { return 0; }
        @Override public UsbFile getParent() { return null; }
        @Override public String[] list() { throw new UnsupportedOperationException(); }
        /**
         * Listing always throws, which the LoadTask check above relies on.
         */
        @Override public UsbFile[] listFiles() throws IOException { throw new IOException("stick pulled out"); }
        @Override public long getLength() { return content == null ? 1024 : content.length; }
        @Override public void setLength(long length) { throw new UnsupportedOperationException(); }
        @Override public void read(long offset, ByteBuffer destination) throws IOException {
            if (content == null) {
                throw new IOException("stick pulled out");
            }
            // Fills all the space left in the buffer starting at offset, so a read must ask for no
            // more than the content holds.
            destination.put(content, (int) offset, destination.remaining());
        }
        @Override public void write(long offset, ByteBuffer source) { throw new UnsupportedOperationException(); }
        @Override public void flush() { }
        @Override public void close() { }
        @Override public UsbFile createDirectory(String n) { throw new UnsupportedOperationException(); }
        @Override public UsbFile createFile(String n) { throw new UnsupportedOperationException(); }
        @Override public void moveTo(UsbFile destination) { throw new UnsupportedOperationException(); }
        @Override public void delete() { throw new UnsupportedOperationException(); }
        @Override public boolean isRoot() { return false; }
    }

    @Test
    public void pictureFromAStickIsCopiedIntoTheImageFolderAndHandedBackUnlessTheCopyFails() throws Exception {
        final List<ImageBean> results = new ArrayList<>();
        // The listener collects every bean the picker hands back after a copy.
        ImagePicker.getInstance().doCrop(null).setOnResultListener(new ImagePicker.OnResultListener() {
            @Override
            public void onResult(ImageBean bean) {
                results.add(bean);
            }
        });
        ImageDirActivity dir = openSdCard();
        File folder = new File(ImageDirActivity.IMG_DIR);
        // The image folder's files are deleted and the folder removed, so the copy below has to
        // create it; listFiles gives null when the folder does not exist yet.
        File[] old = folder.listFiles();
        for (int i = 0; old != null && i < old.length; i++) {
            old[i].delete();
        }
        folder.delete();

        // A stick file without content makes the copy fail: the activity stays open and no result
        // is delivered.
        dir.new CopyTask().execute(new StickFile("lost.png", null));
        ShadowLooper.idleMainLooper();
        assertFalse(dir.isFinishing());
        assertTrue(results.isEmpty());

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", png);
        // This time the stick file holds real PNG bytes, and the copy must match them byte for
        // byte under the same name in the image folder.
        dir.new CopyTask().execute(new StickFile("car.png", png.toByteArray()));
        ShadowLooper.idleMainLooper();
        File copy = new File(folder, "car.png");
        assertArrayEquals(png.toByteArray(), Files.readAllBytes(copy.toPath()));
        assertTrue(dir.isFinishing());
        // The bean that is handed back points at the local copy, not at the file on the stick.
        assertEquals(copy.getPath(), results.get(0).getOriginPath());
        copy.delete();
    }
}
