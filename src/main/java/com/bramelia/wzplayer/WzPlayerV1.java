/*
 * Wraps a native media player behind Java methods, and every instance call forwards the integer
 * handle held in mPlayer to the matching native method. GetInstand keeps one shared instance, and
 * the constructor gets the handle from init. Release hands it back through quit. End-of-playback
 * events arrive at the static globalOnEvent and are passed to the shared instance's listener. The
 * open methods lowercase the URL's scheme before calling the native open.
 */
package com.bramelia.wzplayer;

import android.util.Log;

public class WzPlayerV1 extends WzPlayerBase {

	public static final String PlayerTag = "WzPlayerV1";
	/**
	 * Shared instance used by globalOnEvent, so only the object built by GetInstand receives end
	 * events.
	 */
	private static WzPlayerV1 m_wzplayer = null;
	private WzPlayerListener m_listener;
	/**
	 * Native handle, where 0 means not initialized or already released; only the open methods,
	 * Release and close check it.
	 */
	private int mPlayer = 0;

	/**
	 * Builds the instance on the first call, and later calls return that same object until
	 * ReleaseInstand clears it.
	 */
	public static WzPlayerV1 GetInstand() {
		if (m_wzplayer == null)
			m_wzplayer = new WzPlayerV1();
		return m_wzplayer;
	};

	public static void ReleaseInstand() {
		// Releasing and then clearing the reference makes the next GetInstand build a new player
		// with a new native handle.
		m_wzplayer.Release();
		m_wzplayer = null;
	}

	// 播放结束回调
	static public int globalOnEvent(int event, int nResult) {
		// Events that arrive with no shared instance, or with any code other than EVENT_END,
		// return 0.
		if (m_wzplayer != null) {
			switch (event) {
			case WzPlayerListener.EVENT_END:
				return m_wzplayer.EndEvent(nResult);
			default:
				break;
			}
		}

		return 0;
	}

	/**
	 * 构造函数
	 */
	public WzPlayerV1() {
		// init receives the fully qualified name "com.bramelia.wzplayer.WzPlayerV1".
		mPlayer = init(WzPlayerV1.class.getName());
	}

	/**
	 * 回收播放器资源
	 */
	public void Release() {
		// The zero check makes a second Release skip quit, because the first one reset the handle.
		if (mPlayer != 0) {
			quit(mPlayer);
			mPlayer = 0;
		}
	}

	private int EndEvent(int nResult) {
		// Without a listener the end event is answered with 0.
		if (m_listener != null)
			return m_listener.onEnd(nResult);

		return 0;
	}

	public void setListener(WzPlayerListener listener) {
		m_listener = listener;
	}

	// 打开(即创建流对象),播放模式,媒体文件URL,播放媒体窗口宽度,播放媒体窗口高度
	public int openFile(String szFileName, int width, int height, int media) {
		int nResult = -1;
		if (mPlayer == 0) {
			// Returns -1 without touching the native side when no handle exists.
			Log.e(PlayerTag, "not init");
		} else {
			// 刷新方式 8, 音频方式 7
			nResult = OpenPlayer(mPlayer, szFileName, width, height, media,
					8, 7);
		}
		return nResult;
	}

	public int openFile(String szFileName, int width, int height, int media,
			int nVideoWidth, int nVideoHeight, int nKeepRatio) {
		int nResult = -1;
		if (mPlayer == 0) {
			Log.e(PlayerTag, "not init");
		} else {
			nResult = OpenPlayer(mPlayer, szFileName, width, height, media,
					8, 7);
			// This overload also sets the video size and starts playback, but only when open
			// returned 0; otherwise the open result is returned as is.
			if (nResult == 0) {
				setVideoPercent(mPlayer, nVideoWidth, nVideoHeight, nKeepRatio);
				nResult = play(mPlayer, 0);
			}
		}
		return nResult;
	}

	public int openFileNoVideo(String szFileName, int media) {
		int nResult = -1;
		if (mPlayer == 0) {
			Log.e(PlayerTag, "not init");
		} else {
			// 刷新方式 10, 音频方式 7
			nResult = OpenPlayer(mPlayer, szFileName, 0, 0, media,
					10, 7);
		}
		return nResult;
	}

