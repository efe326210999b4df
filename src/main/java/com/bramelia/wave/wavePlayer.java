/*
 * Static front end for one shared waveTrack: open builds and starts it, replacing any earlier one;
 * write streams PCM bytes into it; close releases it. A separate reusable byte buffer grows on
 * demand through getBuffer and is not tied to the track.
 */
package com.bramelia.wave;

public class wavePlayer {

	private static waveTrack wave = null;

	public static int open(int frequency,int channel,int bit)
	{
		if(wave != null)
		{
			close();
		}
		
		wave = new waveTrack(frequency,channel,bit);
		wave.init();
		
		return 0;
	}
	
	public static int write(byte[] data,int offset,int length)
	{
		// Returns 1 before open has been called or after close.
		if(wave == null)return 1;
		return wave.playAudioTrack(data, offset, length);
	}
	
	public static int stateChange(int nState)
	{
		
		switch(nState)
		{
		default:
			break;
		}
		return 0;
	}
	
	public static int close()
	{
		if(wave != null)
		{
			wave.release();
			wave = null;
		}
		
		return 0;
	}
	
	public static int getMinBufferSize()
	{
		if(wave == null)return 0;
		
		return wave.getMinBufferSize();
	}
	
	private static byte[] mbuffer = null;
	private static int Size = 0;
	
	public static int initBuffer(int size)
	{
		freeBuffer();
		
		mbuffer = new byte[size];
		Size = size;
		return 0;
	}
	
	public static int freeBuffer()
	{
		if(mbuffer != null)
		{
			mbuffer = null;
		}
		Size = 0;
		return 0;
	}
	
	public static byte[] getBuffer(int size)
	{
		// Reallocates only when the request exceeds the current size. For example, with Size 4096
		// a request of 1024 returns the same 4096-byte array, while a request of 8192 replaces it
		// with a new, zeroed one.
		if(Size < size)
		{
			initBuffer(size);
		}
		
		return mbuffer;
	}
}
