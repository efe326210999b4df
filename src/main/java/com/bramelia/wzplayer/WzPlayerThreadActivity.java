/*
 * Runs a landscape player screen for the url passed in the intent extras. Native libraries load
 * when the class loads; onCreate finds views by resource name, creates a WzPlayerThread in video
 * mode, adds its view and opens the url on the main thread. The open callback then starts playback
 * and the position timer, sizes the seek bar and takes a screen wake lock, and timer ticks move
 * the current time and seek bar. Touches switch the aspect mode, toggle play and skip 20 seconds;
 * vertical drags change the music volume.
 */
package com.bramelia.wzplayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.uzmap.pkg.uzcore.UZResourcesIDFinder;

public class WzPlayerThreadActivity extends Activity {

	static {
		// Each library loads in its own try, so a failure in one is printed and the other is still
		// tried.
		try {
			System.loadLibrary("wzplayerext");
		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
		}

		try {
			System.loadLibrary("wzplayer");
		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Static, so it is shared by all instances; each onCreate replaces it with a new player.
	 */
	private static WzPlayerThread _player = null;
	private LinearLayout layout = null;
	private String szFileName = null;
	
	private TextView m_curTime = null;
	private TextView m_totalTime = null;
	private SeekBar m_seekbar = null;
	private ImageView m_fsshadow = null;
	private ImageView m_play = null;
	private ImageView m_backward = null;
	private ImageView m_forward = null;
	private Toast mToastMsg = null;
	private AudioManager mAudioManager;
    /**
     * 最大声音
     */
    private int mMaxVolume;
    /**
     * 当前声音
     */
    private int mVolume = -1;
    /**
     * 当前亮度
     */
    private float mBrightness = -1f;
    private GestureDetector mGestureDetector = null;
	private boolean m_isOpenOK = false;
	private LinearLayout m_tblRow = null;
	
	/**
	 * Shadow images for full, 4:3 and 16:9 modes, indexed by the tag on m_fsshadow.
	 */
	private static final int[] m_fslists = {UZResourcesIDFinder.getResDrawableID("fs_shadow"), UZResourcesIDFinder.getResDrawableID("fs_shadow_4_3"), UZResourcesIDFinder.getResDrawableID("fs_shadow_16_9")};
	
	@SuppressLint("HandlerLeak")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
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
		
		_player = new WzPlayerThread(layout.getContext(), true);
		// The callback is set before playUrl opens, since OnOpen reports the result through it at
		// once.
		_player.setCallback(new WzPlayerThreadCallBack());
		layout.addView(_player.GetVideoView());
		
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC); //最大声音
        mVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        
        // 手势识别
        mGestureDetector = new GestureDetector(this, new WzPlayerGestureListener());
        
        // One toast is kept and its text replaced, so quick volume steps update a single message.
        mToastMsg = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        initListener();
        
        Bundle extras = getIntent().getExtras();
        // Without a url extra nothing is opened.
        if (extras != null && extras.getString("url") != null) {
        	szFileName = extras.getString("url");
            playUrl();
        }
	}
	
