/*
 * Holds the media, render, state and layout codes used by the player classes, plus a stub player
 * whose methods do nothing. VideoMode.modeChange turns a display mode, a video size and a window
 * size into a VideoRect placed inside the window. For the scaled modes it calls modeAspectChange.
 * doubleToTimeStr formats a whole-second count as hh:mm:ss.
 */
package com.bramelia.wzplayer;

/**
 * Default player: every playback method is a stub that reports failure, zero or
 * WZPLAYER_STATE_UNINIT. The state codes run 0 to 6, with WZPLAYER_STATE_STOP holding 1.
 */
public class WzPlayerBase
{
	/**
	 * Player media type define
	 * 
	 */
	public static final int WZMEDIA_TYPE_FILE = 0;
	public static final int WZMEDIA_TYPE_ENCRYPT = 1;
	public static final int WZMEDIA_TYPE_HTTP = 2;
	public static final int WZMEDIA_TYPE_RTSP = 3;
	public static final int WZMEDIA_TYPE_BT = 4;
	public static final int WZMEDIA_TYPE_STREAM = 5;
	
	/**
	 * These two codes reuse 0 and 1, the same values as WZMEDIA_TYPE_FILE and
	 * WZMEDIA_TYPE_ENCRYPT, so a code alone does not tell which group it belongs to.
	 */
	public static final int WZMEDIA_TYPE_AUDIO = 0;
	public static final int WZMEDIA_TYPE_VIDEO = 1;

	/**
	 * Video define
	 * 
	 */
	public static final int WZVIDEO_RENDER_NOVIDEO = 0;
	public static final int WZVIDEO_RENDER_GDI = 1;
	public static final int WZVIDEO_RENDER_DDRAW = 2;
	public static final int WZVIDEO_RENDER_D3D = 3;
	public static final int WZVIDEO_RENDER_OGL = 4;
	public static final int WZVIDEO_RENDER_ANDROID_SUF = 5;
	public static final int WZVIDEO_RENDER_IOS_SUF = 6;
	public static final int WZVIDEO_RENDER_OPENCV = 7;
	public static final int WZVIDEO_RENDER_OPENGLES = 8;
	public static final int WZVIDEO_RENDER_GDIPLUS = 9;
	public static final int WZVIDEO_RENDER_OPENGLESASYNC = 10;
	public static final int WZVIDEO_RENDER_OPENGLES2 = 11;
	
	/**
	 * Audio define
	 * 
	 */
	public static final int WZAUDIO_RENDER_WAVE = 0;
	public static final int WZAUDIO_RENDER_DSOUND = 1;
	public static final int WZAUDIO_RENDER_XAUDIO2 = 2;
	public static final int WZAUDIO_RENDER_ANDROID_TRACK = 3;
	public static final int WZAUDIO_RENDER_ANDROID_OPENSL = 4;
	public static final int WZAUDIO_RENDER_OPENAL = 5;
	public static final int WZAUDIO_RENDER_IOS_AUDIOQUEUE = 6;
	public static final int WZAUDIO_RENDER_ANDROID_TRACK2 = 7;
	
	/**
	 * Player state
	 * 
	 */
	public static final int WZPLAYER_STATE_STOP = 1;
	
	public static final int WZPLAYER_STATE_INIT = 0;
	public static final int WZPLAYER_STATE_PLAYING = 2;
	public static final int WZPLAYER_STATE_PAUSE = 3;
	public static final int WZPLAYER_STATE_UNINIT = 4;
	public static final int WZPLAYER_STATE_BUFFERING = 5;
	public static final int WZPLAYER_STATE_SEEK = 6;
	
	/**
	 * Modes 0 to 3 select the layout in modeChange; the class keeps no state, so the renderers
	 * create a new instance for each call.
	 */
	public static class VideoMode
	{
		public static final int VIDEO_MODE_FULL = 0;
		public static final int VIDEO_MODE_VSIZE = 1;
		public static final int VIDEO_MODE_16_9 = 2;
		public static final int VIDEO_MODE_4_3 = 3;
		
