/*
 * Loads the udrm3 native library once, when the class loads, and exposes a single shared player
 * object whose methods are mostly thin JNI bindings for playback, DRM agent, proxy agents, EPG,
 * program search and network admin. getInstance() builds that object, runs init() (nativeInit) and
 * then UDRMAgentInit, in that order, under the class lock. Audio settings live in static fields
 * shared by every instance, and setAout can tear down and re-initialise the shared instance.
 * Native code calls back into initAout, playAudio and closeAout for audio output, and into
 * onNativeCallback for events. onNativeCallback turns those events into OnUDRMListener calls.
 */
package com.quarolix.udrm.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;

public class LibUDRMPlayer {
    private static final String LOG_TAG = "UDRM/LibUDRM";

    // AOUT
    private final static int AOUT_AUDIOTRACK        = 0;
    private final static int AOUT_AUDIOTRACK_JAVA   = 1;
    private final static int AOUT_OPENSLES          = 2;

    /**
     * Starts true, but useIOMX(Context) overwrites it with the "enable_iomx" preference, which
     * defaults to false when unset.
     */
    private static boolean sUseIomx = true;
    private static int sAout = AOUT_AUDIOTRACK;
    /**
     * Set only by the static loader. Both stay false when cpuinfo has no "armv7". Both become true
     * when "armv7" and "neon" are both present. Only isv7 becomes true when "armv7" is present
     * without "neon".
     */
    public  static boolean isv7 = false;
    public  static boolean isneon = false;
    SurfaceHolder sHolder = null;
    public     int  mLibUDRMInstance = 0;
    private    int mMediaPlayerInstance = 0;
    private static LibUDRMPlayer sInstance;

    private Aout mAout;
    private boolean mIsInitialized = false;

    /* Load the native libraries */
    static {

        // Every branch loads the same udrm3 library; the branches differ only in their log text
        // and in the isv7 and isneon flags they set. Any load failure ends the whole
        // process with exit code 1, because no native method in this class can run without the
        // library.
        try {
            // Each entry is an indexOf position, so -1 means the text was absent. The first branch
            // therefore also runs when /proc/cpuinfo could not be read at all.
            int[] cpuinfo = readCpuFeatures();
            if (cpuinfo[0] == -1) {
                Log.i(LOG_TAG, "Load force.!!!!!!");
                System.loadLibrary("udrm3");
                System.out.println("-------udrmplayer_v8");
            } else if (cpuinfo[1] != -1) {
                Log.i(LOG_TAG, "Load neon!!!!!!!!!!!");
                System.loadLibrary("udrm3");
                System.out.println("-------udrmplayer_neon");
                isv7 = true;
                isneon = true;
            } else {
                Log.i(LOG_TAG, "Load v7 no neon.!!!!!!");
                System.loadLibrary("udrm3");
                System.out.println("-------udrmplayer_v7");
                isv7 = true;
                isneon = false;
            }

        } catch (UnsatisfiedLinkError ule) {
            Log.e(LOG_TAG, "Can't load udrmjni library: " + ule);
            /* Abort - libUDRM is useless */
            System.exit(1);
        } catch (SecurityException se) {
            Log.e(LOG_TAG, "Encountered a security issue when loading vlcjni library: " + se);
            /* Abort - libUDRM is useless */
            System.exit(1);
        }
    }