	public void playFile() {
		// Unlike the open methods, this passes the handle even if it is 0.
		play(mPlayer, 0);
	}

	// 播放
	public void play() {
		if (isPlaying(mPlayer) != 0) {
			resume(mPlayer);
		}
	}

	// 暂停
	public void pause() {
		if (isPlaying(mPlayer) == 0) {
			pause(mPlayer);
		}
	}

	// 停止
	public void stop() {
		if (isStopped(mPlayer) != 0) {
			stop(mPlayer);
		}
	}

	// 关闭
	public void close() {
		if (mPlayer != 0)
			close(mPlayer);
	}

	// seek到时间
	public void seek(double fact) {
		seek(mPlayer, fact);
	}

	// 获取当前时间
	public double curpos() {
		return curpos(mPlayer);
	}

	// 获取总时间
	public double duration() {
		return duration(mPlayer);
	}

	// 重新设置播放窗口大小
	public void resize(int width, int height) {
		resize(mPlayer, width, height);
	}

	// 获取视频的显示宽度
	public int getVideoWidth() {
		return getVideoWidth(mPlayer);
	}

	// 获取视频的显示高度
	public int getVideoHeight() {
		return getVideoHeight(mPlayer);
	}

	public int getState() {
		return getState(mPlayer);
	}

	public int isPlaying() {
		return isPlaying(mPlayer);
	}

	public int isStopped() {
		return isStopped(mPlayer);
	}

	public boolean isAudio() {
		return isAudio(mPlayer) == 0;
	}

	public boolean isVideo() {
		return isVideo(mPlayer) == 0;
	}

	public int initSurface() {
		return initSurface(mPlayer);
	}

	public void drawSurface(int notShow) {
		drawSurface(mPlayer, notShow);
	}

	public int destorySurface() {
		return destorySurface(mPlayer);
	}

	/**
	 * 打开播放器，并设置参数；URL 中的协议部分统一转换为小写
	 */
	private int OpenPlayer(int nPlayerID, String szURL, int width, int height,
			int Media, int render_type, int audio_type) {
		int nResult = -1;
		// URLs without "://", such as a plain file path, go to open unchanged.
		int nBegin = szURL.indexOf("://");
		if (nBegin < 0) {
			nResult = open(nPlayerID, szURL, width, height, Media, render_type,
					audio_type);

		} else {

			String szProtocol = szURL.substring(0, nBegin); // 获取协议
			// 把获取的协议,统一转换为小写的
			String szModifyURL = szProtocol.toLowerCase() + szURL.substring(nBegin);

			nResult = open(nPlayerID, szModifyURL, width, height, Media,
					render_type, audio_type);

		}
		return nResult;
	}

	/**
	 * These static natives take no player handle, so they can be called without an instance.
	 */
	static public native String EncodeUrl(String url, int media, int filePos);

	static public native int StartWzplayerServer(int port);

	static public native void StopWzplayerServer();

	/**
	 * Returns the handle that the following natives take as their first argument.
	 */
	private native int init(String szPlayer_name);

	private native void quit(int player_ID);

	private native int open(int player_ID, String szFileName, int width,
			int height, int media_format_type, int rende_mode, int audio);

	private native int close(int player_id);

	private native int play(int player_id, int nParam);

	private native int resume(int player_id);

	private native int pause(int player_id);

	private native int stop(int player_id);

	private native void seek(int player_id, double dbFraction);

	private native double curpos(int player_id);

	private native double duration(int player_id);

	private native void volume(int player_id, double dbVolume);

	private native double getVolume(int player_id);

	private native void resize(int player_id, int width, int height);

	private native double buffering(int player_id);

	private native int bufferSize(int player_id);

	private native int getVideoWidth(int player_id);

	private native int getVideoHeight(int player_id);

	private native int getState(int player_id);

	private native int isPlaying(int player_id);

	private native int isStopped(int player_id);

	private native int isVideo(int player_id);

	private native int isAudio(int player_id);

	private native void setVideoPercent(int player_id, int nVideoWidth,
			int nVideoHeight, int nKeepRatio);

	private native int initSurface(int player_id);

	private native void drawSurface(int player_id, int screenShot);

	private native int destorySurface(int player_id);

	private native int loadSubtitle(int player, String lpSubtitlePathName);

}
