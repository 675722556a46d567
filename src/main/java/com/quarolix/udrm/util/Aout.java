/*
 * Plays 16-bit PCM buffers through an AudioTrack owned by a background polling thread. init stores
 * the format and starts the thread. playBuffer hands one buffer over through the shared fields
 * audioDataBuffer, audioDataBufferLength and needPlayAudio, then blocks until the thread clears
 * the flag or about three seconds pass. The thread builds the track on the first buffer, writes
 * and plays it, and tears the track down after more than a second without data. release and the
 * thread pass shutdown back and forth through thread_exit.
 */
package com.quarolix.udrm.util;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

public class Aout {
	/**
	 * Thread handshake: 0 while the thread runs, 1 once release asks it to stop, 2 when it has
	 * stopped or was never started.
	 */
	private volatile int thread_exit = 2;
	private AudioThread audioThread = null;
	private int audioSampleRateInHz = 0;
	private int audioChannels = 0;
	private int audioSamples = 0;
	private int  audioChannelLayout = 0;
	private static final String TAG = "LibUDRM/aout";
	private byte[] audioDataBuffer = null;
	/**
	 * Set to 1 while a handed-over buffer waits for the thread; the thread writes it and resets
	 * this to 0, which ends playBuffer's wait.
	 */
	private volatile int needPlayAudio = 0;
	private int audioDataBufferLength = 0;
	
	private class AudioThread extends Thread {
		private long lastTimeAudioDataReceived = 0;
		//play audio
		private AudioTrack mAudioTrack;
		
		/**
		 * Builds the track for layout 3 (stereo) or 4 (mono) and leaves mAudioTrack null for any
		 * other layout, so run never writes. The buffer is the larger of the platform minimum and
		 * channels*samples*2 bytes, two bytes per 16-bit sample; 2 channels of 1024 samples give
		 * 4096 bytes.
		 */
		public void init(int sampleRateInHz, int channels, int samples, int  channelLayout) {
			Log.d(TAG, sampleRateInHz + ", " + channels + ", " + samples + "=>" + channels*samples);

			if (channelLayout == 3) {
				int  channelConfiguration = AudioFormat.CHANNEL_OUT_STEREO;
				int  audioEncoding = AudioFormat.ENCODING_PCM_16BIT;    
				int  bufferSize = AudioTrack.getMinBufferSize(sampleRateInHz,
						channelConfiguration, audioEncoding);    
				mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 
						sampleRateInHz, channelConfiguration, 
						audioEncoding, 
						Math.max(bufferSize, channels*samples*2), 
						AudioTrack.MODE_STREAM);
			}
			else if (channelLayout == 4) {
				int  channelConfiguration = AudioFormat.CHANNEL_OUT_MONO;
				int  audioEncoding = AudioFormat.ENCODING_PCM_16BIT;    
				int  bufferSize = AudioTrack.getMinBufferSize(sampleRateInHz,
						channelConfiguration, audioEncoding);    
				mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 
						sampleRateInHz, channelConfiguration, 
						audioEncoding, 
						Math.max(bufferSize, channels*samples*2), 
						AudioTrack.MODE_STREAM);
			}
			else {
				Log.e(TAG, "audio track unsupport channel layout");
			}

			Log.w(TAG, "audio track init success");
		}
		
		@Override
		public void run() {
			Log.d(TAG, "audio thread enter");
			
			while (!Thread.currentThread().isInterrupted() && thread_exit == 0) {
				if (audioDataBufferLength != 0 && needPlayAudio == 1 && audioDataBuffer != null) {
					if (mAudioTrack == null) {
						init(audioSampleRateInHz, audioChannels, audioSamples, audioChannelLayout);
					}
					
					// no track is created for an unsupported channel layout
					if (mAudioTrack != null && mAudioTrack.getState() != AudioTrack.STATE_UNINITIALIZED) { 
						if (mAudioTrack.write(audioDataBuffer, 0, audioDataBufferLength) != audioDataBufferLength)
						{
							Log.w(TAG, "Could not write all the samples to the audio device");
						}

						mAudioTrack.play();
					}
					
					// Cleared even when no track exists, so playBuffer does not wait out its full
					// timeout.
					needPlayAudio  = 0; 
						
					lastTimeAudioDataReceived = System.nanoTime();
				}

				// More than 1000000000 ns (one second) since the last buffer stops and releases
				// the track; the next buffer builds a new one through init.
				if (lastTimeAudioDataReceived != 0 && System.nanoTime() - lastTimeAudioDataReceived > 1000000000L) {
					if (mAudioTrack != null) {
						mAudioTrack.stop();
						mAudioTrack.release();
						Log.w(TAG, "audio track stop success");
					}
					
					mAudioTrack = null;
				}
				try { Thread.sleep(10); 	} catch (InterruptedException e) { e.printStackTrace(); 	}
			}

			if (mAudioTrack != null) {
				mAudioTrack.stop();
				mAudioTrack.release();
				Log.w(TAG, "audio track stop success");
			}

			mAudioTrack = null;
			
			thread_exit = 2;
			Log.d(TAG, "render thread exit");
		}
	}
	
	public void init(int sampleRateInHz, int channels, int samples, int  channelLayout) {
		Log.d(TAG, sampleRateInHz + ", " + channels + ", " + samples + "=>" + channels*samples);

		audioSampleRateInHz = sampleRateInHz;
		audioChannels = channels;
		audioSamples = samples;
		audioChannelLayout = channelLayout;
		
		thread_exit = 0;
		audioThread = new AudioThread();
		audioThread.start();
		
		Log.w(TAG, "audio track init success");
	}
	
	public void release() {
		if (thread_exit == 0 && audioThread != null) {
			// Polls 50 times at 100 ms, so release waits at most about five seconds.
			int wait_time = 50;
			thread_exit = 1;
			while (thread_exit!=2 && wait_time>0) {
				try { Thread.sleep(100); 	} catch (InterruptedException e) { e.printStackTrace(); 	}
				wait_time --;
			}
			
			audioThread = null;
			thread_exit = 2;
		}	
	}

	/**
	 * Each wait loop runs at most 300 times at 10 ms, about three seconds: the first lets a
	 * previous buffer finish, the second waits for this one to be written.
	 */
	public void playBuffer(byte[] audio_data, int audio_data_length) {
		int wait_time = 300;
		while (needPlayAudio == 1 && wait_time > 0) { 
			wait_time--;
			try { Thread.sleep(10); 	} catch (InterruptedException e) { e.printStackTrace(); 	}
		}
		
		// The flag is set last, after the array and length are in place.
		audioDataBuffer = audio_data;
		audioDataBufferLength = audio_data_length;
		needPlayAudio = 1;
		
		wait_time = 300;
		while (needPlayAudio == 1 && wait_time > 0) { 
			wait_time--;
			try { Thread.sleep(10); 	} catch (InterruptedException e) { e.printStackTrace(); 	}
		}
			
		// Clears the handoff after either outcome, so later polls find no buffer.
		needPlayAudio = 0;
		audioDataBufferLength = 0;
		audioDataBuffer = null;
	}
}
