/*
 * Lists up to three purchase options, each a button labelled from a license record fetched by
 * index, plus a cancel button. onCreate hides the buttons whose record is missing and builds the
 * other labels from price, term and period. onClick posts the chosen index, or a cancel event, to
 * the handset state and navigates to the response it returns.
 */
package com.talmelix.cityid.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.talmelix.cityid.CityIdApplication;
import com.talmelix.cityid.CityIdInput;
import com.talmelix.cityid.CityIdResponse;
import com.talmelix.cityid.LicenseRecord;
import com.talmelix.cityid.R;
import com.talmelix.cityid.core.HandsetState;

/**
 * Screen 30: 'Purchase Options'
 */
public class D30_PurchaseOptions extends CityIdActivity implements View.OnClickListener {

    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View view) {
        HandsetState handsetState = CityIdApplication.getHandsetState();
        CityIdResponse response = null;

        switch (view.getId()) {
            case R.id.btnOption1:
                // The option index matches the index passed to getLicense in onCreate, so
                // each button posts the record it shows.
                response = handsetState.postLicenseEvent(this, 0);
                break;
            case R.id.btnOption2:
                response = handsetState.postLicenseEvent(this, 1);
                break;
            case R.id.btnOption3:
                response = handsetState.postLicenseEvent(this, 2);
                break;
            case R.id.btnCancel:
                // Cancel leaves the choice of the next screen to the handset state rather than
                // going straight to landing.
                response = handsetState.postActivityEvent(CityIdInput.USER_CANCEL, this);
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

        setContentView(R.layout.d30_purch_options);
        layoutId = R.layout.d30_purch_options;
        final int[] optionButtons = new int[] { R.id.btnOption1, R.id.btnOption2, R.id.btnOption3 };

        for (int i = 0; i < optionButtons.length; i++) {
            final View btnOption = findViewById(optionButtons[i]);
            // A null record hides its button and gives it no listener, so no event can be posted
            // for a missing license.
            LicenseRecord lr = CityIdApplication.getLicense("1-1", i);

            if (null == lr) {
                btnOption.setVisibility(View.GONE);
            } else {
                btnOption.setOnClickListener(this);
                String content;

                // price is stored in hundredths: 499 becomes 4.99 and shows as "$4.99", while 500
                // becomes 5.0 and shows as "$5.0".
                double price = ((double) lr.price) / 100.0d;

                // A term of 1 counts the period in months, and a period of 1 uses the single-price
                // string; any other term counts the period in days.
                if (1 == lr.term) {

                    if (1 == lr.period) {
                        content = getString(R.string.dlg30_option1);
                        ((Button) btnOption).setText(String.format(content, "$" + price));
                    } else {
                        content = getString(R.string.dlg30_option2);
                        ((Button) btnOption).setText(String.format(content, "$" + price, "" + lr.period, "months"));
                    }
                } else {

                    if (lr.period >= 10 * 1000) { // such long periods are shown without a duration
                        content = getString(R.string.dlg30_option3);
                        ((Button) btnOption).setText(String.format(content, "$" + price));
                    } else {
                        content = getString(R.string.dlg30_option2);
                        ((Button) btnOption).setText(String.format(content, "$" + price, "" + lr.period, "days"));
                    }
                }
            }
        }

        findViewById(R.id.btnCancel).setOnClickListener(this);
        super.applyZeroRatedStyle();
    }
}
