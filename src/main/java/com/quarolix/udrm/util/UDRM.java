package com.quarolix.udrm.util;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.File;

/**
 * for UDRM services.
 */
public class UDRM {
	private static final String LOG_TAG = "UDRM";

	// UDRm core object
	private PlaylistProxy drmCore = null;
	// on UDRM listener
	private OnUDRMListener listener = null;
	// flag of hardware udrm
	private boolean hardwareDrm = false;
	private boolean localFile=false;
	//user info
	private String userName;
	private String password;
	private String drmUrl;
    private String macAddress;
    private String contentId;
    private String authenticationInfo="";
    private boolean directMode=false;
	/**
	 * Agent type: 1 uses the m3u8 chunked agent, 0 the background agent,
	 * 2 plays directly without an agent.
	 */
	public static int isCCTV = 1;
	public UDRM(Context context) {

		AppLogger.logInfo(LOG_TAG, "----------UDRM 2019-10-23 northwind RSA ---------");

		if (!hardwareDrm) {
			AppLogger.logInfo(LOG_TAG, "--------- examplesoft software DRM ----------");
			// init soft UDRM core
			String path = context.getFilesDir()+"";
			drmCore = new PlaylistProxy(path);
		}
		AppLogger.logInfo(LOG_TAG, "----------init mediaplayer end--------");
	}
	
	

	/**
	 *  this method is used to select the method of video playback . 
	 *  
	 *  <p>
	 *  The parameters of this method must be passed as follow:
	 *  <p>
	 *  @param type
	 *  <p>
	 *  0 => use the background agent to play;
	 *   <p>
	 *  1 => use the default video playback method by 
	 *      m3u8 ChunkAgent to play ;
	 *   <p>
	 *  2 => use direct method to play;
	 *   <p>
	 *   otherwise,use the default method to play;
	 *  
	 *  
	 * **/
	// 设置播放模式，默认为1
	public void setAgentType(int type){
		Log.i(LOG_TAG, "setAgentType,type  = " + type);
		// isCCTV is static, so this choice applies to every UDRM instance. startPlayerAgent reads
		// it when HTTP detection fails or the URL has no known scheme.
		isCCTV=type;
		directMode=false;
		if(isCCTV==1){
			Log.i(LOG_TAG, "setAgentType,isCCTV  = " + type+",use m3u8ChunkAgent.");
		}else if(isCCTV==0){
			Log.i(LOG_TAG, "setAgentType,isCCTV  = " + type+",use backgroundAgent.");
		}else if(isCCTV==2){
			directMode=true;
			Log.i(LOG_TAG, "setAgentType,isCCTV  = " + type+",no use agent,direct play,and directMode = "+directMode);
		}else{
			// Unknown types fall back to 1, e.g. setAgentType(5) leaves isCCTV at 1.
			isCCTV=1;
			Log.i(LOG_TAG, "setAgentType,isCCTV  = " + type+",undefined,set isCCTV = 1,use m3u8ChunkAgent .");
		}
		
			
	}
	
	/**
	 * check UDRM rights.
	 * 
	 * @param drmUrl
	 *            auth host client.
	 * @param userName
	 *            user name
	 * @param password 
	 *            password
	 * @param authenticationInfo
	 * 				authentication information,use to bind device.
	 * @param macAddress
	 * @param contentID
	 * 				contentID of the media file.
	 * @param operator
	 * @param onUdrmListener
	 * 				interface of error listener.
	 * @return check state, 0 on success
	 */
	 public int checkUdrmRights(String drmUrl, String userName, String password,String authenticationInfo,
	            String macAddress, String contentID, String operator,OnUDRMListener onUdrmListener) {
	    	// Only the first non-null listener is kept; later ones passed here are ignored.
	    	if (this.listener == null && onUdrmListener != null) {
	    		this.listener = onUdrmListener;
			}
	    	this.userName=userName;
	    	this.password=password;
	    	// The field keeps drmUrl as passed; only the copy sent to checkSoftRights is cut down
	    	// by extractUri.
	    	this.drmUrl=drmUrl;
	    	this.macAddress=macAddress;
	    	this.contentId=contentID;
	        // software DRM
	        AppLogger.logInfo(LOG_TAG, "-----------examplesoft software DRM----------");
	        //first extract drmUrl
	        drmUrl= extractUri(drmUrl);
	        return checkSoftRights(userName, password, drmUrl, macAddress, authenticationInfo, contentID, operator,onUdrmListener);
	    }


