/*
 * A click listener whose onClick ignores every click, so a view given it takes clicks without
 * doing anything.
 */
package com.talmelix.cityid.activity;

import android.view.View;

final class EmptyClickListener implements View.OnClickListener {
	private D27_ReverseLookup lookup;
	EmptyClickListener(D27_ReverseLookup host) {
		lookup = host;
	}
	public final void onClick(View v) {
	}
}