    /**
     * Reads /proc/cpuinfo by running cat through CommandExecutor and returns a two-element array.
     * Element 0 is the position of "armv7" in the output and element 1 is the position of "neon",
     * each -1 when absent.
     */
    private static int[] readCpuFeatures() {
        String result = null;
        CommandExecutor cmdexe = new CommandExecutor();
        try {
            String[] args = {
                    "/system/bin/cat",
                    "/proc/cpuinfo"
            };
            // The second argument is the working directory for the command. An IOException is only
            // printed, so the method still returns normally.
            result = cmdexe.execute(args, "/system/bin/");
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        // A failed or empty read becomes an empty string, so both indexOf results below come out
        // -1 and no exception escapes to the static loader.
        if (result == null) {
            result = "";
        }

        // Lower-casing makes the match case-insensitive, so "ARMv7" or "NEON" in the cpuinfo text
        // still count.
        result = result.toLowerCase();
        int[] ret = new int[2];
        ret[0] = result.indexOf("armv7");
        ret[1] = result.indexOf("neon");
        return ret;
    }

    // 获取CPU指令集 arm v7
    public static int[] fetch_cpu_info()
    {
        // Runs the cat command again on every call; the result is not cached.
        return readCpuFeatures();
    }

    private static boolean enabled = true;

    /**
     * Retrieves a LibUDRMPlayer instance or create a new one.
     *
     * @throws LibUDRMException if initialization failed.
     * @return always a valid instance.
     */
    public static LibUDRMPlayer getInstance() throws LibUDRMException
    {
        // Locking on the class makes construction, init and UDRMAgentInit run exactly once, even
        // when several threads call this together. An instance whose init throws is not kept, so
        // the next call tries again.
        synchronized (LibUDRMPlayer.class)
        {
            if(sInstance == null) {
                LibUDRMPlayer instance = new LibUDRMPlayer();
                instance.init();
                sInstance = instance;
                // Initialiser le lecteur.
                sInstance.UDRMAgentInit();
            }
        }

        return sInstance;
    }

    /**
     * Takes the same class lock that getInstance() holds while publishing, so the reader sees a
     * fully initialised instance or null.
     */
    private static LibUDRMPlayer peekInstance() {
        synchronized (LibUDRMPlayer.class) {
            return sInstance;
        }
    }

    /**
     * Retrieves a LibUDRMPlayer instance only if already available.
     * @return null if no instance was available.
     */
    public static LibUDRMPlayer getExistingInstance()
    {
        // Returns null until a getInstance() call has completed init(). It never creates or
        // initialises anything itself.
        synchronized (LibUDRMPlayer.class) {
            return sInstance;
        }
    }

    public LibUDRMPlayer()
    {
        // The Aout is created here rather than in init(), so the JNI audio callbacks already have
        // a target before nativeInit runs.
        mAout = new Aout();
    }

    @Override
    public void finalize()
    {
        // Runs only when mLibUDRMInstance is non-zero. It calls UDRMAgentDestroy on the shared
        // sInstance and then destroy() on this object.
        if(mLibUDRMInstance != 0) {
            Log.d(LOG_TAG, "libUDRM is was destroyed yet before finalize()");
            sInstance.UDRMAgentDestroy();
            destroy();
        }
    }

    public native void setSurface(Surface surface);

    public  boolean useIOMX() { return sUseIomx;}
    /**
     * Static synchronized methods lock the class object, the same lock getInstance() uses, so a
     * preference change cannot interleave with instance creation.
     */
    public static synchronized void useIOMX(boolean enable) { sUseIomx = enable; }

    /**
     * Returns the static sAout, so every instance reports the same audio output mode.
     */
    public int getAout() { return sAout; }

    public static synchronized void useIOMX(Context context)
    {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // With no stored "aout" preference the lookup yields "error", which setAout maps to
        // AOUT_AUDIOTRACK_JAVA. Passing reset false means no re-initialisation happens here.
        sUseIomx = pref.getBoolean("enable_iomx", false);

        /* query aout mode from preferences (to init str) */
        LibUDRMPlayer.setAout(context, pref.getString("aout", "error"), false);
    }

    public static synchronized void setAout(Context context, String str, boolean reset)
    {
        context.getResources();

        // Only exact strings match. For example, "OpenSL ES" on a pre-Gingerbread device fails the
        // second test and gives AOUT_AUDIOTRACK_JAVA (1), as does any unknown string.
        if (str.equals("AudioTrack (native)")) {
            // AudioTrack native api
            sAout = AOUT_AUDIOTRACK;
        }
        else if (str.equals("OpenSL ES") && Util.isGingerbreadOrLater()) {
            // OpenSLES for Gingerbread or later
            sAout = AOUT_OPENSLES;
        }
        else {
            // Java Audiotrack
            sAout = AOUT_AUDIOTRACK_JAVA;
        }

        // destroy() clears mIsInitialized, so the following init() really calls nativeInit again
        // instead of returning early. A failure is only logged, which leaves the shared instance
        // destroyed.
        if (reset && sInstance != null) {
            try {
                sInstance.destroy();
                sInstance.init();
            } catch (LibUDRMException lve) {
                Log.e(LOG_TAG, "Unable to reinit UDRMPlayer: "+lve);
            }
        }
    }

    /*
     * Initialize libUDRM. Can throw LibUDRMException.
     */
    public void init() throws LibUDRMException
    {
        Log.v(LOG_TAG, "Initializing LibUDRM");
        // The guard makes repeated init() calls no-ops until destroy() runs, so nativeInit is
        // never invoked twice in a row.
        if (mIsInitialized)
            return;
        nativeInit(true);
        // The flag is set only after nativeInit returns; if it throws LibUDRMException, the
        // instance stays uninitialised and a later init() retries.
        mIsInitialized = true;
    }

    /*
     * Destroy libUDRM.
     */
    public void destroy() {
        Log.v(LOG_TAG, "Destroying UDRMPlayer instance");
        // nativeDestroy runs unconditionally, even when init() never succeeded. Clearing the flag
        // afterwards allows a later init() to re-run nativeInit.
        nativeDestroy();
        mIsInitialized = false;
    }

    /* JNI function callback */

    public void initAout(int sampleRateInHz, int channels, int samples, int channel_layout)
    {
        Log.d(LOG_TAG, "Opening the java audio output");
        // initAout, playAudio and closeAout are called from native code, and all three forward to
        // the single Aout made in the constructor, so they share that object's state.
        mAout.init(sampleRateInHz, channels, samples, channel_layout);
    }

    public void playAudio(byte[] audioData, int bufferSize)
    {
        /* Play samples through the java audio output */
        mAout.playBuffer(audioData, bufferSize);
    }

    public void closeAout()
    {
        Log.d(LOG_TAG, "Closing the java audio output");
        mAout.release();
    }

    private static int initCount = 0;

    private boolean isEnabled() {
        return enabled;
    }

    private native void changeVerbosity(boolean verbose);

    /*************************************************************************
     * medialibrary methods
     */
    public native void     nativeInit(boolean isOMX) throws LibUDRMException;

    private native void nativeDestroy();

    /*************************************************************************
     * player basic methods
     */
    public native boolean isPlaying();

    public native boolean isSeekable();

    public native void play();

    public native void pause();

    public native void stop();

    public native int getVolume();

    public native int setVolume(int volume);

    public native long getTime();

    public native long setTime(long time);

    public native float getPosition();

    public native void setPosition(float pos);

    public native long getLength();

    public native long getState();

    /*************************************************************************
     * for UDRM sdk
     */
    public native int UDRMPlayGetCurrentContentID(byte[] value, int valueLen);

    // flag info
    public native int UDRMAgentGetContentPlayFlag(byte[] value);

    public native int UDRMAgentGetContentPlayMethod(byte[] value);

    public native int UDRMAgentGetContentPlayCount(byte[] value, int[] valueLen1, int[] valueLen2);

    public native int UDRMAgentGetContentPlayTime(byte[] value, int[] valueLen1, int[] valueLen2);

    public native int UDRMAgentGetContentPlayTimeSpan(byte[] value,int[] valueLen1,byte[] value2,int[] valueLen2);

    public native int UDRMAgentGetDRMMessage(byte[] value, int[] valueLen1);

    public native int UDRMAgentGetCertCommonName(byte[] value, int[] valueLen1);

    public native int UDRMAgentGetCertValidTime(byte[] value, int[] valueLen1, byte[] value2, int[] valueLen2);
    
    public native int UDRMAgentGetLastError(byte[] value, int[] valueLen1);
    
    public native int UDRMAgentGetDebugError(byte[] value, int[] valueLen1);
    
    public native int UDRMAgentGetDRMStage(byte[] value,int[] valueLen);

    /**
     * Called from finalize() on the shared instance, after getInstance() ran UDRMAgentInit on it.
     */
    public native int UDRMAgentDestroy();

    public native int UDRMAgentCheckDeviceStatus();

    /**
     * Invoked once by getInstance() right after init(); its return code is not checked there.
     */
    public native int UDRMAgentInit();
    public native int UDRMAgentGetDRMVersion(byte[]drmmessage, int[]drmmessage_len);
    public native int UDRMAgentSetEnv(String user_name, String password, String address, String drmid, String org_id);
    public native int UDRMAgentGetDRMDeviceType();
    public native int UDRMAgentDeviceLocalPath(String path);
    public native int UDRMAgentGetDRMID(byte[]drmmessage, int[]drmmessage_len);

    public native int UDRMAgentInitLog(int level, int len, String logpath);

    public native int UDRMAgentCheckRights(String username, String password, String DRMServerUrl, String AAA,
            String Device, String DeviceName, String ContentID, String Operator);

    public native int UDRMSetDrminfo(String DRMServerUrl, String Device, String AAA, String ContentID);

    public native int UDRMSetWaterMark(String waterMark);

    public native int UDRMAgentOTTStop();

    public native int UDRMAgentOTTStart(String url,// OTT
                                            // playing
                                            // url
            String authinfo, // auth string
            String reserved2, // reserved string
            String reserved3, // reserved string
            String filepath, String reserved, int reserved4);

    public native int UDRMAgentOTTGetPlayState(); // get play state of
                                                     // OTT

    public native long UDRMClientOTTGetInitialPlaybackTime();

    public native long UDRMClientOTTGetCurrentPlaybackTime();

    public native int UDRMClientOTTSetCurrentPlaybackTime(long time);

    public native int UDRMClientOTTSetInitialPlaybackTime(long time);

    public native long UDRMClientOTTGetDuration();

    // device bind interface
    public native int UDRMAgentBindDevice(String username, String password, String DRMServerUrl, String Operator);

    public native int UDRMAgentGetBindedDeviceList(String url, byte[] info);

    public native int UDRMAgentUnbindDevice(String username, String password,
    				              String DRMServerUrl, String Operator, String DeviceId);

    public native int UDRMAgentCheckBindStatus();

    public native int UDRMAgentOTTpause();
    public native int UDRMGetDRMPort();

    public native int UDRMBackgroundAgent(int filesize, String url);

    public native int UDRMStopAgentBackground();

    /**
     * These video-output calls are static, so they act without any LibUDRMPlayer instance and
     * ignore which instance is shared.
     */
    public static native int initVout();

    public static native int resizeVout(int width, int height);

    public static native int pauseVout(int width, int height);

    public static native int resumeVout(int width, int height);

    public static native int render();

    public static native int releaseVout();

    public native int UDRMAgentOTTGetBufferingPostion();

    public native int getVideoWidth();

    public native int getVideoHeight();

    public native int UDRMClientOTTSetBackwardTime(long time);

    public native int UDRMPlayerGetLastError(byte[] value, int[] valueLen1);

    public native int UDRMAgentSetNetworkStatus(int status);

    public native int UDRMAgentSetDeinterlace(int mode);

    public static native int SetScaleMode(int mode);

    public static native int UDRMClientUnbindAllDevice(String ColumbusURL, String Operator);

    /* EPG */
    public static native int UDRMEPGSaveToFile(String path);

    public static native int UDRMEPGLoadFromFile(String path);

    public static native int UDRMImageEnhancement(int mode, int value1, int value2, int value3, double factor1,
            int value4, int value5, double factor2, double factor3, double factor4, double factor5);

    public static native void UDRMEPGGetPresentEventById(int eventId, byte[] value, int[] valueLen);

    public static native void UDRMEPGGetFollowingEventById(int eventId, byte[] value, int[] valueLen);

    public static native void UDRMEPGFilePath(String path);

    /************************** android jni **************************/
    private Surface surface; // for saving the surface

    public static native void nativeOnCreate();

    public static native void nativeOnResume();

    public static native void nativeOnPause();

    public static native void nativeOnStop();

    /**
     * Called by surfaceCallback below: with the holder's Surface when the surface changes, and
     * with null when it is destroyed.
     */
    public static native void nativeSetSurface(Surface surface);

    /********************************** player ********************************/
    private SurfaceHolder surfaceHolder;
    SurfaceHolder holder = null;

    /** Mode used by default */
    public static final int MODE_DEFAULT = 1;
    private int mode = 0;

    private int flags = 0;

    /**
     * Event notification constants
     *
     */
    public static final int EVENT_NONE = 0; // no event happened

    /**
     * surfaceCreated does nothing, so native code receives a Surface only once surfaceChanged
     * fires for that holder.
     */
    private final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {

        public void surfaceCreated(SurfaceHolder holder) {
        }

        public void surfaceChanged(SurfaceHolder holder, int format,
                int width, int height) {

            // The Surface is also kept in the surface field, so the same object that went to
            // native code stays referenced on the Java side.
            if (holder != null)
                surface = holder.getSurface();
            else
                surface = null;
            nativeSetSurface(surface);
        }

        public void surfaceDestroyed(SurfaceHolder holder) {

            // Passing null tells native code the old Surface is gone before Android releases it.
            nativeSetSurface(null);

        }
    };

    /**
     * sh must be non-null, since addCallback is called on it directly. Each call registers the
     * same callback object on the given holder.
     */
    public void setSurfaceHolder(SurfaceHolder sh) {
        this.surfaceHolder = sh;
        sh.addCallback(this.surfaceCallback);
    }

    /**************************************************************
     * native callback
     *************************************************************/
    private OnUDRMListener listener = null;

    /**
     * Holds the general error code from the last non-display event that reached a listener.
     * Display events (-9999) and dropped events leave it unchanged.
     */
    private int lastErrorCode = 0;

    // jni callback
    public void onNativeCallback(int event, String msg) {
        Log.i(LOG_TAG, "onNativeCallback: event = " + event + ",msg = " + msg);
        // Events are dropped, apart from a log line, when no listener is set or the event is
        // EVENT_NONE (0).
        if (listener != null && event != EVENT_NONE) {
            Log.i(LOG_TAG, "onNativeCallback send message");
            // Event -9999 passes the native message through unchanged as info with what 0 and
            // extras -9999.
            if (event == -9999) {// display error message
                listener.onInfoListener(0, -9999, msg);
            } else {
                // Any other event is mapped with UdrmError.toGeneralError. A match with ERROR_1 to
                // ERROR_10 replaces the native message with a fixed English text; any other result
                // keeps the native message.
                lastErrorCode = UdrmError.toGeneralError(event);
                if (lastErrorCode == UdrmError.ERROR_1) {
                    msg = "System error.";
                } else if (lastErrorCode == UdrmError.ERROR_2) {
                    msg = "Network error.";
                } else if (lastErrorCode == UdrmError.ERROR_3) {
                    msg = "BOSS error.";
                } else if (lastErrorCode == UdrmError.ERROR_4) {
                    msg = "Key error.";
                } else if (lastErrorCode == UdrmError.ERROR_5) {
                    msg = "Cert error.";
                } else if (lastErrorCode == UdrmError.ERROR_6) {
                    msg = "Device error.";
                } else if (lastErrorCode == UdrmError.ERROR_7) {
                    msg = "Authorization error.";
                } else if (lastErrorCode == UdrmError.ERROR_8) {
                    msg = "Register error.";
                } else if (lastErrorCode == UdrmError.ERROR_9) {
                    msg = "Decrypt error.";
                } else if (lastErrorCode == UdrmError.ERROR_10) {
                    msg = "Unkown error.";
                }
                // Every error report uses what -6 and the original native event code, not the
                // mapped lastErrorCode.
                listener.onErrorListener(-6, event, msg);
            }
        } else if (listener == null) {
            Log.i(LOG_TAG, "onNativeCallback onUdrmListener == null ");
        } else if (event == EVENT_NONE) {
            Log.i(LOG_TAG, "onNativeCallback event == 0 ");
        }
    }

    // set listener
    protected void setUdrmListener(OnUDRMListener onUdrmListener) {
        // Replaces any earlier listener; passing null stops event delivery, and onNativeCallback
        // then only logs.
        this.listener = onUdrmListener;
    }

    private boolean released = false;

    public native int M3U8ChunkedAgentInit(String url, int port);

    public native int M3U8ChunkedAgentDeinit();

    public native int M3U8ChunkedAgentGetPort();

    public native long M3U8ChunkedAgentGetDuration();

    public native int M3U8ChunkedAgentSetInitialPlaybackTime(long time);

    public native long M3U8ChunkedAgentGetInitialPlaybackTime();

    public native long M3U8ChunkedAgentIsEOF();

    public native int M3U8ChunkedAgentGetVersion(byte[] value, int[] valueLen);

    public native int BackgroundAgentInit(int proxyFlag, String url, int port);

    public native int BackgroundAgentDeinit(int proxyFlag);

    public native int BackgroundAgentGetPort(int proxyFlag);

    public native long BackgroundAgentGetTotalData();
    
    public native int BackgroundAgentSetAuthorizationURL(int proxyFlag,int port,String authinfo);

    public native int BackgroundAgentGetDRMStage(int agentID);
    
    public native int BackgroundAgentGetVersion(String value,int valueLen);
    
    public static native int StartM3u8TSSplitterServer(String url, String fileName, int port, int width, String backupCdnList);

    public static native int StopM3u8TSSplitterServer();

    public static native int GetM3u8TSSplitterServerUriState();
    
    // program search
    public native int UDRMProgramSearchStartup(String pageUrl, int startPage,int endPage, int result_mode,int eventcount, int filterlength, int accurate);
    public native int UDRMProgramSearchShutdown(int id);
    public native int UDRMProgramSearchGetItemsJson(int id, int limit,byte[] value, int[] valueLen,String query);
    public native int UDRMProgramSearchGetItemsJsonTotal(int id, int limit,byte[] value, int[] valueLen,String query);
    public native int UDRMProgramSearchGetItemCount();
    public native int UDRMProgramSearchGetItemCountTotal();
    public native float UDRMProgramSearchGetProcessingProgress();
    
    public native void UDRMSearchLoadData(String init_path);
    public native void UDRMSearchSaveData(String save_path);
    public static native long GetNumberOfDataRecvFromWebServer();
    
    public native int UDRMProgramSearchSetEnv(String memcache, String saveFilePath, String updateHelperIp);
    
    public native int UDRMNetworkAdminConfigSave(String config);
    public native int UDRMNetWorkAdminConfigRead(String url,byte[] strJson,int[] strLen,byte[] username,int[] userLen,byte[] password,int[] pwdLen,byte[] J2eeUsername,int[] jeeUserLen);
    
    public native int UDRMNetworkAdminLinkSet(int mcStatus, String portalUrl, String mcidc);
    public native int UDRMNetworkAmdinLinkIsMCReady();
    public native int UDRMNetworkAdminLinkGet(byte[] mcidc, int[] mcidcLen);
    // quit multicast thread
	public native int UDRMNetworkAdminMulticastThreadExit();

    public native int UDRMM3u8RecvDataFlag();
    
    public native int UDRMProgramSearchS2Startup(int ProgramSearchID,String Filter,int result_mode);
    public native int M3U8ChunkedAgentSetAuthorizationURL(String authurl);
    public native int setUdrmCallback();
}
