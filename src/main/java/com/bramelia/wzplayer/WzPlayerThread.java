/*
 * Wraps one player object and, for video, its drawing surface, and forwards open, play, pause,
 * seek and close calls to them. Opening runs either on the caller's thread through OnOpen, which
 * reports at once, or in the background: OpenSyncUrl and CloseSync queue requests that an event
 * thread polls, and each open runs in a short-lived thread that posts its result to a handler.
 * Both handlers belong to the thread that built this object, so open and position callbacks arrive
 * there. A timer ticks the other handler to report the playback position.
 */
package com.bramelia.wzplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

public class WzPlayerThread {

	private WzPlayerV1 _player = null;
	private WzPlayerSurface _glSurfaceView = null;
	
	private int _ScreenW = 0;
	private int _ScreenH = 0;
	/**
	 * Written by the run thread before it posts to _EventHandler, then read by openCallback on the
	 * handler's thread.
	 */
	private boolean _isSuccess = false;
	private WzPlayerEventThread _events = null;
	private String _curUrl = null;
	private WzPlayerCallback _callback = null;
	private LinkedList<WZPEventItem> eventlist = null;
	
	public WzPlayerThread(Context context, boolean isVideo) {
		if (isVideo) {
			_player = new WzPlayerV1();
			_glSurfaceView = new WzPlayerSurface(context, _player, false);
			_glSurfaceView.SetCallRefresh(_glSurfaceView);
			_ScreenW = _glSurfaceView.getWidth();
			_ScreenH = _glSurfaceView.getHeight();
			_glSurfaceView.setVideo(WzPlayerBase.VideoMode.VIDEO_MODE_FULL, _ScreenW, _ScreenH, _glSurfaceView.getWidth(), _glSurfaceView.getHeight());
		}
		
		eventlist = new LinkedList<WZPEventItem>();
		// Fed by the timer through sendMessage; each message, whatever its contents, reports the
		// current position. The null checks cover ticks that arrive after OnRelease has cleared
		// _player or before a callback is set.
		m_handler = new Handler()  
	    {  
        	@Override  
            public void handleMessage(Message msg)  
            {  
            	if ((_callback != null) && (_player != null))
            		_callback.On_WZP_SeekChange(_player, _player.curpos());
            }  
	    } ;

	    // Gets one message per background open, sent after the run thread has set _isSuccess, so
	    // the open callback sees the finished result.
	    _EventHandler = new Handler()  
	    {  
        	@Override  
            public void handleMessage(Message msg)  
            {  
            	WzPlayerSurface.refreshVideo();
            	openCallback();
            }  
	    } ;
	}
	
