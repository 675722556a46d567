/*
 * Wraps the LibUDRMPlayer singleton to start, address and stop a local playback agent chosen by a
 * static play mode. Callers set the mode with setPlayMode, then call startPlayer to launch the
 * matching agent and get its port, then buildPlayUrl to turn that port and the stored url into the
 * address a player opens. stopPlayer picks which agent to shut down from the same mode. playMode,
 * proxyFlag and player are static, so they are shared by all instances, and PlaymodeDetector
 * writes proxyFlag. The class also forwards DRM rights checks, DRM info, watermark and version
 * queries to the native player.
 */
package com.quarolix.udrm.util;

import android.util.Log;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Locale;

public class PlaylistProxy {
	
	private static final String TAG = "UDRMPlaylistProxy";
	/**
	 * Set by startPlayer; buildPlayUrl only builds a local address while it is positive.
	 */
	private int port = 0;
	/**
	 * Holds the source URL from startPlayer, and buildPlayUrl overwrites it in place, so
	 * buildPlayUrl reads the source only when startPlayer has run since the last build.
	 */
	private String url = null;
	
	/**
	 * Loaded once when the class initialises and shared by every instance.
	 */
	private static LibUDRMPlayer player = null;
	
	public static int proxyFlag = 1;//USE none and so on	
	private static int playMode = 0;
	
	private static final int MODE_IDLE = 0;
	private static final int MODE_M3U8_LOCAL = 1;
	private static final int MODE_M3U8_REMOTE = 2;
	private static final int MODE_TS_SEGMENT = 3;
	/**
	 * These modes are package-visible so PlaymodeDetector can return them.
	 */
	static final int MODE_BACKGROUND_PROXY = 4;
	static final int MODE_UDP_RTP = 5;
	private static final int MODE_MP4_FILE = 6;
	static final int MODE_PROXY_M3U8 = 7;
	
	static{
		AppLogger.logInfo(TAG, "V3.0.0   20170523");
		try {
			player = LibUDRMPlayer.getInstance();
		} catch (LibUDRMException e) {
			e.printStackTrace();
		}
	}
	
	protected PlaylistProxy(String sdPath)
	{
		AppLogger.logInfo(TAG, "UDRMPlaylistProxy");
	
	}
	
	protected String buildPlayUrl(boolean isLocalFile){
		
		AppLogger.logInfo(TAG, "makeUrl,and playmode ="+playMode);
		
		if(port > 0){
				
				switch(playMode){
					case MODE_M3U8_LOCAL:
						url = String.format(Locale.ENGLISH, "http://127.0.0.1:%d/0.m3u8", port);
						break;
					case MODE_M3U8_REMOTE:
						url = String.format(Locale.ENGLISH, "http://127.0.0.1:%d/1.m3u8", port);
						break;
					case MODE_TS_SEGMENT:
						url = String.format(Locale.ENGLISH, "http://127.0.0.1:%d/1.ts", port);
						break;
					case MODE_BACKGROUND_PROXY:
						
						if (proxyFlag == 0) {							
							if (isLocalFile) {
								url = String.format(Locale.ENGLISH, "http://127.0.0.1:%d/proxy/%s", port, url);
							} else {
								String path = url.substring(7, url.length());
								url = String.format(Locale.ENGLISH, "http://127.0.0.1:%d/proxy/%s", port, path);
							}
							
						} else {
							url = String.format(Locale.ENGLISH, "http://%s:%d/file.mp4", 
								getLocalHostIp(), port);
						}
						

						break;
					case MODE_UDP_RTP:
						int index = url.indexOf("?flag=");
						String flagStr = url.substring(index + 6);
						if(flagStr.equals("1")){
							url = String.format(Locale.ENGLISH, "udp://127.0.0.1:%d", port);
						}
						break;
					case MODE_MP4_FILE: 
						url = String.format(Locale.ENGLISH, "http://127.0.0.1:%d/mp4.file", port);
						break;
					case MODE_PROXY_M3U8: 
						url = String.format(Locale.ENGLISH, "http://127.0.0.1:%d/proxy.m3u8", port);
						break;
					// MODE_IDLE falls through here and keeps url as it is.
					default:
						break;
					}
		}
		else{
			AppLogger.logInfo(TAG, "port <= 0");
		}
		return url;
	}
	
