/*
 * A touch handler for the reverse-lookup edit field: it focuses the field on every touch and, on
 * release, forwards the touch to the field with the input type briefly cleared.
 */
package com.talmelix.cityid.activity;

import android.view.MotionEvent;
import android.view.View;

final class ReverseLookupTouchListener implements View.OnTouchListener {
	private D27_ReverseLookup lookup;
	ReverseLookupTouchListener(D27_ReverseLookup host) {
		lookup = host;
	}

	public final boolean onTouch(View v, MotionEvent event) {
		lookup.editText.requestFocus();
		boolean ret;
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// forward the touch with the input type temporarily cleared
			int inputType = lookup.editText.getInputType();
			// With TYPE_NULL in place the field handles the touch, such as cursor placement,
			// without acting as a text editor, so the soft keyboard is not opened; the original
			// type is restored right after.
			lookup.editText.setInputType(android.text.InputType.TYPE_NULL);
			lookup.editText.onTouchEvent(event);
			lookup.editText.setInputType(inputType);
			ret = true;
		} else {
			// Returning false for other actions lets the field's own touch handling see them.
			ret = false;
		}
		return ret;
	}
}
