/*
 * A long-press handler that looks up the edit field of its D27_ReverseLookup host, stores it in
 * the host's editText field and empties it.
 */
package com.talmelix.cityid.activity;

import android.view.View;
import android.widget.EditText;

import com.talmelix.cityid.R;

final class ClearTextLongClickListener implements View.OnLongClickListener {
	private D27_ReverseLookup lookup;
	ClearTextLongClickListener(D27_ReverseLookup host) {
		lookup = host;
	}

	public final boolean onLongClick(View v) {
		lookup.editText = (EditText)lookup.findViewById(R.id.edit);
		lookup.editText.setText("");
		// Returning true consumes the long press.
		return true;
	}
}
