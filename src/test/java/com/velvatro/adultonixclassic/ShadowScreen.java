/*
 * Stand-in for the device's display under Robolectric, whose own SurfaceView shadow gives no
 * Surface and no Canvas. This holder's Surface is valid and its Canvas draws onto a Bitmap the size
 * of the screen, so BoardView's draw thread runs every phase.
 */
package com.velvatro.adultonixclassic;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(SurfaceView.class)
public class ShadowScreen extends ShadowSurfaceView {
	final Bitmap screen = Bitmap.createBitmap(Resources.getSystem().getDisplayMetrics().widthPixels,
			Resources.getSystem().getDisplayMetrics().heightPixels, Bitmap.Config.ARGB_8888);

	private final SurfaceHolder holder = new FakeSurfaceHolder() {
		private final Surface surface = new Surface() {
			@Override
			public boolean isValid() {
				return true;
			}
		};

		@Override
		public Canvas lockCanvas() {
			return new Canvas(screen);
		}

		@Override
		public Canvas lockCanvas(Rect dirty) {
			Canvas canvas = new Canvas(screen);
			canvas.clipRect(dirty);
			return canvas;
		}

		@Override
		public Surface getSurface() {
			return surface;
		}
	};

	@Override
	@Implementation
	protected SurfaceHolder getHolder() {
		return holder;
	}
}