 	/**
 	 * Returns the agent port, -1 if agent init failed, or 0 or less if polling ran out. For
 	 * MODE_IDLE and MODE_MP4_FILE no agent starts and port stays 0, so buildPlayUrl then returns
 	 * the source URL.
 	 */
 	protected int startPlayer(String url, String authenticationInfo){
		
		AppLogger.logInfo(TAG, "startPlayerAgent");
	
		// Clearing the port first keeps a port from an earlier run from making buildPlayUrl emit a
		// local address.
		port = 0;
		this.url = url;
		
		switch(playMode){
			case MODE_M3U8_LOCAL:
			case MODE_M3U8_REMOTE:
			case MODE_TS_SEGMENT:
				
				port = startM3u8Agent(url);
				// Chunked modes set the authorization URL after the agent starts, while background
				// mode sets it before init.
				player.M3U8ChunkedAgentSetAuthorizationURL(authenticationInfo);
				break;
				
			case MODE_BACKGROUND_PROXY:
				player.BackgroundAgentSetAuthorizationURL(proxyFlag, 1, authenticationInfo);
				
				port = startBackgroundAgent(url);
				
				break;
			case MODE_UDP_RTP:
				// The suffix goes to the chunked agent with the URL, and it is the marker
				// buildPlayUrl later checks to switch to a udp address.
				this.url = this.url + "?flag=1";
				port = startM3u8Agent(this.url);
				AppLogger.logInfo(TAG, "udp_rtp ,port : "+port);
				
				break;

			case MODE_PROXY_M3U8:
				port = startM3u8Agent(url);
				Log.i(TAG, "startPlayerAgent,proxy_asyn,port = "+port);
				break;
		}
		AppLogger.logInfo(TAG, "startPlayerAgent,port : "+port);
		return port;
	}
 	
	/**
	 * Returns -1 if init fails. Otherwise it polls for the port up to 50 more times, 50 ms apart
	 * (about 2.5 s), and returns the last value read, which is 0 or less on timeout.
	 */
	private int startBackgroundAgent(String url){
		AppLogger.logInfo(TAG, "StartBackgroundAgent");

		int port = 0;
		int n = 50;
		int result = player.BackgroundAgentInit(proxyFlag, url, 8098);
		if (result < 0) return -1;

		port = player.BackgroundAgentGetPort(proxyFlag);
		while(port <= 0&& n >0){
			try {
				// An interrupt is printed and swallowed; catching it clears the thread's interrupt
				// status and the polling goes on.
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}	

			port = player.BackgroundAgentGetPort(proxyFlag);
			n--;
		}
		
		AppLogger.logInfo(TAG, "StartBackgroundAgent,port : "+port);
		return port;
	}
	
	/**
	 * Chooses what to shut down from the current playMode, so the mode must match the one used at
	 * start. Every mode other than MODE_BACKGROUND_PROXY, including UDP and proxy m3u8, goes to
	 * the chunked deinit.
	 */
	protected int stopPlayer(){
		
		AppLogger.logInfo(TAG, "stopPlayerAgent");
		
		int res = 0;
	
		if (playMode == MODE_BACKGROUND_PROXY) {
			res= player.BackgroundAgentDeinit(proxyFlag);		
		} else {
			res = player.M3U8ChunkedAgentDeinit();		
		}
		return res;
	}

	protected int checkRights(String pchAccountName, String pchAccountPassword, String pchDRMURL, String pchAuthorizationInfo, String pchMACAddr, String pchDeviceName,String pchContentID,String pchOperator){
		
		// The log masks the password but includes the account name, MAC address, device name and
		// DRM URL.
		AppLogger.logInfo(TAG, "UDRMAgentCheckRights and usename = "+pchAccountName+",passWord = ***"+",macAddress = "+pchMACAddr+",deviceName = "+pchDeviceName+",drmUrl = "+pchDRMURL);
		 int errorNO = player.UDRMAgentCheckRights(pchAccountName, pchAccountPassword, pchDRMURL, pchAuthorizationInfo, pchMACAddr, pchDeviceName,pchContentID,pchOperator);
				
		// -5 is passed through as is; every other native code goes through
		// UdrmError.toGeneralError.
		if(errorNO == -5){
			return -5;
		}else{
			return UdrmError.toGeneralError(errorNO);
		}
	}
	
	/**
	 * Registers the listener only when one is given. It re-registers the native callback on each
	 * call before passing the DRM info, and returns the native result.
	 */
	protected int setDrmInfo(String drmUrl, String macAddress, String authenticationInfo, String contentId, OnUDRMListener onUdrmListener ){

		int ret = 0;
		if( onUdrmListener != null ){
			player.setUdrmListener(onUdrmListener);
		}

		Log.i(TAG, "set udrm call back");
		player.setUdrmCallback();
		Log.i(TAG, "set udrm call end");
		ret = player.UDRMSetDrminfo(drmUrl,macAddress,authenticationInfo,contentId);

		return ret;
	}
	
	protected int setWaterMark(String wartermark){
		
		return player.UDRMSetWaterMark(wartermark);
	}
	
	protected int getAgentVersion( byte[] agentVersion, int[] agentVersionLength){
		return player.M3U8ChunkedAgentGetVersion(agentVersion,agentVersionLength);
	}
	
