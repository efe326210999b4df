/*
 * Ties a player to a GL view: init sets GLES 2, builds a WzPlayerRender2 from the view's size at
 * that moment, installs it and registers for surface events, which go on to the optional listener.
 * setOpenGLESDisplay uses that renderer, so it must follow init.
 */
package com.bramelia.wzplayer.gles2;

import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.bramelia.wzplayer.WzPlayerRender2;
import com.bramelia.wzplayer.WzPlayerV1;

/**
 * Renders a player into a WzPlayerGL2View through WzPlayerRender2.
 */
public class WzPlayerGL2Impl implements SurfaceHolder.Callback {

	public interface VideoWindowListener {
		void onVideoRenderingSurfaceReady(WzPlayerGL2Impl videoWindow, SurfaceView surface);

		void onVideoRenderingSurfaceDestroyed(WzPlayerGL2Impl videoWindow);
	}

	private WzPlayerGL2View m_view;
	private WzPlayerV1 m_player;
	private WzPlayerRender2 m_renderer = null;
	private VideoWindowListener m_listener = null;

	public WzPlayerGL2Impl(WzPlayerGL2View view, WzPlayerV1 player) {
		m_view = view;
		m_player = player;
	}

	public void setListener(VideoWindowListener listener) {
		m_listener = listener;
	}

	public void init() {
		// GLSurfaceView only accepts the client version before setRenderer is called.
		m_view.setEGLContextClientVersion(2);
		m_renderer = new WzPlayerRender2(m_player, m_view.getWidth(), m_view.getHeight());
		m_view.setRenderer(m_renderer);
		m_view.getHolder().addCallback(this);
	}

	public SurfaceView getSurfaceView() {
		return m_view;
	}

	public void setOpenGLESDisplay(int mode) {
		// The window and video sizes are read at call time, not kept from init.
		m_renderer.setVideoMode(mode, m_view.getWidth(), m_view.getHeight(), m_player.getVideoWidth(), m_player.getVideoHeight());
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// With no listener set, surface events are dropped.
		if (m_listener != null)
			m_listener.onVideoRenderingSurfaceReady(this, m_view);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (m_listener != null)
			m_listener.onVideoRenderingSurfaceDestroyed(this);
	}
}
