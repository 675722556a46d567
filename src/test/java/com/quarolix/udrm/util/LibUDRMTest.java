/*
 * Robolectric tests for the LibUDRM singleton's agent, OTT playback and video-output calls,
 * LibUDRMPlayer's audio-output choice and Java audio writing, and LibMediaPlayer's state machine
 * driven through the shadow MediaPlayer. Text answers come back through caller-supplied byte
 * buffers with a two-slot length array. The LibUDRM tests share one process-wide instance, so each
 * brings it to a known state before checking.
 */
package com.quarolix.udrm.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioFormat;
import android.media.MediaPlayer;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LibUDRMTest {

    /**
     * The tests set the first slot to the buffer's size and read the second as the byte count the
     * call wrote; for example, {64, 0} coming back as {64, 8} gives the first eight bytes as text.
     */
    private static String text(byte[] buffer, int[] length) {
        return new String(buffer, 0, length[1]);
    }

    @Test
    public void getInstanceSharesOneInitialisedPlayer() throws Exception {
        // After init, getInstance must still give the same object, and the player's getInstance
        // and getExistingInstance must agree, so one player is shared.
        LibUDRM lib = LibUDRM.getInstance();
        lib.init();
        assertSame(lib, LibUDRM.getInstance());
        assertSame(LibUDRMPlayer.getInstance(), LibUDRMPlayer.getExistingInstance());
    }

    @Test
    public void drmAgentCallsReturnTheNativeAnswers() throws Exception {
        LibUDRM lib = LibUDRM.getInstance();
        // Agent calls return 0 on success; their text results are read from the buffer through
        // text.
        assertEquals(0, lib.UDRMAgentSetEnv("user", "secret", "mac", "device", "http://localhost/drm"));
        byte[] buffer = new byte[64];
        int[] length = {64, 0};
        lib.UDRMAgentGetDRMVersion(buffer, length);
        assertEquals("udrm3 stand-in DRM 1.0", text(buffer, length));
        lib.UDRMAgentGetDRMID(buffer, length);
        assertEquals("stand-in", text(buffer, length));
        lib.UDRMAgentGetCertCommonName(buffer, length);
        assertEquals("stand-in", text(buffer, length));
        byte[] to = new byte[64];
        int[] toLength = {64, 0};
        // This call fills two buffers, one for each end of the validity period; only the second is
        // checked.
        lib.UDRMAgentGetCertValidTime(buffer, length, to, toLength);
        assertEquals("none", text(to, toLength));
        lib.UDRMAgentGetLastError(buffer, length);
        assertEquals("licence refused", text(buffer, length));
        lib.UDRMAgentGetDebugError(buffer, length);
        assertEquals("licence refused", text(buffer, length));
        lib.UDRMAgentGetDRMStage(buffer, length);
        assertEquals("refused", text(buffer, length));
        assertEquals(0, lib.UDRMAgentGetDRMDeviceType());
        assertEquals(0, lib.UDRMAgentInitLog(1, 3, "/tmp/udrm.log"));
        assertEquals(0, lib.UDRMAgentDeviceLocalPath("/tmp"));
        assertEquals(0, lib.UDRMAgentDestroy());
    }

    @Test
    public void ottPlaybackStartsPausesSeeksAndStops() throws Exception {
        LibUDRM lib = LibUDRM.getInstance();
        // Stopping and then pausing first puts the shared instance in a known state whatever an
        // earlier test left; a pause while stopped leaves state 5.
        lib.UDRMAgentOTTStop();
        lib.UDRMAgentOTTPause();
        assertEquals(5, lib.UDRMAgentOTTGetPlayState());
        // The initial time is set before start, so playback begins there and the current time
        // reads 5000 right after start.
        lib.UDRMClientOTTSetInitialPlaybackTime(5000);
        assertEquals(0, lib.UDRMAgentOTTStart("user", "secret", "mac", "device", "http://localhost/a.m3u8", "auth", 0));
        assertEquals(3, lib.UDRMAgentOTTGetPlayState());
        assertTrue(lib.isPlaying());
        assertEquals(5000, lib.UDRMClientOTTGetInitialPlaybackTime());
        assertEquals(5000, lib.UDRMClientOTTGetCurrentPlaybackTime());
        assertEquals(60000, lib.UDRMClientOTTGetDuration());
        // Pause toggles: the first call moves playing (3) to paused (4), and the second at 154
        // moves it back to 3.
        lib.UDRMAgentOTTPause();
        assertEquals(4, lib.UDRMAgentOTTGetPlayState());
        assertFalse(lib.isPlaying());
        lib.UDRMAgentOTTPause();
        assertEquals(3, lib.UDRMAgentOTTGetPlayState());
        lib.UDRMClientOTTSetCurrentPlaybackTime(12000);
        assertEquals(12000, lib.UDRMClientOTTGetCurrentPlaybackTime());
        assertEquals(0, lib.UDRMClientOTTSetBackwardTime(1000));
        assertEquals(0, lib.UDRMAgentOTTGetBufferingPostion());
        lib.UDRMAgentOTTStop();
        assertEquals(5, lib.UDRMAgentOTTGetPlayState());
    }

    @Test
    public void deviceBindingIsRefusedByTheLicenceServer() throws Exception {
        LibUDRM lib = LibUDRM.getInstance();
        // Every binding call gives -70001, which UdrmError.toGeneralError maps to -7.
        assertEquals(-70001, lib.UDRMAgentBindDevice("user", "secret", "mac", "device"));
        assertEquals(-70001, lib.UDRMAgentGetBindedDeviceList("user", new byte[64]));
        assertEquals(-70001, lib.UDRMAgentUnbindDevice("user", "secret", "drm id", "mac", "device"));
        assertEquals(-70001, lib.UDRMAgentCheckBindStatus());
        assertEquals(-70001, lib.UDRMAgentCheckDeviceStatus());
    }

    @Test
    public void videoOutputFollowsItsSize() throws Exception {
        LibUDRM lib = LibUDRM.getInstance();
        // A surface holder is set before initVout; resizeVout records the size that getVideoWidth
        // and getVideoHeight report, and releaseVout sets it back to 0.
        lib.setDisplay(new ShadowSurfaceView.FakeSurfaceHolder());
        assertEquals(0, LibUDRM.initVout());
        assertEquals(0, LibUDRM.resizeVout(640, 360));
        assertEquals(640, lib.getVideoWidth());
        assertEquals(360, lib.getVideoHeight());
        assertEquals(0, LibUDRM.pauseVout(640, 360));
        assertEquals(0, LibUDRM.resumeVout(640, 360));
        assertEquals(0, LibUDRM.render());
        assertEquals(0, LibUDRM.releaseVout());
        assertEquals(0, lib.getVideoWidth());
    }

    @Test
    public void fetchCpuInfoGivesAbsentFeaturesWhereCpuinfoCantBeRead() throws Exception {
        // Each slot is -1 when cpuinfo can't be read, as in this test environment.
        assertArrayEquals(new int[] {-1, -1}, LibUDRM.getInstance().fetch_cpu_info());
    }

    @Test
    public void audioOutputIsChosenFromThePreferences() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        LibUDRMPlayer player = LibUDRMPlayer.getInstance();
        // With enable_iomx true and aout "OpenSL ES", useIOMX reports true and getAout gives 2.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("enable_iomx", true).putString("aout", "OpenSL ES").commit();
        LibUDRMPlayer.useIOMX(context);
        assertTrue(player.useIOMX());
        assertEquals(2, player.getAout());
        // A false flag with the native AudioTrack name gives 0, while a true flag with an
        // unrelated name gives 1.
        LibUDRMPlayer.setAout(context, "AudioTrack (native)", false);
        assertEquals(0, player.getAout());
        LibUDRMPlayer.setAout(context, "anything", true);
        assertEquals(1, player.getAout());
        assertSame(player, LibUDRMPlayer.getExistingInstance());
    }

    @Test
    public void javaAudioOutputWritesThePcmItIsHanded() throws Exception {
        // Records the channel count of every PCM write that reaches a shadow AudioTrack.
        List<Integer> channels = new ArrayList<>();
        ShadowAudioTrack.OnAudioDataWrittenListener listener =
                (track, data, format) -> channels.add(format.getChannelCount());
        ShadowAudioTrack.addAudioDataListener(listener);
        LibUDRMPlayer player = LibUDRMPlayer.getInstance();
        // Three channel layouts give only two writes, with 2 and then 1 channels, so one layout
        // writes nothing.
        int[] layouts = {3, 4, 5};
        for (int layout : layouts) {
            player.initAout(44100, 2, 256, layout);
            player.playAudio(new byte[1024], 1024);
            player.closeAout();
        }
        ShadowAudioTrack.removeAudioDataListener(listener);
        assertEquals(List.of(2, 1), channels);
        // Once closeAout has returned, no thread whose class name ends in AudioThread may still be
        // alive, so closing must end the writer thread.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            assertFalse(thread.getClass().getName().endsWith("AudioThread") && thread.isAlive());
        }
    }

    /**
     * Registered with the shadow MediaPlayer so that preparing this source succeeds.
     */
    private static final String VIDEO = "http://localhost/video.mp4";

    private LibMediaPlayer startMediaPlayer() {
        // MediaInfo gives a 60000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VIDEO), new ShadowMediaPlayer.MediaInfo(60000, 0));
        LibMediaPlayer player = new LibMediaPlayer();
        player.UDRMAgentOTTStart("user", "secret", "mac", "device", VIDEO, "auth", 0);
        // Start only opens the source; the state reaches PLAYING once the main looper idles and
        // the queued prepare callback runs.
        assertEquals(LibMediaPlayer.PLAY_STATE_OPENING, player.UDRMAgentOTTGetPlayState());
        shadowOf(Looper.getMainLooper()).idle();
        return player;
    }

    @Test
    public void mediaPlayerPlaysPausesSeeksAndStops() {
        LibMediaPlayer player = startMediaPlayer();
        assertEquals(LibMediaPlayer.PLAY_STATE_PLAYING, player.UDRMAgentOTTGetPlayState());
        assertEquals(60000, player.UDRMClientOTTGetDuration());
        // The seek completes only after the looper runs its callback, so the looper is idled
        // before the position is read.
        player.UDRMClientOTTSetCurrentPlaybackTime(20000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(20000, player.UDRMClientOTTGetCurrentPlaybackTime());
        player.UDRMAgentOTTPause();
        assertEquals(LibMediaPlayer.PLAY_STATE_PAUSED, player.UDRMAgentOTTGetPlayState());
        player.UDRMAgentOTTPause();
        assertEquals(LibMediaPlayer.PLAY_STATE_PLAYING, player.UDRMAgentOTTGetPlayState());
        player.UDRMAgentOTTStop();
        assertEquals(LibMediaPlayer.PLAY_STATE_STOPPED, player.UDRMAgentOTTGetPlayState());
        // After stop, both position and duration read 0.
        assertEquals(0, player.UDRMClientOTTGetCurrentPlaybackTime());
        assertEquals(0, player.UDRMClientOTTGetDuration());
    }

    @Test
    public void mediaPlayerFollowsBufferingLiveStreamsErrorsAndCompletion() {
        LibMediaPlayer player = startMediaPlayer();
        // invokeInfoListener calls the player's info listener directly, as the platform player
        // would during buffering.
        ShadowMediaPlayer media = shadowOf(player.mediaPlayer);
        media.invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
        assertEquals(LibMediaPlayer.PLAY_STATE_BUFRRING, player.UDRMAgentOTTGetPlayState());
        media.invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
        assertEquals(LibMediaPlayer.PLAY_STATE_PLAYING, player.UDRMAgentOTTGetPlayState());
        // A not-seekable notice marks the stream as live: the seek is then ignored, so the
        // position stays 0 and the duration reports 0.
        media.invokeInfoListener(MediaPlayer.MEDIA_INFO_NOT_SEEKABLE, 0);
        player.UDRMClientOTTSetCurrentPlaybackTime(20000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, player.mediaPlayer.getCurrentPosition());
        assertEquals(0, player.UDRMClientOTTGetDuration());
        // The error listener is read from the shadow's errorListener field and called by hand.
        MediaPlayer.OnErrorListener onError = ReflectionHelpers.getField(media, "errorListener");
        onError.onError(player.mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertEquals(LibMediaPlayer.PLAY_STATE_ERROR, player.UDRMAgentOTTGetPlayState());
        // Completion moves the player from ERROR to ENDED.
        media.invokeCompletionListener();
        assertEquals(LibMediaPlayer.PLAY_STATE_ENDED, player.UDRMAgentOTTGetPlayState());
        player.UDRMAgentOTTStop();
        // An error after stop no longer changes the state, which stays STOPPED.
        onError.onError(player.mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertEquals(LibMediaPlayer.PLAY_STATE_STOPPED, player.UDRMAgentOTTGetPlayState());
    }
}
