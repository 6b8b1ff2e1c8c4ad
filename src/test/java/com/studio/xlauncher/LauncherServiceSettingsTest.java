/*
 * Sets every value the service keeps, restarts the service and reads each one back, then checks
 * how syncConfigs merges an incoming array with values already set. By the test's checks, the four
 * entries stand for screen-save time, speed offset, speed mock and lock home. A value set earlier
 * wins over the incoming one, a value still at its default is taken, and flags only go from off to
 * on.
 */
package com.studio.xlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 1: the settings store behind ILauncherService's getters and setters.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherServiceSettingsTest {

    @Test
    public void everySettingSurvivesARestartOfTheService() throws Exception {
        ServiceClient client = ServiceClient.start();
        ILauncherService s = client.service;
        s.setScreenSaveTime(30);
        s.setSpeedOffsetPos(80);
        s.enableSpeedMock(true);
        s.enablePassthrough(false);
        s.enableAutoStart(true);
        s.enableLockHome(true);
        s.enableFloatBall(true);
        s.setStandbyScreenId(3);
        s.setFirstStart(false);
        s.setActiveKey("key");
        s.setUu("uu");
        s.setSign("sign");
        s.setScreenSaveImgPath("/img.jpg");
        s.setScreenSaveOriginImgPath("/origin.jpg");
        s.enableMultiSample(false);
        s.setMockClickHome1(2);
        s.setEnableMockClickHome2(true);
        s.setSkipVerCode(9);

        client.restart();
        s = client.service;
        assertEquals(30, s.getScreenSaveTime());
        assertEquals(80, s.getSpeedOffsetPos());
        assertTrue(s.getEnableSpeedMock());
        assertFalse(s.getEnablePassthrough());
        assertTrue(s.getEnableAutoStart());
        assertTrue(s.getEnableLockHome());
        assertTrue(s.getEnableFloatBall());
        assertEquals(3, s.getStandbyScreenId());
        assertFalse(s.isFirstStart());
        assertEquals("key", s.getActiveKey());
        assertEquals("uu", s.getUu());
        assertEquals("sign", s.getSign());
        assertEquals("/img.jpg", s.getScreenSaveImgPath());
        assertEquals("/origin.jpg", s.getScreenSaveOriginImgPath());
        assertFalse(s.getEnableMultiSample());
        assertEquals(2, s.getMockClickHome1());
        assertTrue(s.getEnableMockClickHome2());
        assertEquals(9, s.getSkipVerCode());
    }

    @Test
    public void syncConfigsAdoptsValuesOnlyOverDefaultsAndOnlySwitchesFlagsOn() throws Exception {
        ServiceClient client = ServiceClient.start();
        ILauncherService s = client.service;
        s.setScreenSaveTime(30);
        // Screen-save time was already set to 30, so the incoming 60 is ignored. The speed offset
        // is still at its default, so 90 is taken, and the two 1 flags switch on.
        s.syncConfigs(new int[]{60, 90, 1, 1});
        assertEquals(30, s.getScreenSaveTime());
        assertEquals(90, s.getSpeedOffsetPos());
        assertTrue(s.getEnableSpeedMock());
        assertTrue(s.getEnableLockHome());

        // A second sync with other values and 0 flags changes nothing: 90 is no longer a default
        // and 0 never switches a flag off, as the reads after the restart show.
        s.syncConfigs(new int[]{15, 70, 0, 0});
        client.restart();
        s = client.service;
        assertEquals(30, s.getScreenSaveTime());
        assertEquals(90, s.getSpeedOffsetPos());
        assertTrue(s.getEnableSpeedMock());
        assertTrue(s.getEnableLockHome());
    }
}
