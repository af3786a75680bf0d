/*
 * Shows the subscribed-status screen, with two OK buttons and an unsubscribe button that all use
 * one click handler. onCreate reads allowUnsubscribe from the response handed to this screen. When
 * it is true, the first OK and the unsubscribe buttons are shown and the second OK is hidden;
 * otherwise their visibility stays as the layout defines it. Either OK goes straight back to the
 * landing screen, while unsubscribe asks the handset state which screen follows.
 */
package com.talmelix.cityid.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.talmelix.cityid.CityIdApplication;
import com.talmelix.cityid.CityIdInput;
import com.talmelix.cityid.CityIdResponse;
import com.talmelix.cityid.R;

/**
 * Screen 25: 'Subscribed...'
 */
public class D25_SubStatusSubscribed extends CityIdActivity implements View.OnClickListener {
    /**
     * Copied from the incoming response in onCreate and read only there, to choose which buttons
     * are visible.
     */
    private boolean isSubscribed = false;

    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        CityIdResponse response = null;

        switch (v.getId()) {
            case R.id.btnOK1:
            case R.id.btnOK2:
                response = new CityIdResponse(D20_Landing.class);
                break;
            case R.id.btnUnsubscribe:
                // The handset state picks the next screen for USER_UNSUBOPTIONS and returns it as
                // the response to navigate to.
                response = CityIdApplication.getHandsetState().postActivityEvent(CityIdInput.USER_UNSUBOPTIONS, this);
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

        setContentView(R.layout.d25_subscribed);
        layoutId = R.layout.d25_subscribed;
        findViewById(R.id.btnUnsubscribe).setOnClickListener(this);
        findViewById(R.id.btnOK1).setOnClickListener(this);
        findViewById(R.id.btnOK2).setOnClickListener(this);

        CityIdResponse response = getResponse();
        isSubscribed = response.allowUnsubscribe;
        Button ok1 = (Button) findViewById(R.id.btnOK1);
        Button ok2 = (Button) findViewById(R.id.btnOK2);
        Button unsubscribe = (Button) findViewById(R.id.btnUnsubscribe);

        if (isSubscribed) {
            ok1.setVisibility(View.VISIBLE);
            ok2.setVisibility(View.GONE);
            unsubscribe.setVisibility(View.VISIBLE);
        }
        
    }
}
