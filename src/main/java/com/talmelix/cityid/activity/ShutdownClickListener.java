/*
 * The OK-button listener for D46_SystemShutdown, which closes that activity by calling finish on
 * it.
 */
package com.talmelix.cityid.activity;

import android.view.View;

final class ShutdownClickListener implements View.OnClickListener {
	private D46_SystemShutdown shutdown;
	ShutdownClickListener(D46_SystemShutdown shutdown) {
		this.shutdown = shutdown;
	}
	public final void onClick(View v) {
		shutdown.finish();
	}
}
