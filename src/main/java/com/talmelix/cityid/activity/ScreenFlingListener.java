/*
 * Lets ScreenReview page through layouts by horizontal fling. It treats the layout resource ids
 * from d02_dbreq_freetrial to d67_db_confirmcheckupdates as one range that wraps at both ends.
 */
package com.talmelix.cityid.activity;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.talmelix.cityid.R;

public final class ScreenFlingListener extends
		GestureDetector.SimpleOnGestureListener {

	private ScreenReview screen;

	public ScreenFlingListener(ScreenReview s) {
		super();
		screen = s;
	}

	public final boolean onFling(MotionEvent e1, MotionEvent e2,
			float velocityX, float velocityY) {
		boolean ret = true;
		// A fling counts when the horizontal travel exceeds 120 pixels and the horizontal speed
		// exceeds 200; right-to-left steps forward and left-to-right steps back.
		if (e1.getX() - e2.getX() > 120 && Math.abs(velocityX) > 200) {
			screen.screenIndex++;
			// This relies on the generated layout ids being consecutive: stepping past the last id
			// wraps to the first, and stepping before the first wraps to the last.
			if (screen.screenIndex > R.layout.d67_db_confirmcheckupdates) {
				screen.screenIndex = R.layout.d02_dbreq_freetrial;
			}
			screen.setContentView(screen.screenIndex);
			screen.showScreenTag();
		} else if (e2.getX() - e1.getX() > 120 && Math.abs(velocityX) > 200) {
			screen.screenIndex--;
			if (screen.screenIndex < R.layout.d02_dbreq_freetrial) {
				screen.screenIndex = R.layout.d67_db_confirmcheckupdates;
			}
			screen.setContentView(screen.screenIndex);
			screen.showScreenTag();
		} else {
			// Returning false leaves short or slow flings unhandled.
			ret = false;
		}

		return ret;
	}
}
