/*
 * Thanks the user after a purchase, with one OK button that posts USER_OK to the handset state and
 * navigates to the response it returns. onCreate hides the extra group text unless the build's
 * carrier is the one named in the check.
 */
package com.talmelix.cityid.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talmelix.cityid.CityIdInput;
import com.talmelix.cityid.TalmelixBuild;
import com.talmelix.cityid.CityIdApplication;
import com.talmelix.cityid.CityIdResponse;
import com.talmelix.cityid.R;

/**
 * Screen 32: 'Purchase Thank You'
 */
public class D32_PurchaseThankYou extends CityIdActivity implements View.OnClickListener {

    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View view) {
        CityIdResponse response = null;

        switch (view.getId()) {
            case R.id.btnOK:
                response = CityIdApplication.getHandsetState().postActivityEvent(CityIdInput.USER_OK, this);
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

        setContentView(R.layout.d32_purch_thankyou);
        layoutId = R.layout.d32_purch_thankyou;
        findViewById(R.id.btnOK).setOnClickListener(this);
        TextView forGroup = (TextView) findViewById(R.id.text1);

        // The forGroup text is only shown for the "att" carrier
        if (!TalmelixBuild.CAR.equalsIgnoreCase("att")) {
            // INVISIBLE, unlike GONE, keeps the text's space in the layout, so the rest of the
            // screen does not shift.
            forGroup.setVisibility(View.INVISIBLE);
        }
    }
}
