/*
 * A GLES2 surface view that hosts one of two renderers, chosen by isAsync, and relays lifecycle,
 * layout and clear requests to whichever one exists. With isAsync, WzPlayerRender draws only on
 * demand, and the static refreshVideo requests a frame from the surface last registered through
 * SetCallRefresh. onPause and onResume pass 1 and 0 to the renderer's setState. onRelease
 * unregisters this view and releases its renderer.
 */
package com.bramelia.wzplayer;

import android.content.Context;

import com.bramelia.wzplayer.gles2.WzPlayerGLSurfaceView;

public class WzPlayerSurface extends WzPlayerGLSurfaceView
{
	/**
	 * Static, so only the most recently registered surface receives refreshVideo. It stays
	 * referenced until replaced or released.
	 */
	private static WzPlayerSurface _callRefresh = null;
	private WzPlayerRender m_renderer = null;
	private WzPlayerRender2 m_renderer2 = null;
	private boolean m_isAsync = false;
	
    public WzPlayerSurface(Context context, WzPlayerV1 player, boolean isAsync)
    {   
        super(context);
        
        setEGLContextClientVersion(2);
        m_isAsync = isAsync;
        if (m_isAsync)
        {
        	// getWidth and getHeight are 0 here because the view has not been laid out yet;
        	// setVideo later supplies the real window size.
        	m_renderer = new WzPlayerRender(player, getWidth(), getHeight());
        	setRenderer(m_renderer);
        	// Only the isAsync path sets RENDERMODE_WHEN_DIRTY; the other keeps the view's default.
        	setRenderMode(RENDERMODE_WHEN_DIRTY);
        }
        else
        {
        	m_renderer2 = new WzPlayerRender2(player, getWidth(), getHeight());
        	setRenderer(m_renderer2);
        }
        requestFocus();
        setFocusableInTouchMode( true );
        
    }
    /**
     * An instance method that writes the static registration, so any surface can register itself
     * or another surface.
     */
    public void SetCallRefresh( WzPlayerSurface sur )
    {
    	_callRefresh = sur;
    }
    /**
     * Returns 0 in every case; with no surface registered it does nothing.
     */
    public static int refreshVideo( )
    {
    	if( _callRefresh != null )
    	{
    		_callRefresh.requestRender();
    	}
    	return 0;
    }
    
    public void cleanScreen()
    {
    	if (m_renderer != null)
    	{
    		m_renderer.CleanScreen();
    	}
    	
    	if (m_renderer2 != null)
    	{
    		m_renderer2.CleanScreen();
    	}
    }
    
    public void onRelease()
    {
    	// Clears the registration only when it points to this view, so another surface's
    	// registration stays in place.
    	if (_callRefresh == this)
    	{
    		_callRefresh = null;
    	}
    	
    	if (m_renderer != null)
    	{
    		m_renderer.Release();
    		m_renderer = null;
    	}
    	
    	if (m_renderer2 != null)
    	{
    		m_renderer2.Release();
    		m_renderer2 = null;
    	}
    }
    
    @Override
    public void onPause()
    {
    	super.onPause();
    	if (m_renderer != null)
    	{
    		// WzPlayerRender passes this code to its native state call; WzPlayerRender2 ignores
    		// it.
    		m_renderer.setState(1); 
    	}  
    	if (m_renderer2 != null)
    	{
    		m_renderer2.setState(1); 
    	} 	
    }
    
    @Override
    public void onResume() 
    {
		super.onResume();
		
		if (m_renderer != null)
    	{
    		m_renderer.setState(0); 
    	}
		if (m_renderer2 != null)
    	{
    		m_renderer2.setState(0); 
    	} 	
    }
    
    public void setVideo( int mode,int width,int height,int vWidth,int vHeight  )
    {
    	if (m_renderer != null)
    	{
    		m_renderer.setVideoMode(mode, width, height, vWidth, vHeight);
    	}
    	
    	if (m_renderer2 != null)
    	{
    		m_renderer2.setVideoMode(mode, width, height, vWidth, vHeight);
    	}
    }
}
