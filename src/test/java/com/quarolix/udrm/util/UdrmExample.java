/*
 * Walks through the library as an app uses it and prints each result: register a listener through
 * the rights check and DRM info, turn a local m3u8 file into a play URL, stop the agent, then
 * start and stop OTT playback on the LibUDRM singleton. Nothing is asserted; the printed lines
 * show the outcome.
 */
package com.quarolix.udrm.util;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Does what an app does with the library and prints each result. */
@RunWith(RobolectricTestRunner.class)
public class UdrmExample {

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        OnUDRMListener listener = new OnUDRMListener() {
            public void onInfoListener(int what, int extras, Object obj) {
                System.out.println("listener info: " + what + ", " + extras + ", " + obj);
            }
            public void onErrorListener(int what, int extras, String obj) {
                System.out.println("listener error: " + what + ", " + extras + ", " + obj);
            }
            public void onEventListener(int which, int extras, String path) {
                System.out.println("listener event: " + which + ", " + extras + ", " + path);
            }
        };
        // The agent type is set before any call that picks an agent, since the rights check and
        // startPlayerAgent depend on it.
        UDRM udrm = new UDRM(context);
        udrm.setAgentType(1);
        System.out.println("checkUdrmRights: " + udrm.checkUdrmRights("URI=http://localhost/drm",
                "user", "password", "auth", "00:11:22:33:44:55", "content", "operator", listener));
        System.out.println("UDRMSetDrmInfo: " + udrm.UDRMSetDrmInfo("http://localhost/drm",
                "00:11:22:33:44:55", "auth", "content", listener));
        // A minimal playlist whose first bytes mark it as m3u8, so under type 1 the play URL is
        // the local proxy.m3u8 address.
        File playlist = new File(context.getFilesDir(), "example.m3u8");
        try (FileWriter writer = new FileWriter(playlist)) {
            writer.write("#EXTM3U\n#EXT-X-ENDLIST\n");
        }
        System.out.println("play URL: " + udrm.startPlayerAgent(playlist.getPath()));
        // The agent is stopped before OTT playback starts on the singleton.
        System.out.println("stopPlayerAgent: " + udrm.stopPlayerAgent());

        LibUDRM lib = LibUDRM.getInstance();
        System.out.println("UDRMAgentOTTStart: " + lib.UDRMAgentOTTStart("user", "password",
                "00:11:22:33:44:55", "device", "http://localhost/video.m3u8", "auth", 0));
        System.out.println("play state: " + lib.UDRMAgentOTTGetPlayState());
        // After stop, the play state is expected to read 5, as LibUDRMTest shows.
        lib.UDRMAgentOTTStop();
        System.out.println("play state after stop: " + lib.UDRMAgentOTTGetPlayState());
    }
}
