/*
 * Callback contract for player status changes tied to a URI, and for typed messages.
 */
package com.quarolix.udrm.util;

public interface PlayerEventListener {
	
	public void onStatus(int playerStatus, String uri);
	
	public void onMessage( int type, String description );

}
