/*
 * Drives a native video renderer from the GL surface's callbacks, using the handle that init()
 * returns at construction. onSurfaceCreated calls create on the GL thread. Each onDrawFrame first
 * pushes any pending layout through resize, then either clears to black once after CleanScreen or
 * lets the native side draw. setVideoMode computes the layout with VideoMode.modeChange, and
 * Release calls quit, so it belongs after the last frame.
 */
package com.bramelia.wzplayer;

import com.bramelia.wzplayer.gles2.WzPlayerGLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class WzPlayerRender implements WzPlayerGLSurfaceView.Renderer 
{
    /**
     * Handle returned by init(); every native call passes it back.
     */
    private int _handle = 0;
    private int _left = 0;
    private int _top = 0;
    private int _width = 0;
    private int _height = 0;
    /**
     * Starts at 1 so the first drawn frame pushes the layout to the native side; each new layout
     * from setVideoMode sets it again for the next frame.
     */
    private int _flag = 1;
    private float _aspect = 0.0f;
    private WzPlayerV1 _player;
    public int m_video_mode = 0;
    private boolean _clean = false;
    
    public WzPlayerRender(WzPlayerV1 player, int width, int height)
    {
    	// These sizes only seed the layout: until setVideoMode runs, the first frame resizes to
    	// them at origin 0,0.
    	_width = width;
    	_height = height;
    	_handle = init();
    	_player = player;
    }
    public void Release()
    {
    	quit(_handle);
    }
    
    public void setState(int state)
    {
    	state(_handle, state);
    }
    
    public void CleanScreen()
    {
    	_clean = true;
    }
    
    public void setVideoMode(  int mode,int width,int height,int vWidth,int vHeight  )
    {
    	// A zero height is raised to 1 before the window size is built.
    	if( height == 0 )height = 1;
    	WzPlayerBase.VideoMode m_mode = new WzPlayerBase.VideoMode();
        m_video_mode = mode;
        WzPlayerBase.VideoSize video  = new WzPlayerBase.VideoSize( vWidth , vHeight );
        WzPlayerBase.VideoSize window = new WzPlayerBase.VideoSize( width,height );
        WzPlayerBase.VideoRect rect = m_mode.modeChange(mode, video, window);
        // An unknown mode gives null, which leaves both the previous layout and the pending flag
        // unchanged.
        if (rect != null)
        {
        	// Fractions are truncated; for example, a top of 174.6 becomes 174.
        	_left = (int)rect.left;
        	_top = (int)rect.top;
        	_height = (int)rect.height;
        	_width = (int)rect.width;
        	_flag = 1;
        }
    }
    
    public int getVideoMode()
    {
    	return m_video_mode;
    }
    
    @Override
	public void onDrawFrame(GL10 gl) 
	{
		if(_flag == 1)
		{
			resize(_handle, _left, _top, _width, _height);
			_flag = 0;
		}
		
		if (_clean)
		{
			// This frame skips the native render and clears to black.
			gl.glClearColor(0f, 0f, 0f, 1.0f);
			gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
			_clean = false;
		}
		else
		{
			render(_handle);
		}
	}

	/**
	 * Size changes are not applied here; new layouts arrive only through setVideoMode.
	 */
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) 
	{

	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) 
	{
		create(_handle);
	}
	
	@Override
	public void onSurfaceLost() 
    {
		
    }
	
	private native int init();
	private native int quit(int handle);
	private native int create( int handle );
	private native int done(int handle);
	private native int render(int handle);
	private native int resize(int handle, int left, int top, int width, int height);
	private native int state(int handle, int state);
}
