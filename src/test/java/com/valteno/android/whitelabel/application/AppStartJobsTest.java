package com.valteno.android.whitelabel.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.AppConfig;

@RunWith(RobolectricTestRunner.class)
public class AppStartJobsTest {

    @Test
    public void appStartsWithShippedConfig() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof WHTApplication);
        assertEquals("sidebar", AppConfig.getInstance().getRootInterface());
        assertEquals(2, AppConfig.getInstance().getSections().size());
        assertEquals("demo", AppConfig.getInstance().getStationId());
    }
}
