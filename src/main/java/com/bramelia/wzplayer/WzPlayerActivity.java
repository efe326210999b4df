/*
 * Full-screen video player screen that plays the url passed in the intent extra "url". onCreate
 * finds its views by resource name, creates the WzPlayerManager and adds a placeholder
 * SurfaceView. Once that surface is created, playUrl opens the stream, puts a WzPlayerSurface
 * behind the controls, starts playback and holds a wake lock. A Timer then posts to a main-thread
 * Handler that refreshes the time label and seek bar. Touch listeners drive pause and play,
 * 20-unit skips and an aspect-mode cycle, taps toggle the controls, and vertical swipes step the
 * music volume. Close tears down the wake lock, the timer and the player, in that order.
 */
package com.bramelia.wzplayer;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.uzmap.pkg.uzcore.UZResourcesIDFinder;
import com.bramelia.wzplayer.gles2.WzPlayerGL2Impl;
import com.bramelia.wzplayer.gles2.WzPlayerGL2View;

import java.util.Timer;
import java.util.TimerTask;

public class WzPlayerActivity extends Activity implements SurfaceHolder.Callback {
	
	/**
	 * These static fields are shared by every instance in the process and outlive the activity;
	 * onCreate replaces _player and _surfaceView each time. With _isUserGl2Impl false, Open takes
	 * the WzPlayerSurface path, not InitGLES2.
	 */
	private static boolean _isUserGl2Impl = false;
	private static WzPlayerGL2Impl _glImpl = null;
	private static WzPlayerSurface _glSurfaceView = null;
	private static SurfaceView _surfaceView = null; 
	private static WzPlayerManager _player = null;
	
    static {
    	// Both native libraries load once, when the class is first initialized and before any
    	// player exists. A load failure is only printed, and class initialization goes on.
    	loadPlugin("wzplayerext");
        loadPlayer("wzplayer");
    }
	
	private LinearLayout layout = null;
	private String szFileName = null;
	private TextView m_curTime = null;
	private TextView m_totalTime = null;
	private SeekBar m_seekbar = null;
	private Timer m_timer = null;
	private Handler m_handler = null;
	private TimerTask m_timerTask = null;
	
	private ImageView m_fsshadow = null;
	private ImageView m_play = null;
	private ImageView m_backward = null;
	private ImageView m_forward = null;
	private PowerManager.WakeLock m_wakeLock;
	private FrameLayout m_hidecontainer = null;
	
	private Toast mToastMsg = null;
	private AudioManager mAudioManager;
	private int mMaxVolume;
	/**
	 * -1 until onCreate reads the real stream volume; endGesture puts it back to -1 after each
	 * gesture.
	 */
	private int mVolume = -1;
	private float mBrightness = -1f;
    private GestureDetector mGestureDetector = null;
    
    private boolean m_isOpenOK = false;
    