		/**
		 * Fits a box with the given height-to-width ratio inside the window so that it touches two
		 * opposite edges and is centered along the other axis; left or top stays 0 on the side it
		 * touches. m_video is not read.
		 */
		private VideoRect modeAspectChange(float aspect,VideoSize m_video,VideoSize m_window)
		{
			VideoRect m_rect = new VideoRect();
			// aspect is height over width, compared against the window's height over width.
			if (aspect<m_window.height/m_window.width)
			{
				// The box is flatter than the window, so it gets the full width and is centered
				// vertically. Example: an 800x800 window (ratio 1) with 16:9 (0.5625) gives
				// 800x450 at top 175.
				m_rect.width  = m_window.width;
				m_rect.height = m_window.width*aspect;
				m_rect.top    = (m_window.height-m_rect.height)/2.0f;
			}
			else
			{
				// The box is as tall as the window or taller, so it gets the full height and is
				// centered horizontally. Example: a 1280x720 window (0.5625) with 4:3 (0.75) gives
				// 960x720 at left 160.
				m_rect.height = m_window.height;
				m_rect.width  = m_rect.height/aspect;				
				m_rect.left   = (m_window.width-m_rect.width)/2.0f;
			}
			return m_rect;
		}
		/**
		 * Returns null for any mode outside 0 to 3. The renderers then keep their previous layout.
		 */
		public VideoRect modeChange(int mode,VideoSize m_video,VideoSize m_window)
		{
			VideoRect rect = null;
			switch(mode)
			{
			// Stretches the video to the whole window and ignores the video's own ratio.
			case VIDEO_MODE_FULL:
				rect = new VideoRect();
				rect.width = m_window.width;
				rect.height = m_window.height;
				break;
			case VIDEO_MODE_VSIZE:
				// The video is shown unscaled and centered only when the window is strictly larger
				// in both dimensions. Otherwise it is scaled to fit with its own ratio: for
				// example, 1920x1080 in a 1280x720 window gives ratio 0.5625, which is not below
				// the window's, so the result is 1280x720 at left 0.
				if (m_window.width>m_video.width && m_window.height>m_video.height)
				{
					rect = new VideoRect();
					rect.width = m_video.width;
					rect.left = (m_window.width-rect.width)/2.0f;
					
					rect.height = m_video.height;
					rect.top = (m_window.height-rect.height)/2.0f;
				}
				else
				{
					float aspect = m_video.height/m_video.width;
					rect = modeAspectChange(aspect,m_video,m_window);
				}
				break;
			case VIDEO_MODE_16_9:
				// aspect is declared in this case but belongs to the whole switch block, which is
				// why the 4:3 case can assign it without declaring it again.
				float aspect = 9.0f/16.f;
				rect = modeAspectChange(aspect,m_video,m_window);
				break;
			case VIDEO_MODE_4_3:
				aspect = 3.0f/4.f;
				rect = modeAspectChange(aspect,m_video,m_window);
				break;
			}
			return rect;
		}
	}
	
	/**
	 * A float rectangle in the same units as the window size passed to modeChange; left and top
	 * are offsets from the window's origin.
	 */
	public static class VideoRect
	{
		public VideoRect()
		{
			left = 0.0f;
			top = 0.0f;
			width = 0.0f;
			height = 0.0f;
		}
		public VideoRect(float l, float t, float w, float h)
		{
			left = l;
			top = t;
			width = w;
			height = h;
		}
		public float left;
		public float top;
		public float width;
		public float height;
	}
	
	public static class VideoSize
	{
		public VideoSize()
		{
			width = 0.0f;
			height = 0.0f;
		}
		public VideoSize(float w, float h)
		{
			width = w;
			height = h;
		}
		public float width;
		public float height;
	}	
	
	/**
	 * Splits a whole-second count into hours, minutes and seconds, each padded to at least two
	 * digits. Zero or negative input gives 00:00:00. Example: 3725 gives 1 hour, 2 minutes and 5
	 * seconds, so "01:02:05"; 100 hours or more print with extra digits.
	 */
	public static String doubleToTimeStr(int val){
		int iHours = 0;
		int iMinutes = 0;
		int iSeconds = 0;
		if(val>0)
		{
				iHours = val / (60*60);
				iMinutes = (val - iHours*60*60) / 60;
				iSeconds = val - iHours*60*60 - iMinutes * 60;
		}
		return String.format("%02d:%02d:%02d", iHours,iMinutes,iSeconds);
	}
	
	/**
	 * Listener registered through WzPlayerManager.setListener; it declares four EVENT codes and a
	 * single onEnd method that takes an int.
	 */
	public static interface WzPlayerListener
	{
		int EVENT_CACHE = 1;
		int EVENT_OPEN = 2;
		int EVENT_PLAY = 3;
		int EVENT_END = 4;
		int onEnd(int fact);
	}
	
	public void Release(){};
	
	/**
	 * Both openFile overloads return -1 here; WzPlayerManager treats any nonzero result as a
	 * failed open.
	 */
	public int openFile(String szFileName,int width,int height,int media)
	{
		return -1;
	}
	
	public int openFile(String szFileName,int width,int height,int media, int srcw,int srch,int enable)
	{
		return -1;
	}
	
	public void playFile(){};
	
	public void play(){};
	
	public void pause(){};
	
	public void stop(){};
	
	public void close(){};
	
	public void seek(double fact){};
	
	public double curpos(){return 0.0;};
	
	public double duration(){return 0.0;};
	
	public int getVideoWidth(){return 0;};
	public int getVideoHeight(){return 0;};
	/**
	 * Reports WZPLAYER_STATE_UNINIT, the same value WzPlayerManager returns when no file is open.
	 */
	public int getState(){return WZPLAYER_STATE_UNINIT;};
	
	/**
	 * isPlaying and isStopped return int flags rather than booleans; this stub reports 0 for both.
	 */
	public int isPlaying(){return 0;};
	public int isStopped(){return 0;};
	
	
}
