/*
 * Tells the user an operation is still pending, with one OK button that returns to the landing
 * screen; onCreate fills a format string with a label chosen by the response's pending code.
 */
package com.talmelix.cityid.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talmelix.cityid.CityIdResponse;
import com.talmelix.cityid.R;

/**
 * Screen 26: 'Operation is pending'
 */
public class D26_Lic_Waiting extends CityIdActivity implements View.OnClickListener {

    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        CityIdResponse response = null;

        switch (v.getId()) {
            case R.id.btnOK:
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

        setContentView(R.layout.d26_lic_waiting);
        layoutId = R.layout.d26_lic_waiting;
        findViewById(R.id.btnOK).setOnClickListener(this);

        CityIdResponse response = getResponse();
        // The format's argument depends on pending: 1 gives the subscribe label, 2 the unsubscribe
        // label, 3 the free-trial label, and any other value the literal "none". getResponse()
        // must return a response here, since pending is read from it without a null check.
        String content = getString(R.string.dlg26_content);
        ((TextView) findViewById(R.id.text)).setText(String.format(content,
                (response.pending == 1 ) ? getString(R.string.PendingSubscribe) :
                (response.pending == 2 ) ? getString(R.string.PendingUnsubscribe) :
                (response.pending == 3 ) ? getString(R.string.PendingFreeTrial) : "none"));
    }
}
