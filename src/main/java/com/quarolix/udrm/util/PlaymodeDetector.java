/*
 * Sniffs the first eight bytes of a URL or a local file to choose a PlaylistProxy play mode. Both
 * entry points read into an 8-byte buffer and pass it to detectPlaymodeFromBytes, which also sets
 * PlaylistProxy.proxyFlag as a side effect. A mode that can't be recognised is returned as -1.
 * Callers therefore get the mode back but find the agent flag in PlaylistProxy afterwards.
 */
package com.quarolix.udrm.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PlaymodeDetector {
	
	private final static String UTIL_TAG = "Util";

	/**
	 * The Range header asks for bytes 0-7 only. Any IOException, including a connect timeout,
	 * yields a mode rather than -1. The mode is MODE_PROXY_M3U8 when UDRM.isCCTV is 1, otherwise
	 * MODE_BACKGROUND_PROXY with proxyFlag 0.
	 */
	protected static int httpGetPlaymode(String playurl){
		
		
		AppLogger.logInfo(UTIL_TAG, "HttpGetPlaymode start");
		int playmode = -1;
		HttpURLConnection con = null;
		InputStream is  = null;
		try {
				
			URL url = new URL(playurl);
		
			con =(HttpURLConnection) url.openConnection();
			con.setRequestMethod("GET");
			con.setConnectTimeout(5000);
			// Only one read of at most eight bytes is taken, even if the server ignores the Range
			// header and sends more.
			con.setRequestProperty("Range", "bytes=0-7");
			
			is = con.getInputStream();
			byte[] buff = new byte[8];
			ByteArrayOutputStream buffout = new ByteArrayOutputStream();
			// A single read can return fewer than eight bytes. The unread slots of buff stay zero,
			// and buff rather than arr is sniffed, so a short read is judged with trailing zero
			// bytes.
			if(-1 != is.read(buff)){
				buffout.write(buff);
				buffout.close();
			}
			
			byte arr[] = buffout.toByteArray();
			for(int i = 0; i < arr.length; i++){
				AppLogger.logInfo(UTIL_TAG, "arr["+i+"] :"+arr[i]);
			}
			
			playmode = detectPlaymodeFromBytes(buff);
			AppLogger.logInfo(UTIL_TAG, "playmode :"+playmode);
		
		} catch (IOException e) {
			if(UDRM.isCCTV == 1)
			{
				playmode = PlaylistProxy.MODE_PROXY_M3U8;
			}
			else
			{
				playmode = PlaylistProxy.MODE_BACKGROUND_PROXY;
				PlaylistProxy.proxyFlag = 0;
			}
			e.printStackTrace();
		}
		finally{
			if(con != null){
				con.disconnect();
			}
			
			if(is != null){
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		AppLogger.logInfo(UTIL_TAG, "HttpGetPlaymode end");
		return playmode;
	}
	
	/**
	 * Tests in a fixed order: '#' first (playlist text), then "ftyp" at offsets 4 to 7 (the ISO
	 * media box type after its 4-byte size), then 'G' (the MPEG-TS sync byte). Playlists set
	 * proxyFlag 0 or pick MODE_PROXY_M3U8, depending on a static UDRM flag. MP4 sets proxyFlag 1
	 * and TS sets 0. Needs a buffer of at least eight bytes.
	 */
	private static int detectPlaymodeFromBytes(byte[] buff) {		
		int playmode = -1;
		if(buff[0] == '#'){
			if(UDRM.isCCTV == 1)
			{
				playmode = PlaylistProxy.MODE_PROXY_M3U8;
			}
			else
			{
				playmode = PlaylistProxy.MODE_BACKGROUND_PROXY;
				PlaylistProxy.proxyFlag = 0;
			}
			AppLogger.logInfo(UTIL_TAG, "m3u8,proxy none");
		} else if ( (buff[4] == 'f' && buff[5] == 't' && buff[6] == 'y' && buff[7] == 'p') ) {
			playmode = PlaylistProxy.MODE_BACKGROUND_PROXY;
			PlaylistProxy.proxyFlag = 1;
			AppLogger.logInfo(UTIL_TAG, "mp4,proxy,mp4");
			
		}  else if ( (buff[0] == 'G') ) {
			playmode = PlaylistProxy.MODE_BACKGROUND_PROXY;
			PlaylistProxy.proxyFlag = 0;
			AppLogger.logInfo(UTIL_TAG, "ts,proxy,none");
			
		}
		return playmode;
    }
	
	/**
	 * Unlike the HTTP version, an IOException such as a missing file returns -1 and leaves
	 * proxyFlag alone. An empty file leaves buff all zeros, so it also returns -1.
	 */
	protected static int detectFilePlaymode(File playfile){
		
		int playMode = -1;
		FileInputStream is  = null;
		
		try {
			is = new FileInputStream(playfile);
			byte[] buff = new byte[8];
			ByteArrayOutputStream buffout = new ByteArrayOutputStream();
			if(-1 != is.read(buff)){
				buffout.write(buff);
				buffout.close();
			}
			
			byte arr[] = buffout.toByteArray();
			for(int i = 0; i < arr.length; i++){
				AppLogger.logInfo(UTIL_TAG, "arr["+i+"] :"+arr[i]);
			}
			
			playMode = detectPlaymodeFromBytes(buff);
			AppLogger.logInfo(UTIL_TAG, "playMode :"+playMode);
		
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if(is != null){
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return playMode;
	}
	
}
