package com.quarolix.udrm.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;

public class  LibUDRMPlayer
{
    private final static String TAG = "UDRM/LibUDRM";

    // AOUT
    private final static int AOUT_AUDIOTRACK        = 0;
    private final static int AOUT_AUDIOTRACK_JAVA   = 1;
    private final static int AOUT_OPENSLES          = 2;

    private static boolean sUseIomx = true;
    private static int sAout = AOUT_AUDIOTRACK;
    public  static boolean isv7 = false;
    public  static boolean isneon = false;
    SurfaceHolder sHolder = null;
    public     int  mLibUDRMInstance = 0;
    private    int mMediaPlayerInstance = 0;
    private static LibUDRMPlayer sInstance;

    private Aout mAout;
    private boolean mIsInitialized = false;

    // 获取CPU指令集 arm v7
    public static int[] fetch_cpu_info()
    {
        String result = null;
        int[]  ret = new int[2];

        CMDExecute cmdexe = new CMDExecute();
        try
        {
            String[] args =
            {
                "/system/bin/cat", "/proc/cpuinfo"
            };
            result = cmdexe.run(args, "/system/bin/");
            Log.v("result", "result=" + result);
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
        }
        result = result.toLowerCase();
        // Both values are indexOf positions in the lowercased cpuinfo text, so -1 means the
        // substring is absent. Any match counts, including one inside a longer word.
        ret[0] = result.indexOf("armv7");
        ret[1] = result.indexOf("neon");

        return ret;

    }

    /**
     * Native libraries load only when "armv7" appears in cpuinfo. Otherwise nothing is loaded,
     * isv7 and isneon stay false, and later native calls have no library behind them.
     */
    static
    {
        try
        {
            int[] RET = fetch_cpu_info();
            if (RET[0] != -1)  //判断CPU是否支持armv7指令集
            {
                if (RET[1] == -1)
                {
                    Log.i("UDRM/LibUDRM", "Load v7 no neon.!!!!!!");
                    // The udrm2w2_Android library is loaded before the player library in both
                    // branches, so keep that order if another variant is added.
                    System.loadLibrary("udrm2w2_Android");
                    System.loadLibrary("udrmplayer_v7");
                    System.out.println("-------udrmplayer_v7");
                    isv7 = true;
                    isneon = false;
                }
                else
                {
                    Log.i("UDRM/LibUDRM", "Load neon!!!!!!!!!!!");
                    System.loadLibrary("udrm2w2_Android");
                    System.loadLibrary("udrmplayer_neon");  //neon函数优化的jni库
                    System.out.println("-------udrmplayer_neon");
                    isv7 = true;
                    isneon = true;
                }
            }
        }
        catch (UnsatisfiedLinkError ule)
        {
            Log.e(TAG, "Can't load udrmjni library: " + ule);
            System.exit(1);
        }
        catch (SecurityException se)
        {
            Log.e(TAG, "Encountered a security issue when loading vlcjni library: " + se);
            System.exit(1);
        }
    }

    /**
     * Retrieves a LibUDRMPlayer instance or create a new one.
     *
     * @throws LibUDRMException if initialization failed.
     * @return always a valid instance.
     */
    public static LibUDRMPlayer getInstance() throws LibUDRMException
    {
        // Locking on the class makes construction, init and UDRMAgentInit run exactly once, even
        // when several threads call this together.
        synchronized (LibUDRMPlayer.class)
        {
            if(sInstance == null) {
                sInstance = new LibUDRMPlayer();
                sInstance.init();
                // Initialiser le lecteur.
                sInstance.UDRMAgentInit();
            }
        }

        return sInstance;
    }

    /**
     * Retrieves a LibUDRMPlayer instance only if already available.
     * @return null if no instance was available.
     */
    public static LibUDRMPlayer getExistingInstance()
    {
        // Taking the same lock that guards the write makes an instance created on another thread
        // visible here.
        synchronized (LibUDRMPlayer.class) {
            return sInstance;
        }
    }

    public LibUDRMPlayer()
    {
        mAout = new Aout();
    }

    @Override
    public void finalize()
    {
        // Java code never changes this field from 0, so this cleanup runs only if native code has
        // set it.
        if(mLibUDRMInstance != 0) {
            Log.d(TAG, "libUDRM is was destroyed yet before finalize()");
            sInstance.UDRMAgentDestroy();
            destroy();
        }
    }

    public native void setSurface(Surface surface);

    public  boolean useIOMX() { return sUseIomx;}
    public static synchronized void useIOMX(boolean enable) { sUseIomx = enable; }

    public int getAout() { return sAout; }

    public static synchronized void useIOMX(Context context)
    {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // This preference defaults to false, while the static field starts as true until this
        // method runs.
        sUseIomx = pref.getBoolean("enable_iomx", false);

        /* query aout mode from preferences (to init str) */
        LibUDRMPlayer.setAout(context, pref.getString("aout", "error"), false);
    }

    public static synchronized void setAout(Context context, String str, boolean reset)
    {
        context.getResources();

        // Any unrecognised string selects the Java AudioTrack output. "OpenSL ES" also falls back
        // to it before Gingerbread.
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

        // Destroy and init are needed for the new output mode to reach native code. If init
        // throws, the instance stays destroyed with mIsInitialized false.
        if (reset && sInstance != null) {
            try {
                sInstance.destroy();
                sInstance.init();
            } catch (LibUDRMException lve) {
                Log.e(TAG, "Unable to reinit UDRMPlayer: "+lve);
            }
        }
    }