	public void OnRelease() {
		// The timer stops first so no position tick runs during teardown. The event thread is then
		// told to stop and joined; its loop end closes the player again, and that has to finish
		// before Release frees the player.
		stopTimer();
		OnClose();

		if (_events != null) {
			_events._isRun = false;
			try {
				_events.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		_player.Release();
		_player = null;
		
		if (_glSurfaceView != null) {
			_glSurfaceView.onRelease();
			_glSurfaceView = null;
		}
		
	}
	
	public void setCallback(WzPlayerCallback call) {
		_callback = call;
	}
	
	public void setVideo(int mode) {
		if (_glSurfaceView != null)
			_glSurfaceView.setVideo(mode, _glSurfaceView.getWidth(), _glSurfaceView.getHeight(), _player.getVideoWidth(), _player.getVideoHeight());
	}
	
	public WzPlayerV1 GetPlayer() {
		return _player;
	}
	
	public View GetVideoView() {
		return _glSurfaceView;
	}
	
	/**
	 * Stops, then tells the callback before close, so a listener still sees the open player. It
	 * also runs on the event thread through EndRunThread.
	 */
	public void OnClose() {
		OnStop();
		if (_callback != null)
			_callback.On_WZP_Close(_player);
		_player.close();
	}
	
	public void OnStop() {
		_player.stop();
	}

	// Paths starting with "/" are local files (0), everything else is treated as a stream (2)
	private int getMediaType(String szFileName) {
		int nIndex = szFileName.indexOf("/");
		if (nIndex == 0)
			return WzPlayerBase.WZMEDIA_TYPE_FILE;
		else
			return WzPlayerBase.WZMEDIA_TYPE_HTTP;
	}
	
	/**
	 * Opens on the calling thread. A result of 0 means success, and a negative duration is
	 * reported as 0.0.
	 */
	public int OnOpen(String szFileName, int media) {
		int nResult = OnTOpen(szFileName, media);
		
		if (_callback != null)
		{
			double duration = _player.duration();
			if (duration < 0)
			{
				 duration = 0.0;
			}
			_callback.On_WZP_Open(_player, szFileName, nResult == 0, duration);
		}
		return nResult;
	}
	
	private int OnTOpen(String szFileName, int media) {
		_glSurfaceView.cleanScreen();
		return _player.openFile(szFileName, _ScreenW, _ScreenH, media);
	}
	
	public int OnOpen(String szFileName) {
		return OnOpen(szFileName, getMediaType(szFileName));
	}

	public void OnResume() {
		if (_glSurfaceView != null)
			_glSurfaceView.onResume();
		
		resume();
	}

	public void OnPause() {
		if (_glSurfaceView != null)
			_glSurfaceView.onPause();
		pause();
	}
	
	public void StartPlay() {
		_player.playFile();
	}
	
	public void pause() {
		_player.pause();
	}

	public void resume() {
		_player.play();
	}
	
	public void seek(double fact) {
		_player.seek(fact);
	}

	/**
	 * The player reports 0 for playing, so 0 maps to true.
	 */
	public boolean isPlaying() {
		return _player.isPlaying() == 0;
	}
	
	private Timer m_timer = null;
	private Handler m_handler = null;
	private TimerTask m_timerTask = null;
	private Handler _EventHandler = null;
	
	/**
	 * The first tick comes after 1000 ms, then one every 600 ms. The task object is reused and
	 * java.util.Timer accepts a task only once, so stopTimer must run before the next call.
	 */
	public void startTimer() {
		if (m_timer == null) {
			m_timer = new Timer();
		}
		
		if (m_timerTask == null) {
			m_timerTask = new TimerTask() {
				@Override
				public void run() {
					sendMessage();
				}
			};
		}

		if (m_timer != null && m_timerTask != null)
			m_timer.schedule(m_timerTask, 1000, 600);
	}
	
	//停止定时器
	public void stopTimer(){
		if (m_timer != null) {
			m_timer.cancel();
			m_timer = null;
		}

		if (m_timerTask != null) {
			m_timerTask.cancel();
			m_timerTask = null;
		}
	}

	public void sendMessage() {  
	    // Runs on the timer's thread and hands the tick to m_handler, so the callback runs on the
	    // handler's thread; the handler does not read what.
	    if (m_handler != null)  
	    {  
            Message message = new Message();
            message.what = 1;
            m_handler.sendMessage(message);  
	    }  
	}
	
	/**
	 * Starts the event thread on first use. Requests are added at the head of the list, under the
	 * list's lock, which the event thread takes too.
	 */
	public void OpenSyncUrl(String szFileName) {
		if (_events == null) {
			_events = new WzPlayerEventThread();
			_events._isRun = true;
			_events.start();
		}
		
		synchronized (eventlist) {
			eventlist.addFirst(new WZPEventItem(szFileName, WZPEventItem.WZPE_OPEN));
		}
	}
	
	/**
	 * Starts the event thread like OpenSyncUrl. A queued close also replaces any opens still
	 * pending, since the thread keeps only the newest request.
	 */
	public void CloseSync() {
		if (_events == null) {
			_events = new WzPlayerEventThread();
			_events._isRun = true;
			_events.start();
		}
		
		synchronized (eventlist) {
			eventlist.addFirst(new WZPEventItem(null, WZPEventItem.WZPE_CLOSE));
		}
	}
	
	private class WzPlayerEventThread extends Thread {

		public volatile boolean _isRun = false;
		private WzPlayerRunThread _runplayer = null;
		public void run() {
			// An unstarted thread, so the first EndRunThread join returns at once.
			_runplayer = new WzPlayerRunThread();
			while (_isRun) {
				WZPEventItem event = null;
				synchronized (eventlist) {
					// Producers use addFirst, so the head is the newest request. clear() drops the
					// older ones made since the last poll, which it replaces.
					if (!eventlist.isEmpty()) {
						event = eventlist.getFirst();
						eventlist.clear();
					}
				}
				if (event == null) {
					Sleep(200);
				}
				else {
					switch (event.getType()) {
					case WZPEventItem.WZPE_OPEN:
						EndRunThread();
						_curUrl = event.getUrl();
						// A Thread can be started only once, so a used one is replaced; the first
						// open uses the unstarted one made at the top of run.
						if (_runplayer.getState() != State.NEW) {
							_runplayer = new WzPlayerRunThread();
						}
						_runplayer.start();
						break;
					case WZPEventItem.WZPE_CLOSE:
						EndRunThread();
						break;
					}
				}
			}
			// On exit the last open is awaited and the player closed, which OnRelease waits for
			// before Release.
			EndRunThread();
		}
		
		public void Sleep(int time) {
			try {
				Thread.sleep(time);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		public void EndRunThread() {
			// Joins first so OnClose does not run while an open started here is still in progress;
			// OnClose runs even when nothing was opened.
			if (_runplayer != null) {
				try {
					_runplayer.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			OnClose();
		}
	}
	
	private class WZPEventItem {
		
		public static final int WZPE_OPEN = 0;
		public static final int WZPE_CLOSE = 1;
		
		private String url;
		private int _type;
		
		public WZPEventItem(String url, int type) {
			this.url = url;
			_type = type;
		}
		
		public String getUrl() {
			return url;
		}
		
		public int getType() {
			return _type;
		}
	}
	
	private class WzPlayerRunThread extends Thread {

		public void run() {
			// _curUrl is set by the event thread before start(), so this thread sees it.
			// _isSuccess is written before the message is sent.
			int nResult = OnTOpen(_curUrl, getMediaType(_curUrl));
			_isSuccess = (nResult == 0);
            Message message = new Message();
            message.what = 1;
            _EventHandler.sendMessage(message);  
		}
	}
	
	/**
	 * Same duration clamp as OnOpen, but uses the URL and result left by the last background open.
	 */
	private void openCallback() {
		if (_callback != null) {
			double duration = _player.duration();
			if (duration < 0)
				duration = 0.0;
			_callback.On_WZP_Open(_player, _curUrl, _isSuccess, duration);
		}
	}
}