	@SuppressLint("ClickableViewAccessibility")
	private void initListener() {

		// The tag holds the current index into m_fslists, starting at full mode.
		m_fsshadow.setTag(0);
		m_fsshadow.setOnTouchListener(new OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Cycles the display mode: 3 -> 2 -> 0
				switch ((Integer)v.getTag()) {
				case 0:
					// Tag plus one picks the next image: from tag 0 this shows index 1, the 4:3
					// shadow.
					m_fsshadow.setImageDrawable(getResources().getDrawable(m_fslists[(Integer)v.getTag() + 1]));
					m_fsshadow.setTag(1);
					_player.setVideo(WzPlayerBase.VideoMode.VIDEO_MODE_4_3);
					break;
				case 1:
					m_fsshadow.setImageDrawable(getResources().getDrawable(m_fslists[(Integer)v.getTag() + 1]));
					m_fsshadow.setTag(2);
					_player.setVideo(WzPlayerBase.VideoMode.VIDEO_MODE_16_9);
					break;
				default:
					m_fsshadow.setImageDrawable(getResources().getDrawable(m_fslists[0]));
					m_fsshadow.setTag(0);
					_player.setVideo(WzPlayerBase.VideoMode.VIDEO_MODE_FULL);
					break;
				}
				return false;
			}
			
		});
		m_play.setOnTouchListener(new OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The icon shows what the next tap will do: the play image while paused, the pause
				// image while playing.
				if (_player.isPlaying()) {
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
		
		m_backward.setOnTouchListener(new OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Steps back 20 seconds while playing and clamps at 0.
				if (_player.isPlaying()) {
					// The position is cut to whole seconds; for example at 15.7 s, 15.7 - 20 =
					// -4.3 becomes -4 and is clamped to 0.
					int nVal = (int)(_player.GetPlayer().curpos() - 20.0);
					_player.seek(nVal < 0 ? 0 : nVal);
				}
				return false;
			}
			
		});
		
		m_forward.setOnTouchListener(new OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Steps forward 20 seconds while playing, capped at the duration.
				if (_player.isPlaying()) {
					// For example at 110.5 s with a duration of 125.8, 130.5 becomes 130, which
					// exceeds the duration, so 125 is used.
					int nVal = (int)(_player.GetPlayer().curpos() + 20.0);
					_player.seek(nVal > _player.GetPlayer().duration() ? (int)_player.GetPlayer().duration() : nVal);
				}
				return false;
			}
			
		});
		
		m_seekbar.setOnSeekBarChangeListener(new WzPlayerSeekBarChangeListener());
	}
	
	
	@Override
	public void onPause() {
		super.onPause();
		_player.OnPause();
	}
	
	@Override
	public void onResume() {
		// Requested before super.onResume so each return to the screen keeps landscape.
		if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		super.onResume();
		_player.OnResume();
	}
	
	@Override
	public void onDestroy() {
		// The player, its threads and timer are released before the activity finishes tearing
		// down.
		_player.OnRelease();
		super.onDestroy();
	}
	
	// Paths starting with "/" are local files (0), everything else is treated as a stream (2)
	private int getMediaType(String szFileName) {
		int nIndex = szFileName.indexOf("/");
		if (nIndex == 0)
			return WzPlayerBase.WZMEDIA_TYPE_FILE;
		else
			return WzPlayerBase.WZMEDIA_TYPE_HTTP;
	}
	
	public void playUrl() {
		Open(szFileName, getMediaType(szFileName));
	}
	
	public void ShowMessage(String text) {
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();
	}

	/**
	 * Background open: returns 0 at once, and the real result arrives later through On_WZP_Open on
	 * the main thread.
	 */
	public int OpenVideo(String szFileName) {
		_player.OpenSyncUrl(szFileName);
		
		return 0;
	}
	
	public int Open(String szFileName, int media) {
		return _player.OnOpen(szFileName, media);
	}

	public void playfile() {
		// Position ticks start with playback; the first tick arrives a second later.
		_player.startTimer();
		_player.StartPlay();
	}
	
	public void pause() {
		_player.pause();
		if (m_tblRow != null)
			m_tblRow.setVisibility(View.VISIBLE);
	}

	public void play() {
		_player.resume();
		if (m_tblRow != null)
			m_tblRow.setVisibility(View.GONE);
	}
	
	public void stop() {
		// Stops only after a successful open, as recorded in On_WZP_Open.
		if (m_isOpenOK)
			_player.OnStop();
	}
	
	private PowerManager.WakeLock m_wakeLock;
	
	public void Close() {
		// Releases the lock taken on open, closes the player and drops the shared reference.
		if (m_wakeLock != null)
			m_wakeLock.release();
		_player.OnClose();
		_player = null;
	}
	
	/**
	 * Receives the delayed message from endGesture and ignores it.
	 */
	private Handler mDismissHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        };
    };
	
    class WzPlayerSeekBarChangeListener implements OnSeekBarChangeListener {
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Only user drags seek. The tick-driven setProgress calls arrive with fromUser false,
			// so they do not seek back into the player. Progress is in whole seconds, matching the
			// max set on open.
			if (fromUser)
				_player.seek(progress);
		}


		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			// Ticks stop while the thumb is held so they do not move it under the finger;
			// onStopTrackingTouch starts them again.
			_player.stopTimer();
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			_player.startTimer();
		}
		
    }

    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first; when it consumes one, the activity's own handling
        // is skipped.
        if (mGestureDetector.onTouchEvent(event))
            return true;
        // 处理手势结束
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_UP:
                endGesture();
                break;
        }
        return super.onTouchEvent(event);
    }
    
    private class WzPlayerGestureListener extends SimpleOnGestureListener {

    	/**
    	 * Double taps are consumed and do nothing.
    	 */
    	public boolean onDoubleTap(MotionEvent e) {
    		return true;
    	}
    	
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Distance is measured from the gesture start, and each 120 px crossed since the last
            // scroll event (distanceY ago) is one step. For example, from y=500 to y=350 the
            // difference is 150 > 120, giving +1 once; a step further to y=340 gives nothing.
            float mOldY = e1.getY(); 
            float y = e2.getY();
            // mOldY - y grows as the finger moves up, so an upward drag raises the volume and a
            // downward one lowers it, by at most one step per event.
            int nSteps = (int)((mOldY - y) / 120) - (int)((mOldY - y - distanceY) / 120);
            if (nSteps > 0)
                setVolume(1);
            else if (nSteps < 0)
            	setVolume(-1);
                
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }
    
    private void endGesture() {
        // -1 marks no gesture in progress; any pending dismiss message is replaced by one sent 500
        // ms later.
        mVolume = -1;
        mBrightness = -1f;

        mDismissHandler.removeMessages(0);
        mDismissHandler.sendEmptyMessageDelayed(0, 500);
    }
    
    public void setVolume(int nVolume) {
    	// Reads the live volume each time, so changes made elsewhere are respected. It moves only
    	// within 0 to mMaxVolume; for example at a maximum of 15, +1 leaves 15, yet the toast
    	// still shows the level.
    	mVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    		
		if (((nVolume < 0) && (mVolume > 0)) || ((nVolume > 0) && (mVolume < mMaxVolume))) {
			mVolume += nVolume;
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mVolume, 1024);
		}
		mToastMsg.setText("当前音量:" + mVolume);
		mToastMsg.show();
    }
    
	@Override  
    public void onBackPressed() {
		// Ends the activity, which leads to onDestroy and the player's release.
		finish();
    }
	
	/**
	 * Opens arrive on the main thread, from OnOpen or from the open handler, and positions arrive
	 * from the timer handler.
	 */
	private class WzPlayerThreadCallBack implements WzPlayerCallback {

		@Override
		public void On_WZP_Open(WzPlayerV1 player, String url, boolean isOk,
				double duration) {
			if (isOk) {
				// This flag is what stop() checks.
				m_isOpenOK = true;
				playfile();
				_player.setVideo(WzPlayerBase.VideoMode.VIDEO_MODE_FULL);
				try
				{
					// Formatting is guarded so a bad duration does not stop the rest of the setup.
					m_totalTime.setText(WzPlayerV1.doubleToTimeStr((int)duration));
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				// The duration is truncated for the bar, e.g. 125.8 becomes 125, matching the
				// (int) positions set in On_WZP_SeekChange.
				m_seekbar.setMax((int)duration);
				
				int drawableId = UZResourcesIDFinder.getResDrawableID("vp_pause_shadow");
				m_play.setImageDrawable(getResources().getDrawable(drawableId));
				PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
				// A new lock is acquired on each successful open; On_WZP_Close releases it.
				m_wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "MyActivity");  
				m_wakeLock.acquire(); 
			}
			else {
				// A failed open clears the flag and shows the url in a long toast.
				m_isOpenOK = false;
				ShowMessage("打开链接:\"" + url + "\"失败.");
			}
		}

		@Override
		public void On_WZP_Close(WzPlayerV1 player) {
			// Stops position ticks and releases the screen lock once the player closes. It may
			// run on the event thread, and more than once for one close.
			_player.stopTimer();
			if (m_wakeLock != null && m_wakeLock.isHeld())
				m_wakeLock.release();
		}

		@Override
		public void On_WZP_SeekChange(WzPlayerV1 player, double pos) {
			// Called every 600 ms while the timer runs; the position is cut to whole seconds, e.g.
			// 61.9 becomes 61, for both the label and the bar.
			m_curTime.setText(WzPlayerV1.doubleToTimeStr((int)pos));
			m_seekbar.setProgress((int)pos);
			
		}
		
	}
}
