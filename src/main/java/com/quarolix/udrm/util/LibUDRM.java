/*
 * Exposes one facade over two playback backends, picked by the static SDK_VERSION. With 1,
 * playback calls go to the shared LibUDRMPlayer; with 0, start, stop, pause, state and time calls
 * go to a LibMediaPlayer, and the video-output and buffering queries return -1. Account,
 * certificate, binding, log and error calls go to the LibUDRMPlayer in both modes, passing byte
 * and int arrays straight through. The static initializer creates the single LibUDRM and looks up
 * the player; getInstance repeats that lookup while it is still missing. Instance methods
 * dereference sInstance, so they need a successful lookup first.
 */
package com.quarolix.udrm.util;

import android.content.Context;
import android.view.SurfaceHolder;

public class LibUDRM {
	//playstate
	private static final int		PLAY_STATE_NoTHINGSPECIAL	= 0;
	private static final int		PLAY_STATE_OPENING			= 1;
	private static final int		PLAY_STATE_BUFRRING			= 2;
	private static final int		PLAY_STATE_PLAYING			= 3;
	private static final int		PLAY_STATE_PAUSED			= 4;
	private static final int		PLAY_STATE_STOPPED			= 5;
	private static final int		PLAY_STATE_ENDED			= 6;
	private static final int		PLAY_STATE_ERROR			= 7;

	public static final int UDRM_ERROR_OK = 0;
	/**
	 * Fixed at 1 in this class, so each switch below takes the LibUDRMPlayer branch.
	 */
	private static int SDK_VERSION = 1;//1 for jni,0 for mediaplayer;

	public int mLibUDRMInstance = 0;
	/**
	 * Stays null if LibUDRMPlayer.getInstance() throws in the static block. getInstance() then
	 * asks for it again.
	 */
	private static LibUDRMPlayer sInstance = null;
	/**
	 * Created in the static block before the player lookup, so it exists even when that lookup
	 * fails.
	 */
	private static LibUDRM sLibUdrmInstance = null;
	/**
	 * Used only when SDK_VERSION is 0; built with each LibUDRM, which constructs a MediaPlayer.
	 */
	private LibMediaPlayer libMediaPlayer = new LibMediaPlayer();
	/**
	 * Holds the last position or duration returned; both getters overwrite it.
	 */
	private long time;
	private String DRMURL=null;

	/**
	 * Ignored unless SDK_VERSION is 0.
	 */
	public void setDisplay(SurfaceHolder sh) {
		if(SDK_VERSION == 0) {
			libMediaPlayer.setDisplay(sh);
		}
	}

	public void init() throws LibUDRMException {
		sInstance.init();
	}

	/**
	 * Returns the single instance created when the class loads. Throws LibUDRMException while the
	 * native player can't be initialised.
	 */
	public static LibUDRM getInstance() throws LibUDRMException {
		// Retries the lookup the static block may have failed; a failure here throws and returns
		// nothing.
		if (sInstance == null) sInstance = LibUDRMPlayer.getInstance();
		// Every call returns the same object, whichever backend is in use.
		return sLibUdrmInstance;
	}

	public boolean useIOMX() {
		return sInstance.useIOMX();
	}

	public synchronized static void useIOMX(boolean use) {
		LibUDRMPlayer.useIOMX(use);
	}
	
	public synchronized static void useIOMX(Context context) {
		LibUDRMPlayer.useIOMX(context);
	}

	public int [] fetch_cpu_info() {
		return LibUDRMPlayer.fetch_cpu_info();
	}
	
	public boolean isPlaying() {
		return sInstance.isPlaying();
	}
	
	public void nativeInit(final boolean isOMX) throws LibUDRMException {
		sInstance.nativeInit(isOMX);
	}
	
	public int UDRMAgentInit() {
		return sInstance.UDRMAgentInit();
	} 

	public int UDRMAgentGetDRMVersion(byte[] pchDRMVersion,int[] u32DRMVersionLength) {
		return sInstance.UDRMAgentGetDRMVersion(pchDRMVersion,u32DRMVersionLength);
	}

	public int UDRMAgentSetEnv(String pchAccountName,
			String pchAccountPassword,
			String pchMACAddr,
			String pchDeviceName,
			String pchDRMURL) {
		// Kept in DRMURL as well as forwarded.
		DRMURL = pchDRMURL;
		return sInstance.UDRMAgentSetEnv(pchAccountName,pchAccountPassword,pchMACAddr,pchDeviceName,pchDRMURL);
	}

