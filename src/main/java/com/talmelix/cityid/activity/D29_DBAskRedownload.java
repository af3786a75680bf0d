/*
 * Asks whether to download the database again. The download button leads to the database download
 * screen and the cancel button returns to landing. Neither choice posts an event to the handset
 * state; both build their response directly, and applyZeroRatedStyle runs once the layout and
 * listeners are in place.
 */
package com.talmelix.cityid.activity;

import android.os.Bundle;
import android.view.View;

import com.talmelix.cityid.CityIdResponse;
import com.talmelix.cityid.R;

/**
 * Screen 29: asks whether to download the database again
 */
public class D29_DBAskRedownload extends CityIdActivity implements View.OnClickListener {

    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View view) {
        CityIdResponse response = null;

        switch (view.getId()) {
            case R.id.btnDownload:
                response = new CityIdResponse(D35_DBDownload.class);
                break;
            case R.id.btnCancel:
                response = new CityIdResponse(D20_Landing.class);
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

        setContentView(R.layout.d29_db_redownload);
        layoutId = R.layout.d29_db_redownload;
        findViewById(R.id.btnDownload).setOnClickListener(this);
        findViewById(R.id.btnCancel).setOnClickListener(this);
        super.applyZeroRatedStyle();
    }
}
