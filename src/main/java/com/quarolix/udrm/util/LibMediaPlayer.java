/*
 * Drives an Android MediaPlayer and keeps its own playState from the PLAY_STATE constants, changed
 * both by the public calls and by the listener callbacks. UDRMAgentOTTStart resets the player,
 * registers the listeners again and prepares asynchronously; onPrepared then starts playback only
 * if the state is still OPENING. Info events set the buffering and live flags, which shape the
 * reported state, make the time getters return 0 and make seeks do nothing for live streams.
 * Position and duration come from the player only in the buffering, playing or paused states,
 * otherwise 0.
 */
package com.quarolix.udrm.util;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.media.MediaPlayer.OnVideoSizeChangedListener;
import android.view.SurfaceHolder;

public class LibMediaPlayer {
	//playstate
	public static final int		PLAY_STATE_NoTHINGSPECIAL	= 0;
	public static final int		PLAY_STATE_OPENING			= 1;
	public static final int		PLAY_STATE_BUFRRING			= 2;
	public static final int		PLAY_STATE_PLAYING			= 3;
	public static final int		PLAY_STATE_PAUSED			= 4;
	public static final int		PLAY_STATE_STOPPED			= 5;
	public static final int		PLAY_STATE_ENDED			= 6;
	public static final int		PLAY_STATE_ERROR			= 7;
	
	/**
	 * Set by MEDIA_INFO_NOT_SEEKABLE and cleared only on the next start.
	 */
	private boolean isLive = false;
	/**
	 * True between BUFFERING_START and BUFFERING_END; reported as BUFRRING only while the state is
	 * PLAYING.
	 */
	private boolean isBuffering = false;
	/**
	 * Passed to the player on each start, so setDisplay must come first.
	 */
	SurfaceHolder mHolder;
	private int playState = 0;

	/**
	 * One player reused for every stream; reset at each start and stop.
	 */
	MediaPlayer mediaPlayer = new MediaPlayer();
	
	public LibMediaPlayer() {
		playState = PLAY_STATE_NoTHINGSPECIAL;
	}
	
	public void setDisplay(SurfaceHolder sh){
		mHolder = sh;
	}

	/**
	 * Resets the player and registers every listener again before opening the path. Exceptions are
	 * printed and swallowed, so the call returns normally and the state becomes ERROR.
	 */
	public void UDRMAgentOTTStart (String pchAccountName,		 	 
			String pchAccountPassword,		 		
			String pchMACAddr,		 		
			String pchDeviceName,		 		
			String path,
			String pchAuthorizationURL,		 		
			int  u32UDRMInstance) {
		try {
			isLive = false;
			isBuffering = false;
			playState = PLAY_STATE_NoTHINGSPECIAL;

			mediaPlayer.reset();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			setOnBufferingUpdateListener();
			setOnErrorListener();
			setOnVideoSizeChangedListener();
			setOnSeekCompleteListener();
			setOnCompletionListener();
			setOnPreparedListener();
			setOnInfoListener();
			
			// Set before prepareAsync so onPrepared sees OPENING and starts playback; a stop in
			// between leaves STOPPED and nothing starts.
			playState = PLAY_STATE_OPENING;
			mediaPlayer.setDataSource(path);
			mediaPlayer.setDisplay(mHolder);
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
			playState = PLAY_STATE_ERROR;
		}
	}
	
	public void UDRMAgentOTTPause() {
		// Acts as a toggle: pauses a playing stream with a non-zero duration, resumes one this
		// class paused, and does nothing in any other state.
		if(mediaPlayer.isPlaying() && mediaPlayer.getDuration() != 0) {
			mediaPlayer.pause();
			playState = PLAY_STATE_PAUSED;
		} else if(playState == PLAY_STATE_PAUSED) {
			mediaPlayer.start();
			playState = PLAY_STATE_PLAYING;
		}
	}
	
	public void UDRMAgentOTTStop() {
		// STOPPED also makes onError leave the state alone afterwards.
		mediaPlayer.stop();
		mediaPlayer.reset();
		playState = PLAY_STATE_STOPPED;
		isBuffering = false;
	}
	
	public int UDRMAgentOTTGetPlayState() {
		// Buffering is never stored in playState; it is derived here from isBuffering.
		if(playState == PLAY_STATE_PLAYING && isBuffering) {
			return PLAY_STATE_BUFRRING;
		}
		
		return playState;
	}

	public long UDRMClientOTTGetCurrentPlaybackTime() {
		long time = 0;
		
		if (isLive) {
			time = 0;
		} else if(playState == PLAY_STATE_BUFRRING || playState == PLAY_STATE_PLAYING || playState == PLAY_STATE_PAUSED) {
			time = mediaPlayer.getCurrentPosition();
		} 
		
		return time;
	}

	public long UDRMClientOTTGetDuration() {
		long time = 0;
		
		if (isLive) {
			time = 0;
		} else if(playState == PLAY_STATE_BUFRRING || playState == PLAY_STATE_PLAYING || playState == PLAY_STATE_PAUSED) {
			time = mediaPlayer.getDuration();
		} 
		
		return time;
	}

	public void UDRMClientOTTSetCurrentPlaybackTime(long time) {
		if (isLive) {
			return ;
		}
		
		// The long is cast to int, so values above Integer.MAX_VALUE wrap.
		mediaPlayer.seekTo((int)time);
	}

	//Listener
	public void setOnBufferingUpdateListener() {
		mediaPlayer.setOnBufferingUpdateListener(new OnBufferingUpdateListener() {
			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
			}
		});
	}
	
	public void setOnErrorListener() {
		mediaPlayer.setOnErrorListener(new OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				if (playState != PLAY_STATE_STOPPED) {
					playState = PLAY_STATE_ERROR;
				}
				// Returning true keeps MediaPlayer from calling onCompletion(), so the state stays
				// ERROR.
				return true;
			}
		});
	}
	
	public void setOnVideoSizeChangedListener() {
		mediaPlayer.setOnVideoSizeChangedListener(new OnVideoSizeChangedListener() {
			@Override
			public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
			}
		});
	}
	
	public void setOnSeekCompleteListener() {
		mediaPlayer.setOnSeekCompleteListener(new OnSeekCompleteListener() {
			@Override
			public void onSeekComplete(MediaPlayer mp) {
			}
		});
	}
	
	public void setOnCompletionListener() {
		mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				playState = PLAY_STATE_ENDED;
			}
		});
	}
	
	public void setOnPreparedListener() {
		mediaPlayer.setOnPreparedListener(new OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// Keeps a stream that was stopped or failed while preparing from starting.
				if (playState == PLAY_STATE_OPENING) {
					mediaPlayer.start();
					playState = PLAY_STATE_PLAYING;
				}
			}
		});
	}
	
	public void setOnInfoListener() {
		mediaPlayer.setOnInfoListener(new OnInfoListener() {
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				switch (what) {
				case MediaPlayer.MEDIA_INFO_BUFFERING_START:
					isBuffering = true;
					break;
				case MediaPlayer.MEDIA_INFO_BUFFERING_END:
					isBuffering = false;
					break;
				// Other info codes are ignored; returning false reports the event as not handled.
				case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
					isLive = true;
					break;
				}
				return false;
			}
		});
	}
}
