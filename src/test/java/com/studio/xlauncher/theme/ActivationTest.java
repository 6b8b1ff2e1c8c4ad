/*
 * Exercises the factory and user activation screens against a local BackendStub that writes each
 * request it keeps to a numbered file in a temporary folder. Helpers find a view by its exact text
 * in the activity's window, decode the QR bitmap with ZXing, and parse the JSON of the n-th kept
 * request. Each test builds a SettingsPath before starting the backend, to reset the app's statics
 * and bind the service. It stops the server in a finally block. Activation outcomes end with
 * assertNotActivated, which checks both the binder's key and the activation file.
 */
package com.studio.xlauncher.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.studio.xlauncher.Constant;
import com.studio.xlauncher.R;
import com.studio.xlauncher.theme.fragment.activation.ActivationLoadingFragment;
import com.studio.xlauncher.theme.fragment.theme.LoadingFragment;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import backend.BackendStub;

/**
 * Job 5: user and factory activation ask the licence server of the stand-in, which refuses; the app
 * stays not activated.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land-mdpi")
public class ActivationTest {

    /**
     * This is a new folder for each test. SettingsPath.backend gives it to the server as the place
     * for request bodies, and sent() reads them back from it.
     */
    @Rule
    public final TemporaryFolder store = new TemporaryFolder();

    /** The view showing the text, found on the screen. */
    private static View withText(View view, String text) {
        // Depth-first search in child order that returns the first view whose whole text equals
        // the given text, so a longer text with the same start does not match.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        // Returns null when nothing matches, which lets the await conditions poll until the text
        // shows.
        return null;
    }

    private static View withText(Activity activity, String text) {
        // The search starts at the decor view, so it covers the activity's layout and its
        // fragments but not dialogs, which have windows of their own.
        return withText(activity.getWindow().getDecorView(), text);
    }

    private static String qr(Activity activity) throws Exception {
        ImageView view = (ImageView) activity.findViewById(R.id.two_code);
        // The ImageView is expected to hold a BitmapDrawable; any other drawable makes this cast
        // throw.
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // One ARGB int per pixel, stored row by row with a stride equal to the width, which is the
        // layout RGBLuminanceSource reads.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // Read as a pure code: its one-module margin is too narrow for finding it in a picture.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }

    /** What the stand-in received with the n-th call it kept. */
    private JSONObject sent(int n) throws Exception {
        // The kept requests are numbered from 1, so sent(1) is the first request the server kept
        // in this test's folder.
        File file = new File(store.getRoot(), "activation-" + n + ".txt");
        return new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    private static void assertNotActivated(SettingsPath path) throws Exception {
        // A null key and an empty key both count as not activated.
        assertTrue(path.binder.getActiveKey() == null || path.binder.getActiveKey().isEmpty());
        assertFalse(new File(Constant.ACTIVE_FILE_PATH).exists());
    }

    @Test
    public void factoryActivationIsRefusedWithItsCodeAndTimesOutWithoutTheBackend() throws Exception {
        SettingsPath path = new SettingsPath();
        // The backend must start after SettingsPath, because SettingsPath's constructor clears the
        // server-URL property that backend() sets.
        BackendStub backend = SettingsPath.backend(store.getRoot());
        try {
            SettingsActivity settings = path.openSettings();
            // Section 2 is the need-help page, which carries the factory activation button.
            SettingsPath.section(settings, 2);
            settings.findViewById(R.id.factory_active).performClick();
            FactoryActivationActivity factory = SettingsPath.follow(settings, FactoryActivationActivity.class);
            String uu = path.binder.getUu();
            // The factory screen's QR is a fixed link with the device's uu appended. The user
            // screen's QR, by contrast, comes from the server.
            assertEquals("http://weixin.qq.com/r/YOUR_QR_CODE_ID?uu=" + uu, qr(factory));

            withText(factory, "立即激活").performClick();
            // The answer comes back on a network thread, so await keeps idling the main looper
            // until the refusal page shows.
            SettingsPath.await("the refusal", () -> withText(factory, "激活失败") != null);
            // The error text ends with the code the server returned, after a colon.
            assertEquals("该设备未通过微信扫码授权，无法激活:-119",
                    ((TextView) factory.findViewById(R.id.text_error)).getText().toString());
            JSONObject device = sent(1);
            // By the time the refusal shows, the loading dialog has been dismissed.
            assertFalse(ActivationLoadingFragment.getInstance().isAdded());
            // The request body carries the device's uu, model, SDK level and the app's version
            // name "1.0".
            assertEquals(uu, device.getString("uu"));
            assertEquals(Build.MODEL, device.getString("model"));
            assertEquals(Build.VERSION.SDK_INT, device.getInt("androidver"));
            assertEquals("1.0", device.getString("vername"));
            assertNotActivated(path);

            // With the server stopped, the second try gets no answer and ends on the timeout page
            // instead of the refusal.
            backend.stop();
            // Leaving the failure page brings the activate button back, so the test can tap it
            // again.
            withText(factory, "返回").performClick();
            SettingsPath.idle();
            withText(factory, "立即激活").performClick();
            SettingsPath.await("the timeout page", () -> withText(factory, "网络连接超时，请检查网络后重试") != null);
            assertNotActivated(path);
        } finally {
            // This runs even when an assertion above fails, so the server's port is released
            // before the next test.
            backend.stop();
        }
    }

    @Test
    public void userActivationShowsTheServersQrAndIsRefused() throws Exception {
        SettingsPath path = new SettingsPath();
        BackendStub backend = SettingsPath.backend(store.getRoot());
        try {
            // The launcher's "activate" button starts it with a plain intent.
            Activity user = Robolectric.buildActivity(UserActivationActivity.class).setup().get();
            // The user screen asks the server for its QR link, so the image is empty until the
            // answer arrives.
            SettingsPath.await("the QR", () -> ((ImageView) user.findViewById(R.id.two_code)).getDrawable() != null);
            // The link is the backend's base URL plus app/authorize, with the binder's uu as the
            // query.
            assertEquals(backend.baseUrl() + "app/authorize?uu=" + path.binder.getUu(), qr(user));

            withText(user, "立即激活").performClick();
            SettingsPath.await("the refusal", () -> withText(user, "激活失败") != null);
            assertEquals("该设备未通过微信扫码授权，无法激活:-119",
                    ((TextView) user.findViewById(R.id.text_error)).getText().toString());
            assertEquals(path.binder.getUu(), sent(1).getString("uu"));
            assertNotActivated(path);
        } finally {
            backend.stop();
        }
    }

    /** Leaving the user screen: its dismissed spinner stops turning, and a QR link that comes back late no longer reaches it. */
    @Test
    public void leavingTheUserScreenStopsItsSpinnerAndQrRequest() throws Exception {
        // The object is needed only for its resets of the statics and for starting the service.
        new SettingsPath();
        BackendStub backend = SettingsPath.backend(store.getRoot());
        CountDownLatch left = new CountDownLatch(1);
        // The QR handler blocks on a server thread until the latch opens, so its answer surely
        // arrives only after the screen has been destroyed.
        backend.put("app/twocode", (ex, q) -> {
            try {
                left.await();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            // A successful answer with an scurl field, which would update the screen if it still
            // reached it.
            BackendStub.ok(ex, "\"scurl\":\"http://qr.example\"");
        });
        try {
            ActivityController<UserActivationActivity> user = Robolectric.buildActivity(UserActivationActivity.class).setup();
            // getInstance hands out one shared fragment, so both show() calls below use the same
            // object.
            LoadingFragment spinner = ActivationLoadingFragment.getInstance();
            spinner.show(user.get().getSupportFragmentManager(), "");
            ShadowLooper.idleMainLooper();
            // The first shown view's icon is kept so it can be checked after that view is
            // dismissed.
            View icon = spinner.getView().findViewById(R.id.icon_activated);
            spinner.dismiss();
            ShadowLooper.idleMainLooper();
            // The rotation is reset to 0, so any turning that goes on in this dismissed view will
            // show up as a nonzero value.
            icon.setRotation(0f);
            // shown again with a new view: the dismissed one turns no more
            spinner.show(user.get().getSupportFragmentManager(), "");
            ShadowLooper.idleMainLooper();
            spinner.dismiss();
            // The view is looked up while the activity is still alive, so it can be checked after
            // destroy.
            View error = user.get().findViewById(R.id.network_error);
            user.get().findViewById(R.id.later_active).performClick();
            // The screen is destroyed before the latch opens, which makes the QR answer come back
            // late.
            user.pause().stop().destroy();
            left.countDown();
            // Fifty turns, each sleeping 10 ms and then advancing the looper 130 ms, give about
            // 6.5 s of looper time for the late answer and any animation to run.
            for (int i = 0; i < 50; i++) {
                Thread.sleep(10);
                ShadowLooper.idleMainLooper(130, TimeUnit.MILLISECONDS);
            }
            // Rotation still at 0 means the dismissed icon did not turn.
            assertEquals(0f, icon.getRotation(), 0f);
            // The network error view is still GONE after the late answer.
            assertEquals(View.GONE, error.getVisibility());
        } finally {
            // Opens the latch again in case the test failed before the first countDown, so the
            // blocked server thread returns before stop().
            left.countDown();
            backend.stop();
        }
    }
}
