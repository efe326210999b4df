/*
 * Renders video on the GL thread by calling back into the player instead of using a native handle.
 * onSurfaceCreated destroys and recreates the player's surface for each new GL context, and
 * onSurfaceLost destroys it. onDrawFrame applies a pending viewport, then either clears to black
 * once or asks the player to draw. The layout comes from VideoMode.modeChange in setVideoMode;
 * Release and setState do nothing here.
 */
package com.bramelia.wzplayer;

import com.bramelia.wzplayer.gles2.WzPlayerGLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class WzPlayerRender2 implements WzPlayerGLSurfaceView.Renderer 
{
    private int _handle = 0;
    private int _left = 0;
    private int _top = 0;
    private int _width = 0;
    private int _height = 0;
    /**
     * Starts at 0, unlike in WzPlayerRender, so no viewport is set until setVideoMode produces a
     * layout.
     */
    private int _flag = 0;
    private float _aspect = 0.0f;
    private WzPlayerV1 _player;
    public int m_video_mode = 0;
    private boolean _clean = false;
    
    public WzPlayerRender2(WzPlayerV1 player, int width, int height)
    {
    	_width = width;
    	_height = height;
    	_player = player;
    }
    public void Release()
    {
    }
    
    public void setState(int state)
    {
    }
    
    public void CleanScreen()
    {
    	_clean = true;
    }
    
    public void setVideoMode(  int mode,int width,int height,int vWidth,int vHeight  )
    {
    	if( height == 0 )height = 1;
    	WzPlayerBase.VideoMode m_mode = new WzPlayerBase.VideoMode();
        m_video_mode = mode;
        WzPlayerBase.VideoSize video  = new WzPlayerBase.VideoSize( vWidth , vHeight );
        WzPlayerBase.VideoSize window = new WzPlayerBase.VideoSize( width,height );
        WzPlayerBase.VideoRect rect = m_mode.modeChange(mode, video, window);
        if (rect != null)
        {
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
    	// All of the frame's work runs while holding this renderer's lock.
    	synchronized(this)
		{
			if(_flag == 1)
			{
				// glViewport treats top as the y of the lower-left corner. The layouts from
				// modeChange have equal margins, so the picture lands in the same place either
				// way.
				gl.glViewport(_left, _top, _width, _height);
				_flag = 0;
			}
			
			if (_clean)
			{
				gl.glClearColor(0f, 0f, 0f, 1.0f);
				gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
				_clean = false;
			}
			else
			{
				_player.drawSurface(0);
			}
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) 
	{
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) 
	{
		// Destroying first means each new context, including one created after a lost surface,
		// starts with a fresh player surface.
		_player.destorySurface();
		_player.initSurface();
	}
	
	@Override
	public void onSurfaceLost() 
    {
		_player.destorySurface();
    }
	

}
