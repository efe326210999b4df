/*
 * Remembers the renderer given to setRenderer so that, when the surface is destroyed,
 * onSurfaceLost reaches it before the base class handles the destruction.
 */
package com.bramelia.wzplayer.gles2;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;

/**
 * A GLSurfaceView that tells its renderer when the GL surface goes away.
 */
public class WzPlayerGLSurfaceView extends GLSurfaceView {

	public interface Renderer extends GLSurfaceView.Renderer {
		void onSurfaceLost();
	}

	private Renderer m_renderer = null;

	public WzPlayerGLSurfaceView(Context context) {
		super(context);
	}

	public void setRenderer(Renderer renderer) {
		m_renderer = renderer;
		super.setRenderer(renderer);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Null until setRenderer runs, and the notice is skipped until then.
		if (m_renderer != null)
			m_renderer.onSurfaceLost();
		super.surfaceDestroyed(holder);
	}
}