	public int UDRMAgentGetDRMDeviceType() {
		return sInstance.UDRMAgentGetDRMDeviceType();
	}

	public int UDRMAgentGetCertCommonName(byte[] pchCommonName,int[] u32CommanNameLength) {
		return sInstance.UDRMAgentGetCertCommonName(pchCommonName,u32CommanNameLength);
	}

	public int UDRMAgentGetCertValidTime(byte[] pchValidFrom,int[] u32ValidFromLength,byte[] pchValidTo,int[] u32ValidToLength) {
		return sInstance.UDRMAgentGetCertValidTime(pchValidFrom,u32ValidFromLength,pchValidTo,u32ValidToLength);
	}

	public int UDRMAgentGetLastError(byte[] pchErrorMsg,int[] u32ErrorMsgLength) {
		return sInstance.UDRMAgentGetLastError(pchErrorMsg,u32ErrorMsgLength);
	}

	public int UDRMAgentGetDebugError(byte[] pchErrorMsgDebug,int[] u32ErrorMsgDebugLength) {
		return sInstance.UDRMAgentGetDebugError(pchErrorMsgDebug,u32ErrorMsgDebugLength);
	}

	public int UDRMAgentGetDRMStage(byte[] pchDRMStage,int[] u32DRMStageLength) {
		return sInstance.UDRMAgentGetDRMStage(pchDRMStage, u32DRMStageLength);
	}

	public int UDRMAgentDestroy() {
		return sInstance.UDRMAgentDestroy();
	}

	//bind
	public int UDRMAgentCheckDeviceStatus() {
		return sInstance.UDRMAgentCheckDeviceStatus();
	}

	public void UDRMAgentOTTStop() {
		if(SDK_VERSION == 0) {
			libMediaPlayer.UDRMAgentOTTStop();
		} else {
			sInstance.UDRMAgentOTTStop();
		}
	}
	
	public int UDRMAgentOTTStart(String pchAccountName,
			String pchAccountPassword,
			String pchMACAddr,
			String pchDeviceName,
			String pchPlayURL,
			String pchAuthorizationURL,
			int u32UDRMInstance) {
		if(SDK_VERSION == 0) {
			libMediaPlayer.UDRMAgentOTTStart(pchAccountName, pchAccountPassword, pchMACAddr,
					pchDeviceName, pchPlayURL, pchAuthorizationURL, u32UDRMInstance);
			// Reports success regardless of outcome; LibMediaPlayer reports failures through its
			// play state, ERROR.
			return UDRM_ERROR_OK;
		} 
		// The caller's u32UDRMInstance is not forwarded; the player's own mLibUDRMInstance is
		// passed instead.
		return sInstance.UDRMAgentOTTStart(pchAccountName,pchAccountPassword,pchMACAddr,
				pchDeviceName,pchPlayURL,pchAuthorizationURL,sInstance.mLibUDRMInstance);
	}

	public int UDRMAgentOTTGetPlayState() {
		if(SDK_VERSION == 0) {
			return libMediaPlayer.UDRMAgentOTTGetPlayState();
		}
		return sInstance.UDRMAgentOTTGetPlayState();
	}
	
	public int UDRMAgentDeviceLocalPath(String pchOtaUpgradeLocalPath) {
		return sInstance.UDRMAgentDeviceLocalPath(pchOtaUpgradeLocalPath);
	}

	public long UDRMClientOTTGetInitialPlaybackTime() {
		return sInstance.UDRMClientOTTGetInitialPlaybackTime();
	}

	public long UDRMClientOTTGetCurrentPlaybackTime() {
		if(SDK_VERSION == 0) {
			time = libMediaPlayer.UDRMClientOTTGetCurrentPlaybackTime();
		} else {
			time = sInstance.UDRMClientOTTGetCurrentPlaybackTime();
		}
		return time;
	}

	public void UDRMClientOTTSetCurrentPlaybackTime(long time) {
		if(SDK_VERSION == 0) {
			libMediaPlayer.UDRMClientOTTSetCurrentPlaybackTime(time);
		} else {
			sInstance.UDRMClientOTTSetCurrentPlaybackTime(time);
		}	
	}

	public void UDRMClientOTTSetInitialPlaybackTime(long time) {
		// No MediaPlayer counterpart, so MediaPlayer mode drops the value.
		if(SDK_VERSION != 0) {
			sInstance.UDRMClientOTTSetInitialPlaybackTime(time);
		}	
	}

