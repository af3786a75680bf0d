/*
 * Turns a keypad button press into a keystroke in the host's edit field.
 */
package com.talmelix.cityid.activity;

import android.view.KeyEvent;
import android.view.View;

final class KeyPadClickListener implements View.OnClickListener {
	private D27_ReverseLookup lookup;
	KeyPadClickListener(D27_ReverseLookup host) {
		lookup = host;
	}
	public final void onClick(View v) {
		// The view's tag must be an Integer index into D27_ReverseLookup.keyCodes; a down event
		// and then an up event are dispatched so the field sees a complete keystroke.
		int keyId = (Integer) v.getTag();
		int keyCode = D27_ReverseLookup.keyCodes[keyId];
		KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
		event.dispatch(lookup.editText);
		event = new KeyEvent(KeyEvent.ACTION_UP, keyCode);
		event.dispatch(lookup.editText);
	}
}
