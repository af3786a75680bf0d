/*
 * Asks the user to confirm unsubscribing. Yes posts USER_UNSUB to the handset state and navigates
 * to the screen it returns; no goes straight back to landing without posting any event. onCreate
 * wires both buttons before applying the zero-rated style.
 */
package com.talmelix.cityid.activity;

import android.os.Bundle;
import android.view.View;

import com.talmelix.cityid.CityIdApplication;
import com.talmelix.cityid.CityIdInput;
import com.talmelix.cityid.CityIdResponse;
import com.talmelix.cityid.R;

/**
 * Screen 33: 'Are you sure?'
 */
public class D33_UnsubscribeConfirm extends CityIdActivity implements View.OnClickListener {

    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View view) {
        CityIdResponse response = null;

        switch (view.getId()) {
            case R.id.btnYes:
                response = CityIdApplication.getHandsetState().postActivityEvent(CityIdInput.USER_UNSUB, this);
                break;
            case R.id.btnNo:
                // The landing response is built locally, so no event reaches the handset state
                // from this button.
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

        setContentView(R.layout.d33_unsub_confirm);
        layoutId = R.layout.d33_unsub_confirm;
        findViewById(R.id.btnYes).setOnClickListener(this);
        findViewById(R.id.btnNo).setOnClickListener(this);
        super.applyZeroRatedStyle();
    }
}