    /*
     * Initialize libUDRM. Can throw LibUDRMException.
     */
    public void init() throws LibUDRMException
    {
        Log.v(TAG, "Initializing LibUDRM");
        // Repeated calls are no-ops until destroy() clears the flag.
        if (mIsInitialized)
            return;
        nativeInit(true);
        // The flag is set only after nativeInit returns without throwing, so a failed init can be
        // retried.
        mIsInitialized = true;
    }

    /*
     * Destroy libUDRM.
     */
    public void destroy() {
        Log.v(TAG, "Destroying UDRMPlayer instance");
        // This has no guard, so nativeDestroy runs on every call, even when the instance is
        // already destroyed.
        nativeDestroy();
        mIsInitialized = false;
    }

    /* JNI function callback */

    public void initAout(int sampleRateInHz, int channels, int samples, int channel_layout)
    {
        Log.d(TAG, "Opening the java audio output");
        mAout.init(sampleRateInHz, channels, samples, channel_layout);
    }

    public void playAudio(byte[] audioData, int bufferSize)
    {
        /* Play samples through the java audio output */
        mAout.playBuffer(audioData, bufferSize);
    }

    public void closeAout()
    {
        Log.d(TAG, "Closing the java audio output");
        mAout.release();
    }

    /*Init&destroy*/
    public native void     changeVerbosity(boolean bVerbose);
    /**
     * Native methods bind by package, class and method name. Renaming one of them or moving the
     * class breaks the link at call time.
     */
    public native void     nativeInit(boolean bool) throws LibUDRMException;
    private native void     nativeDestroy();

    /* State */
    public native boolean isPlaying();
    public native boolean isSeekable();
    public native void    play();
    public native void    pause();
    public native void    stop();

    /* Volume */
    public native int getVolume();
    public native int setVolume(int volume);

    /* Playback location */
    public native long getTime();
    public native long setTime(long time);
    public native float getPosition();
    public native void setPosition(float pos);

    /* Length */
    public native long getLength();

    public native long getState();

    /*UDRM JNI*/
    public native int UDRMPlayGetCurrentContentID(byte[]buffer, int length);
    public native int UDRMAgentGetContentPlayFlag(byte[]buffer);
    public native int UDRMAgentGetContentPlayMethod(byte[]buffer);
    public native int UDRMAgentGetContentPlayCount(byte[]buffer, int[]length, int[]bool);
    public native int UDRMAgentGetContentPlayTime(byte[]buffer, int[]start_time, int[]end_time);
    public native int UDRMAgentGetContentPlayTimeSpan(byte[]buffer, int[]start_time, byte[]Play_time, int[]end_time);
    public native int UDRMAgentGetDRMMessage(byte[]drmmessage, int[]drmmessage_len);

    public native int UDRMAgentInit();
    public native int UDRMAgentGetDRMVersion(byte[]drmmessage, int[]drmmessage_len);
    public native int UDRMAgentSetEnv(String user_name, String password, String address, String drmid, String org_id);
    public native int UDRMAgentGetDRMDeviceType();
    public native int UDRMAgentGetCertCommonName(byte[]buffer, int[]length);
    public native int UDRMAgentGetCertValidTime(byte[]begin, int[]begin_length, byte[]end, int[]end_length);
    public native int UDRMAgentGetLastError(byte[]buffer, int[]length);
    public native int UDRMAgentGetDebugError(byte[]buffer, int[]length);
    public native int UDRMAgentGetDRMStage(byte[]buffer, int[]length);
    public native int UDRMAgentDestroy();
    public native int UDRMAgentCheckDeviceStatus();

    public native int UDRMAgentOTTStop();

    public native int UDRMAgentOTTStart(String agent_server_address, String server_port, String user_account, String password, String device_id, String drm_host_address, int live);
    public native int UDRMAgentOTTGetPlayState();

    public native int UDRMAgentDeviceLocalPath(String path);

    public native long  UDRMClientOTTGetInitialPlaybackTime();
    public native long  UDRMClientOTTGetCurrentPlaybackTime();

    public native int UDRMClientOTTSetCurrentPlaybackTime(long time);
    public native int UDRMClientOTTSetInitialPlaybackTime(long time);
    public native long  UDRMClientOTTGetDuration();

    public native int UDRMAgentBindDevice(String ip, String device_type, String user_name, String userpass);

    public native int UDRMAgentGetBindedDeviceList(String ip, byte[]xml_path);

    public native int UDRMAgentUnbindDevice(String ip, String device_type, String user_name, String userpass, String device_id);

    public native int UDRMAgentCheckBindStatus();

    public native int UDRMAgentOTTpause();

    public native int UDRMGetDRMPort();

    public native int UDRMBackgroundAgent(int i, String localipaddress);

    public native int UDRMStopAgentBackground();

    /*VLCVout*/
    static public native int initVout();
    static public native int resizeVout(int width, int height);
    static public native int pauseVout(int width, int height);
    static public native int resumeVout(int width, int height);
    static public native int render();
    static public native int releaseVout();

    public native int UDRMAgentOTTGetBufferingPostion();
    public native int getVideoWidth();
    public native int getVideoHeight();
    public native int UDRMAgentGetDRMID(byte[]drmmessage, int[]drmmessage_len);

    public native int UDRMAgentInitLog(int level, int len, String logpath);
    public native int UDRMClientOTTSetBackwardTime(long val);

}
