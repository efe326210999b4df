/*
 * Wraps an Android AudioTrack in streaming mode. The constructor maps a channel count of 1 or 2
 * and a sample width of 8 or 16 bits to AudioFormat constants. init sizes the track to the
 * platform minimum buffer and starts playback, playAudioTrack then pushes bytes into it, and
 * release stops and frees it.
 */
package com.bramelia.wave;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

public class waveTrack {

	AudioTrack mAudioTrack;
	
	int mFrequency;
	int mChannel;
	int mSampBit;
	int mMinBuffer = 0;
	public waveTrack(int frequency,int channel,int sampbit)
	{
		mFrequency = frequency;
		if(channel==1)
		{
			mChannel = AudioFormat.CHANNEL_CONFIGURATION_MONO;
		}
		else if(channel==2)
		{
			mChannel = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
		}
		
		if(sampbit==8)
		{
			mSampBit = AudioFormat.ENCODING_PCM_8BIT;
		}
		else if(sampbit==16)
		{
			mSampBit = AudioFormat.ENCODING_PCM_16BIT;
		}
	}
	
	public void init()
	{
		if(mAudioTrack != null)
		{
			release();
		}
		
		// The track's own buffer is exactly this minimum, and getMinBufferSize later reports it to
		// callers.
		mMinBuffer = AudioTrack.getMinBufferSize(mFrequency, mChannel, mSampBit);
		
		mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 
				mFrequency, mChannel, mSampBit,
				mMinBuffer, 
				AudioTrack.MODE_STREAM); 
		
		// Playback starts before any data is written; in stream mode the track plays whatever
		// later writes feed it.
		mAudioTrack.play();
	}

	public void release()
	{
		if(mAudioTrack != null)
		{
			mAudioTrack.stop();
			mAudioTrack.release();
			mAudioTrack = null;
		}
	}
	public int playAudioTrack(byte[] data, int offset, int length)
	{
		int nResult = 0;
		// Null or empty arrays return 0 without touching the track.
		if (data == null || data.length == 0) 
		{ 
			return nResult;
        }
		try 
		{ 
			// Any exception is printed and swallowed, so the result stays 0; this includes a call
			// after release, when the track is null.
			nResult = mAudioTrack.write(data, offset, length);
		 } catch (Exception e) 
		 { 
			e.printStackTrace(); 
		 } 
		return nResult;
	}
	
	public int getPrimePlaySize()
	{
		int minBufSize = AudioTrack.getMinBufferSize(mFrequency,mChannel,mSampBit);
		// Twice the platform minimum, so a minimum of 4096 bytes gives 8192.
		return minBufSize * 2;
	}

	public int getMinBufferSize()
	{
		return mMinBuffer;
	}
	
}
