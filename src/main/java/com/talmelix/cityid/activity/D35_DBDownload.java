/*
 * Runs the database download screen with a progress bar and a way to cancel. onCreate sets the bar
 * to 0 of 100, then posts DOWNLOAD_DB to the handset state and navigates to the response it
 * returns. handleMessage, which overrides a base class hook, moves the bar. The cancel button,
 * onBackPressed and, on older SDKs, a back key press in onKeyDown each post USER_CANCEL_DB and
 * navigate.
 */
package com.talmelix.cityid.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;

import com.talmelix.cityid.CityIdInput;
import com.talmelix.cityid.TalmelixBuild;
import com.talmelix.cityid.CityIdApplication;
import com.talmelix.cityid.CityIdResponse;
import com.talmelix.cityid.R;

/**
 * Screen 35: 'DB Download'
 */
public class D35_DBDownload extends CityIdActivity implements View.OnClickListener {
    /**
     * Set in onCreate. handleMessage reads it without a null check, so it must be assigned before
     * any message arrives.
     */
    private ProgressBar progressBar;

    @Override
    protected final void handleMessage(Message message) {
        // arg2 is used as the progress on the 0 to 100 scale set in onCreate; ProgressBar clamps
        // values outside that range.
        progressBar.setProgress(message.arg2);
    }

    @Override
    public void onBackPressed() {
        CityIdResponse response = CityIdApplication.getHandsetState().postActivityEvent(CityIdInput.USER_CANCEL_DB, this);
        navigate(response);
    }

    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        CityIdResponse response = null;

        switch (v.getId()) {
            case R.id.btnCancel:
                response = CityIdApplication.getHandsetState().postActivityEvent(CityIdInput.USER_CANCEL_DB, this);
                break;
        }

        navigate(response);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.d35_db_download);
        layoutId = R.layout.d35_db_download;
        findViewById(R.id.btnCancel).setOnClickListener(this);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        progressBar.setMax(100);
        progressBar.setProgress(0);
        super.applyZeroRatedStyle();

        // Posted right after the bar is set up, so the event is sent as soon as the screen is
        // created, with no user action.
        CityIdResponse response = CityIdApplication.getHandsetState().postActivityEvent(CityIdInput.DOWNLOAD_DB, this);
        navigate(response);
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean processed = false;

        // SDK versions before 5 do not call onBackPressed() for the back key
        if (TalmelixBuild.SDK < TalmelixBuild.ECLAIR) {
            // Only the first event of a held back key cancels; repeats and other keys fall through
            // to super.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                processed = true;
                onBackPressed();
            }
        }

        if (!processed) {
            processed = super.onKeyDown(keyCode, event);
        }

        return processed;
    }
}
