// Stand-in for the Cocos2d-x engine's GL view: the last one made is the engine's instance, and
// with no render thread a queued event runs at once.
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {

	private static Cocos2dxGLSurfaceView mCocos2dxGLSurfaceView;

	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
		mCocos2dxGLSurfaceView = this;
	}

	public static Cocos2dxGLSurfaceView getInstance() {
		return mCocos2dxGLSurfaceView;
	}

	/**
	 * Android's GLSurfaceView defers this to its GL thread.
	 */
	@Override
	public void queueEvent(Runnable r) {
		r.run();
	}
}