    /**
     * SetShowSize uses index 0 for full mode, 1 for 4:3 and 2 for 16:9. The ids are resolved once,
     * when the class is initialized.
     */
    private static final int[] m_fslists = new int[]{
    	UZResourcesIDFinder.getResDrawableID("fs_shadow"),
    	UZResourcesIDFinder.getResDrawableID("fs_shadow_4_3"),
    	UZResourcesIDFinder.getResDrawableID("fs_shadow_16_9"),
    };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		WindowManager.LayoutParams.FLAG_FULLSCREEN);

		int layoutid_player = UZResourcesIDFinder.getResLayoutID("player");
		setContentView(layoutid_player);
		
		int layoutid_layout = UZResourcesIDFinder.getResIdID("llayout");
		layout = (LinearLayout)findViewById(layoutid_layout);
		
		int id_curTime = UZResourcesIDFinder.getResIdID("currenttime");
		m_curTime = (TextView)findViewById(id_curTime);
		int id_totaltime = UZResourcesIDFinder.getResIdID("totaltime");
		m_totalTime = (TextView)findViewById(id_totaltime);
		int id_progressbar = UZResourcesIDFinder.getResIdID("progressbar");
		m_seekbar = (SeekBar)findViewById(id_progressbar);
		
		int id_fs_shadow = UZResourcesIDFinder.getResIdID("fs_shadow");
		m_fsshadow = (ImageView)findViewById(id_fs_shadow);
		int id_img_vp_play = UZResourcesIDFinder.getResIdID("img_vp_play");
		m_play = (ImageView)findViewById(id_img_vp_play);
		int id_img_vp_backward = UZResourcesIDFinder.getResIdID("img_vp_backward");
		m_backward = (ImageView)findViewById(id_img_vp_backward);
		int id_img_vp_forward = UZResourcesIDFinder.getResIdID("img_vp_forward");
		m_forward = (ImageView)findViewById(id_img_vp_forward);
		int id_hidecontainer = UZResourcesIDFinder.getResIdID("hidecontainer");
		m_hidecontainer = (FrameLayout)findViewById(id_hidecontainer);
		
		_player = new WzPlayerManager(false);
		
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC); 
		mVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		mGestureDetector = new GestureDetector(this, new WzPlayerGestureListener());
		
		// Built in onCreate on the main thread, so handleMessage runs there even though the Timer
		// thread posts the messages. The null check covers ticks still queued after Close has
		// nulled _player.
		m_handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (_player != null) {
					m_curTime.setText(WzPlayerBase.doubleToTimeStr((int)_player.curpos()));
					// The bar's max is the truncated duration() from playUrl, so curpos is in the
					// same units.
					m_seekbar.setProgress((int)_player.curpos());
				}
			}
		};
		// One Toast is reused, so repeated volume steps replace its text instead of stacking new
		// toasts.
		mToastMsg = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		initListener();
		
		// Without extras szFileName stays null, and surfaceCreated then never opens anything.
		Bundle extras = getIntent().getExtras();
		if ( extras != null)
			szFileName = extras.getString("url");

		// Only this placeholder's surfaceCreated callback starts opening, so szFileName must be
		// set before the view is attached.
		_surfaceView = new SurfaceView(layout.getContext());
		_surfaceView.getHolder().addCallback(this);
		layout.addView(_surfaceView);
		
	}

	/**
	 * Builds the GL2 view over the player and puts it at index 0, behind the controls. The
	 * listener is attached before init(), so a surface that becomes ready selects render mode 1.
	 */
	private void InitGLES2() {
		_glImpl = new WzPlayerGL2Impl(new WzPlayerGL2View(layout.getContext()), _player.GetWzPlayer());
		_glImpl.setListener(new WzPlayerGL2Impl.VideoWindowListener() {
			@Override
			public void onVideoRenderingSurfaceReady(WzPlayerGL2Impl videoWindow, SurfaceView surface) {
				_glImpl.setOpenGLESDisplay(1);	//这里设置各种渲染模式
			}

			@Override
			public void onVideoRenderingSurfaceDestroyed(WzPlayerGL2Impl videoWindow) {

			}
		});
		layout.addView(_glImpl.getSurfaceView(), 0);
		
		_glImpl.init();
	}
	
    /**
     * nIndex is the shadow's current tag, and each case moves to the next mode and stores its
     * index as the new tag. Traced: tag 0 gives the 4:3 drawable, tag 1 and 4:3 mode; tag 1 gives
     * 16:9 and tag 2; tag 2 falls to default and returns to full mode with tag 0.
     */
    private void SetShowSize(int nIndex) {
    	switch (nIndex) {
    	case 0:
    		m_fsshadow.setImageDrawable(getResources().getDrawable( m_fslists[nIndex + 1]));
    		m_fsshadow.setTag(1);
    		if (_glSurfaceView != null)
    			_glSurfaceView.setVideo(WzPlayerBase.VideoMode.VIDEO_MODE_4_3, _glSurfaceView.getWidth(), _glSurfaceView.getHeight(), 
    				_player.getVideoWidth(), _player.getVideoHeight());
    		break;
    	case 1:
    		m_fsshadow.setImageDrawable(getResources().getDrawable(m_fslists[nIndex + 1]));
    		m_fsshadow.setTag(2);
    		if (_glSurfaceView != null)
    			_glSurfaceView.setVideo(WzPlayerBase.VideoMode.VIDEO_MODE_16_9, _glSurfaceView.getWidth(), _glSurfaceView.getHeight(), 
    				_player.getVideoWidth(), _player.getVideoHeight());
    		break;
    	default:
    		m_fsshadow.setImageDrawable(getResources().getDrawable(m_fslists[0]));
    		m_fsshadow.setTag(0);
    		if (_glSurfaceView != null)
    			_glSurfaceView.setVideo(WzPlayerBase.VideoMode.VIDEO_MODE_FULL, _glSurfaceView.getWidth(), _glSurfaceView.getHeight(), 
    				_player.getVideoWidth(), _player.getVideoHeight());
    		break;
    	}
    }
    
	private void initListener() {
		// Tag 0 matches the full mode that Open and playUrl apply, so the first touch moves to
		// 4:3.
		m_fsshadow.setTag(0);
		m_fsshadow.setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves the event to the view's own touch handling.
				int nIndex = (Integer)v.getTag();
				SetShowSize(nIndex);
				return false;
			}
		});
		
		m_play.setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event) {
				// When isPlaying() returns 0 the icon becomes the play image and playback pauses;
				// any other value shows the pause image and resumes.
				if (_player.isPlaying() == 0) {
					int drawableId = UZResourcesIDFinder.getResDrawableID("vp_play_shadow");
					m_play.setImageDrawable(getResources().getDrawable(drawableId));
					pause();
				}
				else {
					int drawableId = UZResourcesIDFinder.getResDrawableID("vp_pause_shadow");
					m_play.setImageDrawable(getResources().getDrawable(drawableId));
					play();
				}
				return false;
			}
		});
		
		m_backward.setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event) {
				if (_player.isPlaying() == 0) {
					// Clamped at zero after truncation, e.g. curpos 12.5 gives (int)(-7.5) = -7,
					// so the seek goes to 0.
					int nVal = (int)(_player.curpos() - 20.0);
					nVal = nVal < 0 ? 0 : nVal;
					_player.seek(nVal);
				}
				return false;
			}
		});
		
		m_forward.setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event) {
				if (_player.isPlaying() == 0) {
					// Clamped to the truncated duration, e.g. curpos 95.3 with duration 100.8
					// gives 115, which exceeds 100.8, so the seek goes to 100.
					int nVal = (int)(_player.curpos() + 20.0);
					nVal = nVal > _player.duration() ? (int)_player.duration() : nVal;
					_player.seek(nVal);
				}
				return false;
			}
		});
		
		m_seekbar.setOnSeekBarChangeListener(new WzPlayerSeekBarChangeListener());
	}
	 
	public void onPause() {
		super.onPause();
		if (_glSurfaceView != null)
			_glSurfaceView.onPause();
	}

	public void onResume() {
		super.onResume();
		if (_glSurfaceView != null)
			_glSurfaceView.onResume();
	}

	public void onDestroy() {
		Close();
		super.onDestroy();

	}
	
	private int getMediaType(String szFileName) {
		int nType = szFileName.indexOf("/");
		return nType == 0 ? WzPlayerBase.WZMEDIA_TYPE_FILE : WzPlayerBase.WZMEDIA_TYPE_HTTP;
	}
	
	public void playUrl() {
		// On success the flag set here keeps later surfaceCreated calls from opening again, and it
		// lets stop() reach the player. On failure a long toast names the url.
		int nResult = Open(szFileName, 1);
		if (nResult == 0) {
			m_isOpenOK = true;
			playfile();
			// setVideo runs again now that playback has started, to reapply full mode with the
			// surface's current size.
			if (_glSurfaceView != null)
				_glSurfaceView.setVideo(WzPlayerBase.VideoMode.VIDEO_MODE_FULL, _glSurfaceView.getWidth(), _glSurfaceView.getHeight(), 
					_player.getVideoWidth(), _player.getVideoHeight());
			m_totalTime.setText(WzPlayerBase.doubleToTimeStr((int)_player.duration()));
			m_seekbar.setMax((int)_player.duration());
			
			int drawableId = UZResourcesIDFinder.getResDrawableID("vp_pause_shadow");
			m_play.setImageDrawable(getResources().getDrawable(drawableId));
			
			PowerManager powerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
			// SCREEN_BRIGHT_WAKE_LOCK keeps the screen lit while playing, and ON_AFTER_RELEASE
			// keeps it on briefly once Close releases the lock.
			m_wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "MyActivity");
			m_wakeLock.acquire();
		} else {
			m_isOpenOK = false;
			ShowMessage("打开链接:\"" + szFileName + "\"失败.");
		}
	}
	
	public void ShowMessage(String text) {
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();
	}
	
	public int OpenVideo(String szFileName) {
		// Passes media 0 and skips the surface setup that Open does.
		return _player.openFile(szFileName, layout.getWidth(), layout.getHeight(), 0);
	}

	public int Open(String szFileName, int media) {
		// Called from surfaceCreated, so the layout has already been measured and its size is
		// known.
		int nResult = _player.openFile(szFileName, layout.getWidth(), layout.getHeight(), media);

		if (nResult == 0) {
			// The WzPlayerSurface replaces the placeholder only when GetCurrentPlayer() is
			// MANAGER_WZPLAYER and the stream has video. Index 0 puts it behind the layout's other
			// children.
			if (!_isUserGl2Impl) {
				if (_player.GetCurrentPlayer() == WzPlayerManager.MANAGER_WZPLAYER) {
					_surfaceView.setVisibility(View.INVISIBLE);
					
					if (_player.GetWzPlayer().isVideo()) {
						_glSurfaceView = new WzPlayerSurface(layout.getContext(), _player.GetWzPlayer(), false); 
						_glSurfaceView.SetCallRefresh(_glSurfaceView);
						layout.addView(_glSurfaceView, 0);
						_glSurfaceView.onResume();
						_glSurfaceView.setVideo(WzPlayerBase.VideoMode.VIDEO_MODE_FULL, _glSurfaceView.getWidth(), _glSurfaceView.getHeight(), 
								_player.getVideoWidth(), _player.getVideoHeight());
					}
				}
			} else {
				InitGLES2();
			}
		}
		return nResult;
	}

	public void playfile() {
		// The timer starts before playFile; its first tick comes one second later.
		startTimer();
		_player.playFile();
	}

	public void pause() {
		_player.pause();
	}

	public void play() {
		_player.play();
	}

	public void stop() {
		if (_player != null && m_isOpenOK)
			_player.stop();
	}
	
	public void seek(double fact) {
		_player.seek(fact);
	}

	public double pos() {
		return _player.curpos();
	}

	public double duration() {
		return _player.duration();
	}

	/**
	 * The wake lock is released and the timer stopped before the player closes, so no tick reads a
	 * closed player. Nulling _player makes later calls skip the player, and a held lock is released
	 * only once, so back and then destroy can both close.
	 */
	public void Close() {
		if (m_wakeLock != null && m_wakeLock.isHeld())
			m_wakeLock.release();
		if (_glSurfaceView != null)
			_glSurfaceView.onPause();
		stopTimer();

		if (_player != null) {
			_player.close();
			_player.Release();
			_player = null;
		}
	}
	
	public void initAdv() {}
	
	/**
	 * A TimerTask can be scheduled only once, so a restart relies on stopTimer having nulled both
	 * fields; that is what happens across a seek-bar drag.
	 */
	private void startTimer() {
		if (m_timer == null)
			m_timer = new Timer();
		if (m_timerTask == null) {
			m_timerTask = new TimerTask() {
				@Override
				public void run() {
					sendMessage();
				}
			};
		}
		if (m_timer != null && m_timerTask != null)
			m_timer.schedule(m_timerTask, 1000, 600);   // 1s后启动任务，每600ms执行一次
	}
	
	private void stopTimer() {
		if (m_timer != null) {
			// Cancelling the Timer drops its pending ticks, and nulling both fields lets the next
			// startTimer build fresh objects.
			m_timer.cancel();
			m_timer = null;
		}
		if (m_timerTask != null) {
	        m_timerTask.cancel();
	        m_timerTask = null;
		}
	}
	
	public void sendMessage() {
		if (m_handler != null) {
		    Message message = new Message();
		    // The handler ignores what, so every message refreshes the time label and the bar.
		    message.what = 1;
		    m_handler.sendMessage(message);
		}
	} 
	
	public boolean onTouchEvent(MotionEvent event) {
        // The detector sees each event first; a consumed event such as a single tap ends here, and
        // any other ACTION_UP resets the gesture state.
        if (mGestureDetector.onTouchEvent(event)) 
            return true;
        final int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK) { 
         case MotionEvent.ACTION_UP: 
        	endGesture(); 
        	break; 
         default: 
        	break; 
        }
        return super.onTouchEvent(event);
	}
	
    private class WzPlayerGestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * A tap toggles the controls container; returning true consumes the event in onTouchEvent.
         */
        public boolean onSingleTapUp(MotionEvent e) {
        	if (m_hidecontainer.getVisibility() == View.VISIBLE)
        		m_hidecontainer.setVisibility(View.INVISIBLE);
        	else
        		m_hidecontainer.setVisibility(View.VISIBLE);
			return true;
        } 
		
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
            final float y1 = e1.getY();
            final float y2 = e2.getY();
            // The distance is measured from where the gesture started: each 120 px crossed since
            // the last scroll event (distanceY ago) is one volume step, and swiping up raises it.
            int nSteps = (int)((y1 - y2) / 120) - (int)((y1 - y2 - distanceY) / 120);
            // Example: start at y1 = 500, last event at 390 and now at 370 (distanceY = 20) gives
            // (int)(130/120) - (int)(110/120) = 1 - 0 = 1, so the volume goes up one step.
            if (nSteps > 0) {
            	setVolume(1);
            } else if (nSteps < 0) {
            	setVolume(-1);
            }
			return super.onScroll(e1, e2, distanceX, distanceY);
		}
    }
    
    private void endGesture() { 
    	mVolume = -1; 
    	mBrightness = -1f; 
    	// Any pending dismiss message is dropped first, so only one is ever queued; its handler
    	// does nothing with it.
    	mDismissHandler.removeMessages(0);
    	mDismissHandler.sendEmptyMessageDelayed(0, 500); 
    }
    
    public void setVolume(int nVolume) {
        // Reads the live volume rather than the cached one, so changes made outside the gesture
        // count. A step applies only inside 0..mMaxVolume; at the max, +1 leaves it there and the
        // toast still shows the value.
        mVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if ((nVolume < 0 && mVolume > 0) || (nVolume > 0 && mVolume < mMaxVolume)) {
            mVolume = mVolume + nVolume;
	        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mVolume, 1024);
        }
        mToastMsg.setText("当前音量:" + mVolume);
		mToastMsg.show();
    }
    
    /**
     * A field initializer runs at construction, before onCreate, on the main thread.
     */
    private Handler mDismissHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };
    
	public void onBackPressed() {
		// Close stops the timer too; finish() then leads to onDestroy, which calls Close again.
		stopTimer();
		Close();
		finish();
	}
	
	class WzPlayerSeekBarChangeListener implements SeekBar.OnSeekBarChangeListener { 
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        	// Only drags seek; the handler's setProgress calls arrive with fromUser false, so they
        	// don't seek back.
        	if (fromUser)
        		_player.seek(progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // The ticks stop while the thumb is held so they don't pull it away from the finger,
            // and releasing it schedules a fresh task.
            stopTimer();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        	startTimer();
        }
	} 
	
	public static boolean loadPlayer(String szPlayer) {
        try {
            // System.loadLibrary maps the name to the platform's library file, e.g. lib<name>.so
            // on Android.
            System.loadLibrary(szPlayer);
            return true;
        }
        catch (UnsatisfiedLinkError ex) {
            ex.printStackTrace();
            return false;
        }
	}
	
	public static boolean loadPlugin(String szFileName) {
        try {
            System.loadLibrary(szFileName);
            return true;
        }
        catch (UnsatisfiedLinkError ex) {
            ex.printStackTrace();
            return false;
        }
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder arg0) {
		// Opening waits until the placeholder surface exists. This fires again whenever the
		// surface is recreated; an open that succeeded goes on playing, and without a url
		// nothing is opened.
		if (szFileName != null && !m_isOpenOK)
			playUrl();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder arg0) {
	}
 
}