	/**
	 * Collapses detailed negative codes into four groups; any code not listed, including 0 and
	 * positives, comes back as is. For example, -100 gives -2, -16 gives -3, -74 gives -1 and -18
	 * gives -4. Group values are remapped too (-4 gives -2, and -1, -2 and -3 give -4), so
	 * applying it twice changes results.
	 */
	private int mapErrorCode(int errorNum){
		
		
		AppLogger.logInfo(TAG, "mappedErrorNum errorNum : "+errorNum);
		int mapErrorNum = errorNum;

		switch (mapErrorNum) {
			case -100:
			case -99:
			case -118:
			case -51:
			case -63:
			case -115:
			case -64:
			case -65:
			case -70:
			case -68:
			case -48:
			case -49:
			case -50:
			case -11:
			case -4:
			case -114:
			case -41:
			case -40:
				mapErrorNum = -2;
				break;
				
			case -16:
			case -102:
			case -104:
			case -105:
			case -106:
			case -107:
			case -108:
			case -109:
			case -110:
			case -122:
			case -36:
			case -37: 
			case -38:
			case -54:
			case -35:
			case -13:
			case -12:
			case -152:
			case -151: 
			case -150:
			case -14:
			case -9:
				mapErrorNum = -3;
				break;
				
			case -74:
			case -53:
			case -52:
			case -33:
			case -77:
			case -73:
			case -42:
			case -43:
			case -66:
			case -55:
			case -24:
			case -25:
			case -27:
			case -26:
			case -28:
			case -29:
			case -30:
			case -47:
			case -31:
			case -32:
			case -39:
			case -76:
			case -71:
			case -44:
			case -67:
			case -69:
			case -75:
			case -72:
			case -157:
			case -147:
			case -125:
			case -148:
			case -124:
			case -23:
			case -156:
				mapErrorNum = -1;
				break;
				
			case -18:
			case -141:
			case -142:
			case -143:
			case -20:
			case -140:
			case -133:
			case -134:
			case -135:	
			case -121:
			case -123:
			case -93:
			case -94:
			case -83:
			case -88:
			case -6:
			case -3:
			case -7:
			case -128:
			case -136:
			case -86:
			case -116:
			case -117:
			case -144:
			case -149:
			case -154:
			case -103:
			case -158:
			case -111:
			case -137:
			case -1:
			case -2:
			case -8:
			case -87:
			case -19:
			case -139:
			case -34:
			case -101:
			case -145:
			case -15:
			case -138:
			case -45:
			case -46:
			case -89:
			case -85:
			case -82:
			case -84:
			case -95:
			case -96:
			case -131:
			case -132:
			case -78:
			case -61:
			case -60:
			case -59:
			case -62:
			case -98:
			case -79:
			case -80:
			case -57:
			case -97:
			case -22:
			case -21:
			case -58:
			case -81:
			case -17:
			case -146:
			case -130:
			case -126:
			case -113:
			case -129:
			case -119:
			case -10:
			case -5:
			case -90:
			case -120:
			case -155:
			case -153:
			case -127:
			case -112:
			case -92:
			case -91:
			case -56:
				mapErrorNum = -4;
				break;
		}
		return mapErrorNum;
	}

	/**
	 * Always reads the chunked agent's port, whatever the play mode.
	 */
	protected int getPort() {
		return player.M3U8ChunkedAgentGetPort();
	}
	
/**
 * Same pattern as startBackgroundAgent: -1 on init failure, otherwise up to 50 polls 50 ms apart,
 * returning the last port read.
 */
private int startM3u8Agent(String url ){
		
		AppLogger.logInfo(TAG, "StartM3u8ChunkAgent");

		int port = 0;
		int n = 50;
		AppLogger.logInfo(TAG, "StartM3u8ChunkAgent,init");
		int result =player.M3U8ChunkedAgentInit(url,8098);//init agent
		if (result < 0) return -1;

		port =player.M3U8ChunkedAgentGetPort();
		while(port <= 0&& n >0){
			try {
						Thread.sleep(50);
			} catch (InterruptedException e) {
						e.printStackTrace();
			}	
						port =player.M3U8ChunkedAgentGetPort();
						n--;
		 }
		return port;
	}

/**
 * Returns the first non-loopback IPv4 address in interface enumeration order, or "" when none
 * exists or enumeration throws SocketException.
 */
private String getLocalHostIp()
{
	AppLogger.logInfo(TAG, "getLocalHostIp");
    String ipaddress = "";
    try
    {
        Enumeration<NetworkInterface> en = NetworkInterface
                .getNetworkInterfaces();
        // 遍历所用的网络接口
        while (en.hasMoreElements())
        {
            NetworkInterface nif = en.nextElement();// 得到每一个网络接口绑定的所有ip
            Enumeration<InetAddress> inet = nif.getInetAddresses();
            // 遍历每一个接口绑定的所有ip
            while (inet.hasMoreElements())
            {
                InetAddress ip = inet.nextElement();
                if (!ip.isLoopbackAddress() && ip instanceof Inet4Address)
                {
                    return ip.getHostAddress();
                }
            }
        }
    }
    catch (SocketException e)
    {
        Log.e("jsmith", "获取本地ip地址失败");
        e.printStackTrace();
    }
    return ipaddress;
}
	
	/**
	 * Accepts 0 through 7, the range of the mode constants; other values are logged and the
	 * previous mode is kept. Because the field is static, the change affects every instance.
	 */
	public void setPlayMode(int playMode){
		
		if (playMode <= 7 && playMode >= 0) {
			AppLogger.logInfo(TAG, "setPlaymode ="+playMode);
			PlaylistProxy.playMode = playMode;
		} else {
			AppLogger.logInfo(TAG, "wrong setPlaymode ="+playMode);
		}
	}
}
