package com.quarolix.udrm.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UDRMTest {

    @Test
    public void newUdrmLoadsAndInitialisesTheNativeLibrary() {
        new UDRM(RuntimeEnvironment.getApplication());
        assertNotNull(LibUDRMPlayer.getExistingInstance());
        assertEquals("", new UDRM(RuntimeEnvironment.getApplication()).getDeviceID());
    }
}
