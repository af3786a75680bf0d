/*
 * Offers two ways to unsubscribe and a cancel button. The first option posts USER_UNSUB and the
 * second USER_DELAYUNSUB to the handset state, which returns the response to navigate to; cancel
 * goes straight to landing without posting an event. onCreate wires all three buttons to one click
 * handler before applying the zero-rated style.
 */
package com.talmelix.cityid.activity;

import android.os.Bundle;
import android.view.View;

import com.talmelix.cityid.CityIdApplication;
import com.talmelix.cityid.CityIdInput;
import com.talmelix.cityid.CityIdResponse;
import com.talmelix.cityid.R;

/**
 * Screen 39: 'Unsubscribe Options'
 */
public class D39_UnsubscribeOptions extends CityIdActivity implements View.OnClickListener {

    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View view) {
        CityIdResponse response = null;

        switch (view.getId()) {
            case R.id.btnOption1:
                // The same event the unsubscribe confirmation screen posts when the user answers
                // yes.
                response = CityIdApplication.getHandsetState().postActivityEvent(CityIdInput.USER_UNSUB, this);
                break;
            case R.id.btnOption2:
                response = CityIdApplication.getHandsetState().postActivityEvent(CityIdInput.USER_DELAYUNSUB, this);
                break;
            case R.id.btnCancel:
                // Built locally, so cancelling sends no event to the handset state.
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

        setContentView(R.layout.d39_unsub_options);
        layoutId = R.layout.d39_unsub_options;
        findViewById(R.id.btnOption1).setOnClickListener(this);
        findViewById(R.id.btnOption2).setOnClickListener(this);
        findViewById(R.id.btnCancel).setOnClickListener(this);

        super.applyZeroRatedStyle();
    }
}