	/**
	 * start a UDRM playerAgent
	 * 
	 * @param url
	 *            the original stream url
	 * @return new streaming url
	 */
	public String startPlayerAgent(String url) {
		String playUrl="";
		localFile=false;
		if(!directMode){
			int playMode=-1;
			File file = new File(url);
			// An existing local path wins over the scheme checks, and its detected mode gets no
			// fallback: an out-of-range result is reported below.
			if (file.exists()) {
				Log.i(LOG_TAG, "playurl is local file ");
				localFile=true;
				playMode = PlaymodeDetector.detectFilePlaymode(file);
			} else if (url.startsWith("udp") || url.startsWith("rtp")) {
				playMode = PlaylistProxy.MODE_UDP_RTP;
			} else if (url.startsWith("http")) {
				playMode = PlaymodeDetector.httpGetPlaymode(url);
				// Out-of-range HTTP detection falls back by agent type. isCCTV 1 gives
				// MODE_PROXY_M3U8 (7); any other value gives MODE_BACKGROUND_PROXY (4) and clears
				// PlaylistProxy.proxyFlag.
				if (playMode < 0 || playMode > 7) {
					if(isCCTV==1){
						playMode = PlaylistProxy.MODE_PROXY_M3U8;
					}else{
						playMode = PlaylistProxy.MODE_BACKGROUND_PROXY;
						PlaylistProxy.proxyFlag = 0;
					}
				}
			} else {
				if(isCCTV==1){
					playMode = PlaylistProxy.MODE_PROXY_M3U8;
				}else{
					playMode = PlaylistProxy.MODE_BACKGROUND_PROXY;
					PlaylistProxy.proxyFlag = 0;
				}
			}
			// listener is only set by checkUdrmRights, so that must have run with a non-null
			// listener before an invalid mode reaches here. playUrl then stays empty.
			if(playMode<0||playMode>7){
				AppLogger.logInfo(LOG_TAG, "error playmode ="+playMode);
				listener.onInfoListener(0, 0, "playMode is not in 0~7,and playmode = "+playMode);
			}else{
			drmCore.setPlayMode(playMode);
			AppLogger.logInfo(LOG_TAG, "playMode = "+playMode);
			// authenticationInfo comes from the last checkUdrmRights call and is empty before the
			// first one.
			drmCore.startPlayer(url,authenticationInfo);
			playUrl = drmCore.buildPlayUrl(localFile);
			}
		}else{
			AppLogger.logInfo(LOG_TAG, "directMode : "+directMode);
			//直接播放
			playUrl=url;
		}
		AppLogger.logInfo(LOG_TAG,"playUrl = "+playUrl);
		return playUrl;
	}

	/**
	 * stop the UDRM playeragent.
	 * 
	 * @return
	 */
	public int stopPlayerAgent() {
		if (!hardwareDrm) {
			int ret = drmCore.stopPlayer();
			AppLogger.logInfo(LOG_TAG, "stopPlayerAgent = "+ret);
			return ret;
		}
		return 0;
	}

	/**
	 * get device ID.
	 * 
	 * @return device id, currently always empty
	 */
	public String getDeviceID() {
		AppLogger.logInfo(LOG_TAG, "---------------get device id-------------------");
		return "";
	}

	/**
	 * get DRM version,only for software DRM
	 * 
	 * @return DRM version
	 */
	public String getUdrmVersion() {
		AppLogger.logInfo(LOG_TAG, "-------getUdrmVersion--------");
		String version;
		if (!hardwareDrm) {
			// Index 0 passes the buffer capacity in, and index 1 is read back as the byte count.
			// The string is cut to that length and decoded with the platform default charset.
			int[] u32DRMVersionLength       = new int[2];
			byte[] pchDRMVersion = new byte[1024];
			u32DRMVersionLength[0] = 1024;
			drmCore.getAgentVersion(pchDRMVersion, u32DRMVersionLength);
			version = new String(pchDRMVersion, 0, u32DRMVersionLength[1]);
		}else{
			AppLogger.logInfo(LOG_TAG, "Hardware DRM,and return UDRM version null.");
			version=null;
		}
		return version;
	}
	
	/**
	 * first extract xml tag from drmUrl.
	 * 
	 * @param url input drmUrl from Intent
	 * @return extracted drmUrl from xml tag
	 */
	private  String extractUri(String url)
	{
		int index= url.indexOf("URI=");
		String str=url.substring(index+"URI=".length(), url.length());
		return str ;
	}
	
	/**
	 * software rights udrm methods.
	 * 
	 * @param userName	user Name
	 * @param password	password
	 * @param drmUrl	drmUrl server host 
	 * @param macAddress 
	 * @param authenticationInfo 
	 * @param operator
	 * @return check state, 0 on success
	 */
	private int checkSoftRights(String userName, String password, String drmUrl,String macAddress,String authenticationInfo, String ContentID,String operator,OnUDRMListener onUdrmListener) {
		    AppLogger.logInfo(LOG_TAG, "checkUdrmRightsSoft,userName ="+userName+",password = ***"+",drmUrl = "+ drmUrl+",macAddress = "+macAddress+",authenticationInfo = ***"+",contentID ="+ContentID+",operator = "+operator);
			String deviceName = Build.MODEL;
			// Saved for startPlayerAgent, which passes it to the player. A failed check still
			// stores it.
			this.authenticationInfo=authenticationInfo;
	        int state = drmCore.checkRights(userName, password, drmUrl, authenticationInfo,macAddress, deviceName,
	                ContentID, operator);
	        AppLogger.logInfo(LOG_TAG, "UDRMAgentCheckRights = "+state);
	        // Any non-zero state is returned to the caller unchanged.
	        if (state == 0) {
				AppLogger.logInfo(LOG_TAG, "check Udrm Right,checkState : " + state);
				
				AppLogger.logInfo(LOG_TAG, "check Udrm Right Soft,bindState : " + state);
				return 0;

			} else {
				return state;
			}
	}
	
	public int UDRMSetDrmInfo(String DRMurl, String macAddres, String AAA,
			String contentId, OnUDRMListener onUdrmListener) {
		return drmCore.setDrmInfo(DRMurl, macAddres, AAA, contentId, onUdrmListener);
	}
	
	public int UDRMSetWaterMark(String watermark) {
		return drmCore.setWaterMark(watermark);
		
	}


}
