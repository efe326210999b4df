/*
 * A WzPlayerGLSurfaceView that adds only a context constructor.
 */
package com.bramelia.wzplayer.gles2;

import android.content.Context;

public class WzPlayerGL2View extends WzPlayerGLSurfaceView {

	public WzPlayerGL2View(Context context) {
		super(context);
	}
}
