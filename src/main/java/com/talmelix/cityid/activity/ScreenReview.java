/*
 * An activity that shows layouts one after another. screenIndex holds a layout resource id:
 * onCreate starts it at d02_dbreq_freetrial, D-pad keys and ScreenFlingListener step it with
 * wraparound, and the saved instance state keeps it across recreation. Each change calls
 * setContentView and then showScreenTag.
 */
package com.talmelix.cityid.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TextView;

import com.talmelix.cityid.R;

public class ScreenReview extends Activity {
	/**
	 * Holds a layout resource id, not a position; it is incremented and decremented directly, so
	 * the ids between the two bounds must be consecutive.
	 */
	public int screenIndex;
	private GestureDetector gestureDetector;

	/**
	 * Reveals the screen_tag view when the current layout contains one; layouts without it are
	 * left as they are.
	 */
	final void showScreenTag() {
		TextView text = (TextView) findViewById(R.id.screen_tag);
		if (text != null)
			text.setVisibility(android.view.View.VISIBLE);
	}

	protected void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		System.out.println("Jdoe:onCreate:" + screenIndex);
		// On recreation the layout is not set here; onRestoreInstanceState sets it from the saved
		// MSCREEN value.
		if (savedInstance == null) {
			screenIndex = R.layout.d02_dbreq_freetrial;
			setContentView(screenIndex);
			showScreenTag();
		}
		// Created on every onCreate, so flings still work after a restore.
		gestureDetector = new GestureDetector(new ScreenFlingListener(this));
	}

	/** Called when the activity is restored from a previous state. */
	protected void onRestoreInstanceState(Bundle savedInstance) {
		super.onRestoreInstanceState(savedInstance);
		// Reads the MSCREEN value written by onSaveInstanceState.
		screenIndex = savedInstance.getInt("MSCREEN");
		setContentView(screenIndex);
		showScreenTag();
	}

	/** Called when the activity is saved to a state. */
	protected void onSaveInstanceState(Bundle savedInstance) {
		super.onSaveInstanceState(savedInstance);
		savedInstance.putInt("MSCREEN", screenIndex);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// RIGHT and UP step forward and LEFT and DOWN step back, with the same wrap as a fling;
		// other keys keep the layout but still call showScreenTag and pass to the superclass.
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_RIGHT:
		case KeyEvent.KEYCODE_DPAD_UP:
			screenIndex++;
			if (screenIndex > R.layout.d67_db_confirmcheckupdates) {
				screenIndex = R.layout.d02_dbreq_freetrial;
			}
			setContentView(screenIndex);
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_DOWN:
			screenIndex--;
			if (screenIndex < R.layout.d02_dbreq_freetrial) {
				screenIndex = R.layout.d67_db_confirmcheckupdates;
			}
			setContentView(screenIndex);
			break;
		}
		showScreenTag();
		return super.onKeyDown(keyCode, event);
	}

	public boolean onTouchEvent(MotionEvent ev) {
		// Every touch goes to the gesture detector, which calls ScreenFlingListener.onFling when
		// it detects a fling.
		return gestureDetector.onTouchEvent(ev);
	}
}
