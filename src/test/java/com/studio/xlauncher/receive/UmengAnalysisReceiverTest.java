/*
 * Feeds intents to UmengAnalysisReceiver and checks the event id and the parameters it passes to
 * MobclickAgent.onEvent. The EventRecorder shadow stores each call in a static list and then
 * forwards it to the real SDK method through the reflector. The list is cleared before each test,
 * and receive asserts that exactly one event was recorded.
 */
package com.studio.xlauncher.receive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Context;
import android.content.Intent;

import com.studio.xlauncher.entity.DreamBean;
import com.umeng.analytics.MobclickAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The three analytics broadcasts become Umeng events. Each event still goes through the real SDK; a
 * shadow only notes what was handed to it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UmengAnalysisReceiverTest.EventRecorder.class)
public class UmengAnalysisReceiverTest {

    static final List<Object[]> events = new ArrayList<>();

    @Implements(MobclickAgent.class)
    public static class EventRecorder {
        @Implementation
        protected static void onEvent(Context context, String eventId, Map<String, String> params) {
            events.add(new Object[]{eventId, params});
            // @Direct reaches the original method and bypasses this shadow, so the forward does
            // not loop back into the recorder.
            reflector(MobclickAgentReflector.class).onEvent(context, eventId, params);
        }
    }

    @ForType(MobclickAgent.class)
    interface MobclickAgentReflector {
        @Static
        @Direct
        void onEvent(Context context, String eventId, Map<String, String> params);
    }

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void clear() {
        events.clear();
    }

    @SuppressWarnings("unchecked")
    private Map<String, String> receive(Intent intent, String expectedEvent) {
        new UmengAnalysisReceiver().onReceive(context, intent);
        // Exactly one event, so a receiver that sent an event twice, or sent an extra one, would
        // fail here.
        assertEquals(1, events.size());
        assertEquals(expectedEvent, events.get(0)[0]);
        // The cast is unchecked because entries are stored as Object[].
        return (Map<String, String>) events.get(0)[1];
    }

    @Test
    public void screenSaverEventNamesTheDreamAndNeedsItsId() {
        Intent intent = new Intent(UmengAnalysisReceiver.ACTION_UMENG_SCREEN_SAVE_USING);
        // Without a screen_save_id extra, no event is sent.
        new UmengAnalysisReceiver().onReceive(context, intent);
        assertTrue(events.isEmpty());

        intent.putExtra("screen_save_id", DreamBean.ID_CUSTOM_DREAM);
        Map<String, String> params = receive(intent, "screen_save_using");
        // The id is reported as its decimal string, and the name is looked up from
        // DreamBean.titles.
        assertEquals("100", params.get("screen_save_id"));
        assertEquals(DreamBean.titles[3], params.get("screen_save_name"));
    }

    @Test
    public void themeEventCarriesTheThemeExtras() {
        Intent intent = new Intent(UmengAnalysisReceiver.ACTION_UMENG_THEME_USING)
                .putExtra("theme_brand_using", "brand")
                .putExtra("theme_model_using", "model")
                .putExtra("theme_name_using", "name")
                .putExtra("theme_id_using", "7");
        Map<String, String> params = receive(intent, "theme_using");
        assertEquals("brand", params.get("theme_brand_using"));
        assertEquals("model", params.get("theme_model_using"));
        assertEquals("name", params.get("theme_name_using"));
        assertEquals("7", params.get("theme_id_using"));
    }

    @Test
    public void screenEventReportsMissingValuesAsMinusOne() {
        // Height and sw are left out on purpose, to see them reported as -1.
        Intent intent = new Intent(UmengAnalysisReceiver.ACTION_UMENG_SCREEN_PROPERTY)
                .putExtra("screen_width", 1024)
                .putExtra("densityDpi", 160);
        Map<String, String> params = receive(intent, "screen_property");
        assertEquals("1024", params.get("screen_width"));
        assertEquals("-1", params.get("screen_height"));
        // The densityDpi extra is reported under the lowercase key densitydpi.
        assertEquals("160", params.get("densitydpi"));
        assertEquals("-1", params.get("sw"));
    }

    @Test
    public void otherActionsSendNothing() {
        // An action that is not one of the three analytics actions records no event.
        new UmengAnalysisReceiver().onReceive(context, new Intent("com.studio.xlauncher.OTHER"));
        assertTrue(events.isEmpty());
    }
}
