/*
 * Robolectric tests for the UDRM front end: agent-type choice, play URLs built from a source's
 * scheme or its first bytes, rights checks, error-code mapping, native callbacks turned into
 * listener calls, surface hand-off, and LogcatHelper's timestamped log file. Recorder turns each
 * listener call into one line so whole sequences can be compared. HTTP sources are probed by a
 * local HttpServer, and local ones by files written to the app's files directory.
 */
package com.quarolix.udrm.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class UDRMTest {

    /**
     * Leading bytes of each source kind that startPlayerAgent tells apart; they are written as
     * ISO-8859-1 so each char becomes exactly one byte.
     */
    private static final String M3U8 = "#EXTM3U\n";
    private static final String MP4 = "\0\0\0\u0018ftypmp42";
    private static final String TS = "G@\0\u0010\0\0\0\0";

    /** Records what reaches a listener, one line a call. */
    static class Recorder implements OnUDRMListener {
        /**
         * One line per call, in arrival order, shaped like "error -6 -70001 Authorization error.".
         */
        final List<String> calls = new ArrayList<>();

        public void onInfoListener(int what, int extras, Object obj) {
            calls.add("info " + what + " " + extras + " " + obj);
        }

        public void onErrorListener(int what, int extras, String obj) {
            calls.add("error " + what + " " + extras + " " + obj);
        }

        public void onEventListener(int which, int extras, String path) {
            calls.add("event " + which + " " + extras + " " + path);
        }
    }

    private UDRM udrm(int agentType) {
        UDRM udrm = new UDRM(RuntimeEnvironment.getApplication());
        udrm.setAgentType(agentType);
        return udrm;
    }

    /**
     * Writes the header as a file's only bytes and returns its path, because startPlayerAgent
     * decides a local source's kind by reading its start.
     */
    private String file(String name, String header) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(header.getBytes(StandardCharsets.ISO_8859_1));
        }
        return file.getPath();
    }

    @Test
    public void newUdrmLoadsAndInitialisesTheNativeLibrary() {
        // Building a UDRM must already have created the player; the device ID reads as empty here.
        UDRM udrm = udrm(1);
        assertNotNull(LibUDRMPlayer.getExistingInstance());
        assertEquals("", udrm.getDeviceID());
    }

    @Test
    public void setAgentTypeChoosesTheAgentAndFallsBackToM3u8() {
        // isCCTV is static, so every setAgentType overwrites it for all instances: 0 gives 0 and 7
        // gives 1.
        udrm(0);
        assertEquals(0, UDRM.isCCTV);
        udrm(7);
        assertEquals(1, UDRM.isCCTV);
        // Type 2 returns the source URL unchanged, and switching the same instance to 1 routes it
        // through the local m3u8 proxy on port 8098.
        UDRM direct = udrm(2);
        assertEquals("rtsp://host/live", direct.startPlayerAgent("rtsp://host/live"));
        direct.setAgentType(1);
        assertEquals("http://127.0.0.1:8098/proxy.m3u8", direct.startPlayerAgent("rtsp://host/live"));
    }

    @Test
    public void checkUdrmRightsReturnsTheLicenceServersRefusalAsAGeneralCode() {
        Recorder listener = new Recorder();
        // The licence server's -70001 refusal comes back as general code -7.
        assertEquals(-7, udrm(1).checkUdrmRights("<drm URI=http://localhost/drm", "user", "secret",
                "auth", "00:11:22:33:44:55", "content", "operator", listener));
    }

    @Test
    public void toGeneralErrorMapsEachBlockAndLeavesUnlistedCodes() {
        // Listed codes map to their block's general code (for example -10029 and -10031 to -1),
        // -30000 and -70001 both give -7, and an unlisted code such as -12345 comes back
        // unchanged.
        assertEquals(0, UdrmError.toGeneralError(0));
        assertEquals(-1, UdrmError.toGeneralError(-10029));
        assertEquals(-2, UdrmError.toGeneralError(-20007));
        assertEquals(-3, UdrmError.toGeneralError(-30044));
        assertEquals(-7, UdrmError.toGeneralError(-30000));
        assertEquals(-7, UdrmError.toGeneralError(-70001));
        assertEquals(-9, UdrmError.toGeneralError(-90003));
        assertEquals(-1, UdrmError.toGeneralError(-10031));
        assertEquals(-12345, UdrmError.toGeneralError(-12345));
    }

    @Test
    public void startPlayerAgentGivesAPlayUrlForLocalFilesByTheirHeader() throws Exception {
        // With type 1 an m3u8 file gives the fixed proxy.m3u8 URL, and with type 0 its path is
        // appended after /proxy/; a TS file is always appended that way.
        String m3u8 = file("a.m3u8", M3U8);
        assertEquals("http://127.0.0.1:8098/proxy.m3u8", udrm(1).startPlayerAgent(m3u8));
        assertEquals("http://127.0.0.1:8098/proxy/" + m3u8, udrm(0).startPlayerAgent(m3u8));
        String ts = file("a.ts", TS);
        assertEquals("http://127.0.0.1:8098/proxy/" + ts, udrm(1).startPlayerAgent(ts));
        String mp4 = udrm(1).startPlayerAgent(file("a.mp4", MP4));
        // The mp4 URL's host is the device address, which varies, so only its form is checked.
        assertTrue(mp4, mp4.matches("http://[0-9.]*:8098/file\\.mp4"));
    }

    @Test
    public void startPlayerAgentProbesHttpUrlsWithARangeRequest() throws Exception {
        List<String> ranges = new ArrayList<>();
        // Port 0 lets the system pick a free loopback port.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // Saves each probe's Range header and answers with the header bytes that the extension
            // calls for.
            ranges.add(exchange.getRequestHeaders().getFirst("Range"));
            byte[] body = (exchange.getRequestURI().getPath().endsWith(".ts") ? TS : M3U8)
                    .getBytes(StandardCharsets.ISO_8859_1);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            String base = "127.0.0.1:" + server.getAddress().getPort();
            assertEquals("http://127.0.0.1:8098/proxy.m3u8", udrm(1).startPlayerAgent("http://" + base + "/a.m3u8"));
            assertEquals("http://127.0.0.1:8098/proxy/" + base + "/a.ts", udrm(1).startPlayerAgent("http://" + base + "/a.ts"));
            // bytes=0-7 asks for just the first eight bytes, the length of the headers above.
            assertEquals("bytes=0-7", ranges.get(0));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void startPlayerAgentFallsBackByAgentTypeAndGivesUdpForStreams() throws Exception {
        // Nothing listens on port 1, so the probe fails and the URL falls back by agent type: 1
        // gives proxy.m3u8, 0 appends host and path after /proxy/ with %2F left encoded.
        String unreachable = "http://127.0.0.1:1/a.m3u8";
        assertEquals("http://127.0.0.1:8098/proxy.m3u8", udrm(1).startPlayerAgent(unreachable));
        assertEquals("http://127.0.0.1:8098/proxy/127.0.0.1:1/a.m3u8", udrm(0).startPlayerAgent(unreachable));
        assertEquals("http://127.0.0.1:8098/proxy/127.0.0.1:1/a%2Fb.m3u8",
                udrm(0).startPlayerAgent("http://127.0.0.1:1/a%2Fb.m3u8"));
        // An mms source also goes through the m3u8 proxy under type 1.
        assertEquals("http://127.0.0.1:8098/proxy.m3u8", udrm(1).startPlayerAgent("mms://host/a"));
        assertEquals("udp://127.0.0.1:8098", udrm(1).startPlayerAgent("udp://239.0.0.1:1234"));
        assertEquals("udp://127.0.0.1:8098", udrm(0).startPlayerAgent("rtp://239.0.0.1:1234"));
    }

    @Test
    public void startPlayerAgentReportsAnUnknownLocalFileToTheListener() throws Exception {
        UDRM udrm = udrm(1);
        Recorder listener = new Recorder();
        // The rights check registers the listener that the unknown-file report reaches.
        udrm.checkUdrmRights("URI=http://localhost/drm", "user", "secret", "auth", "mac", "content", "op", listener);
        // Plain text matches no known header, so the play URL is empty and the listener hears that
        // play mode -1 is outside 0 to 7.
        assertEquals("", udrm.startPlayerAgent(file("a.txt", "plain text")));
        assertEquals("info 0 0 playMode is not in 0~7,and playmode = -1", listener.calls.get(0));
    }

    @Test
    public void stopPlayerAgentStopsTheAgentOfTheCurrentMode() throws Exception {
        LibUDRMPlayer player = LibUDRMPlayer.getExistingInstance();
        UDRM udrm = udrm(1);
        udrm.startPlayerAgent("mms://host/a");
        // Stopping returns 0, and the chunked m3u8 agent's port drops to 0.
        assertEquals(0, udrm.stopPlayerAgent());
        assertEquals(0, player.M3U8ChunkedAgentGetPort());
        udrm = udrm(0);
        udrm.startPlayerAgent("mms://host/a");
        // Under type 0 the background agent holds port 8098 while it runs and 0 once stopped.
        assertEquals(8098, player.BackgroundAgentGetPort(0));
        udrm.stopPlayerAgent();
        assertEquals(0, player.BackgroundAgentGetPort(0));
    }

    @Test
    public void getUdrmVersionReturnsTheAgentsVersionText() {
        assertEquals("udrm3 stand-in agent 1.0", udrm(1).getUdrmVersion());
    }

    @Test
    public void setDrmInfoRegistersTheListenerForNativeCallbacks() {
        UDRM udrm = udrm(1);
        Recorder listener = new Recorder();
        // UDRMSetDrmInfo registers the listener, so starting an agent then reports the refusal as
        // error -6 with the native code and its message.
        assertEquals(0, udrm.UDRMSetDrmInfo("http://localhost/drm", "mac", "auth", "content", listener));
        udrm.startPlayerAgent("mms://host/a");
        assertEquals("error -6 -70001 Authorization error.", listener.calls.get(0));
        assertEquals(0, udrm.UDRMSetWaterMark("user 42"));
    }

    @Test
    public void onNativeCallbackMapsEventsForTheListener() throws Exception {
        // A fresh player has no listener, so the callback before setUdrmListener is dropped and
        // doesn't appear in the list.
        LibUDRMPlayer player = new LibUDRMPlayer();
        Recorder listener = new Recorder();
        player.onNativeCallback(-70001, "before");
        player.setUdrmListener(listener);
        // Code 0 reaches no listener, -9999 comes as info with the native text, -12345 as an error
        // with the native text, and the other codes as error -6 with their block's fixed message,
        // "Unkown error." included.
        player.onNativeCallback(0, "none");
        player.onNativeCallback(-9999, "show this");
        player.onNativeCallback(-12345, "native text");
        player.onNativeCallback(-10001, "x");
        player.onNativeCallback(-20001, "x");
        player.onNativeCallback(-30001, "x");
        player.onNativeCallback(-50001, "x");
        player.onNativeCallback(-60001, "x");
        player.onNativeCallback(-80001, "x");
        player.onNativeCallback(-90001, "x");
        player.onNativeCallback(-4, "x");
        player.onNativeCallback(-10, "x");
        assertEquals(List.of("info 0 -9999 show this", "error -6 -12345 native text",
                "error -6 -10001 System error.", "error -6 -20001 Network error.",
                "error -6 -30001 BOSS error.", "error -6 -50001 Cert error.",
                "error -6 -60001 Device error.", "error -6 -80001 Register error.",
                "error -6 -90001 Decrypt error.", "error -6 -4 Key error.",
                "error -6 -10 Unkown error."), listener.calls);
    }

    @Test
    public void setSurfaceHolderHandsTheSurfaceToTheNativeSide() {
        ShadowSurfaceView.FakeSurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder();
        // setSurfaceHolder adds exactly one callback to the holder; the surface change and
        // destruction that follow must run without throwing.
        LibUDRMPlayer.getExistingInstance().setSurfaceHolder(holder);
        assertEquals(1, holder.getCallbacks().size());
        holder.emitSurfaceChanged(1, 640, 360);
        holder.getCallbacks().iterator().next().surfaceDestroyed(holder);
    }

    @Test
    public void logcatHelperSavesThisProcesssLinesWithATimestamp() throws Exception {
        // The fake pid makes lines containing "(4321)" count as this process's own.
        ShadowProcess.setPid(4321);
        LogcatHelper helper = LogcatHelper.getInstance(RuntimeEnvironment.getApplication());
        File log = new File(RuntimeEnvironment.getApplication().getFilesDir(), "unitendDrmDemo.log");
        // A directory where the log file belongs keeps the dumper from opening it, and the test
        // expects the dumper to keep running rather than end.
        assertTrue(log.mkdir());
        helper.start();
        Thread unopened = ReflectionHelpers.getField(helper, "dumper");
        for (int i = 0; i < 20 && unopened.isAlive(); i++) {
            Thread.sleep(50);
        }
        assertTrue("a dumper without its file keeps running", unopened.isAlive());
        // Stopping and then removing the directory lets the next start create the real file.
        helper.stop();
        assertTrue(log.delete());
        helper.start();
        // A second start in a row must not break the dump.
        helper.start();
        Log.i("LogcatTest", "another process's line");
        Log.i("LogcatTest", "this process's line (4321)");
        String text = "";
        // Polls for up to about five seconds until this process's line reaches the file.
        for (int i = 0; i < 100 && !text.contains("(4321)"); i++) {
            Thread.sleep(50);
            text = log.exists() ? new String(Files.readAllBytes(log.toPath())) : "";
        }
        helper.stop();
        // This line lets the reader, which waits for the next logcat line, see that it was stopped
        // and end.
        Log.i("LogcatTest", "wakes the reader so that it ends (4321)");
        // Each saved line is the timestamp, two spaces, then the priority and tag as
        // "I/LogcatTest: " and the message.
        assertTrue(text, text.matches("(?s).*\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3}  I/LogcatTest: this process's line \\(4321\\)\n.*"));
        assertTrue(text, !text.contains("another process"));
    }
}
