/*
 * Shows the about screen, with the app version and the database version filled into a format
 * string, and an OK button whose CloseClickListener is built with this activity.
 */
package com.talmelix.cityid.activity;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.talmelix.cityid.CityIdResponse;
import com.talmelix.cityid.R;

/**
 * Screen 37: 'About CityID'
 */
public class D37_About extends CityIdActivity {

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.d37_about);
        layoutId = R.layout.d37_about;
        Button btnOK = (Button) findViewById(R.id.btnOK);
        btnOK.setOnClickListener(new CloseClickListener(this));

        CityIdResponse response = getResponse();
        // With no response the database version falls back to "?.?"; the app version always comes
        // from a string resource.
        String db = (null != response) ? response.db : "?.?";
        String version = getString(R.string.Version);

        String content = getString(R.string.dlg37_content_1);
        ((TextView) findViewById(R.id.version)).setText(String.format(content, version, db));
    }
}
