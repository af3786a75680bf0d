/*
 * Confirms the purchase of the first license option. onCreate fetches the record at index 0,
 * formats its price into the confirmation text and wires the yes and no buttons. Yes posts the
 * license event for that same index, no posts a back event, and the handset state returns the
 * response to navigate to.
 */
package com.talmelix.cityid.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talmelix.cityid.CityIdApplication;
import com.talmelix.cityid.CityIdInput;
import com.talmelix.cityid.CityIdResponse;
import com.talmelix.cityid.LicenseRecord;
import com.talmelix.cityid.R;
import com.talmelix.cityid.core.HandsetState;

/**
 * Screen 31: 'Purchase Confirmation'
 */
public class D31_PurchaseConfirm extends CityIdActivity implements View.OnClickListener {

    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View view) {
        HandsetState handsetState = CityIdApplication.getHandsetState();
        CityIdResponse response = null;

        switch (view.getId()) {
            case R.id.btnYes:
                // Index 0 matches the record whose price onCreate shows.
                response = handsetState.postLicenseEvent(this, 0);
                break;
            case R.id.btnNo:
                response = handsetState.postActivityEvent(CityIdInput.USER_BACK, this);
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

        setContentView(R.layout.d31_purch_confirm);
        layoutId = R.layout.d31_purch_confirm;
        findViewById(R.id.btnYes).setOnClickListener(this);
        findViewById(R.id.btnNo).setOnClickListener(this);

        // license terms of the first option
        LicenseRecord lr = CityIdApplication.getLicense("1-1", 0);

        // getLicense must return a record here, because lr is dereferenced without a null
        // check.
        String content = getString(R.string.dlg31_content);

        double price = 0;

        // price is stored in hundredths, so 299 shows as "$2.99"; a price of 0 leaves price at 0
        // and shows "$0.0".
        if (0 != lr.price) {
            price = ((double) lr.price) / 100.0d;
        }

        ((TextView) findViewById(R.id.text)).setText(String.format(content, "$" + price));
        super.applyZeroRatedStyle();
    }
}