	public long UDRMClientOTTGetDuration() {
		if(SDK_VERSION == 0) {
			time = libMediaPlayer.UDRMClientOTTGetDuration();
		} else {
			time = sInstance.UDRMClientOTTGetDuration();
		}
		return time;
	}

	public int UDRMAgentBindDevice(String pchAccountName,		 	 
			String pchAccountPassword,		 		
			String pchMACAddr,		 		
			String pchDeviceName) {
		return sInstance.UDRMAgentBindDevice(pchAccountName,pchAccountPassword,pchMACAddr,pchDeviceName);
	}

	public int UDRMAgentGetBindedDeviceList(String pchAccountName, byte [] devicelist) {
		return sInstance.UDRMAgentGetBindedDeviceList(pchAccountName,devicelist);
	}

	public int UDRMAgentUnbindDevice(String pchAccountName,		 		
			String pchAccountPassword, 	 		
			String pchDRMID,		 		
			String pchMACAddr,		 		
			String pchDeviceName) {
		return sInstance.UDRMAgentUnbindDevice(pchAccountName,pchAccountPassword,pchDRMID,pchMACAddr,pchDeviceName);
	}

	public int UDRMAgentCheckBindStatus() {
		return sInstance.UDRMAgentCheckBindStatus();
	}
 
	public void UDRMAgentOTTPause() {
		if(SDK_VERSION == 0) {
			libMediaPlayer.UDRMAgentOTTPause();
		} else {
			// Pauses only when the native duration is non-zero; the MediaPlayer path makes a
			// similar check itself.
			if(sInstance.UDRMClientOTTGetDuration() != 0) {
				sInstance.UDRMAgentOTTpause();
			}	
		}
	}

	
	/**
	 * Returns -1 in MediaPlayer mode, as do resizeVout, render and releaseVout.
	 */
	public static int initVout() {
		if(SDK_VERSION == 0) {
			return -1;
		}
		return LibUDRMPlayer.initVout();
	}

	public static int resizeVout(int width, int height) {
		if(SDK_VERSION == 0) {
			return -1;
		}
		return LibUDRMPlayer.resizeVout(width,height);
	}
	
	/**
	 * Unlike the other vout calls, pause and resume are forwarded in both modes.
	 */
	public static int pauseVout(int width, int height) {
		return LibUDRMPlayer.pauseVout(width,height);
	}
	
	public static int resumeVout(int width, int height) {
		return LibUDRMPlayer.resumeVout(width,height);
	}
	
	public static int render() {
		if(SDK_VERSION == 0) {
			return -1;
		} 
		return LibUDRMPlayer.render();
	}

	public static int releaseVout() {
		if(SDK_VERSION == 0) {
			return -1;
		}
		return LibUDRMPlayer.releaseVout();
	}
	
	public int UDRMAgentOTTGetBufferingPostion() {
		if(SDK_VERSION == 0) {
			return -1;//LibMediaPlayer can not offer information of buffer position
		} 
		return sInstance.UDRMAgentOTTGetBufferingPostion();
	}

	public int getVideoWidth() {
		if(SDK_VERSION == 0) {
			return -1;
		}
		return sInstance.getVideoWidth();
	}
	
	public int getVideoHeight() {
		if(SDK_VERSION == 0) {
			return -1;
		}
		return sInstance.getVideoHeight();
	}

	public int UDRMAgentGetDRMID(byte[] pchDRMID,int[] u32DRMIDLength) {
		return sInstance.UDRMAgentGetDRMID(pchDRMID,u32DRMIDLength);
	}

	public int UDRMAgentInitLog(int nLogType,int nLogLevel,String pchLogFile) {
		return sInstance.UDRMAgentInitLog(nLogType,nLogLevel,pchLogFile);
	}

	/**
	 * Returns -1 in MediaPlayer mode, which has no backward-time call here.
	 */
	public int UDRMClientOTTSetBackwardTime(long time) {
		if(SDK_VERSION == 0) {
			return -1;
		}
		return sInstance.UDRMClientOTTSetBackwardTime(time);
	}

	static {
		// Created before the player lookup, which getInstance() repeats if it throws here.
		sLibUdrmInstance = new LibUDRM();
		// A failure is only printed, leaving sInstance null until getInstance succeeds.
		try {
			sInstance = LibUDRMPlayer.getInstance();
		} catch (LibUDRMException e) {
			e.printStackTrace();
		}
		
	}
}
