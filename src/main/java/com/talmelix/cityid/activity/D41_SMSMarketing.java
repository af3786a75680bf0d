/*
 * Shows a marketing text message carried by the incoming response and clears the admin SMS
 * notification. onCreate cancels the notification before building the layout, then fills the text
 * view from response.message; the OK button goes to the main screen.
 */
package com.talmelix.cityid.activity;

import android.app.NotificationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talmelix.cityid.CityIdDefines;
import com.talmelix.cityid.CityIdResponse;
import com.talmelix.cityid.R;

public class D41_SMSMarketing extends CityIdActivity implements View.OnClickListener {

    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        CityIdResponse response = null;

        switch (v.getId()) {
            case R.id.btnOK:
                response = new CityIdResponse(MainScreen.class);
                break;
        }

        navigate(response);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // Cancel the notification with id 0
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel(CityIdDefines.NOTIFICATION_ID_ADMIN_SMS);

        setContentView(R.layout.d41_sms_marketing);
        layoutId = R.layout.d41_sms_marketing;
        findViewById(R.id.btnOK).setOnClickListener(this);

        // getResponse() must return a response here, since message is read from it without a null
        // check.
        CityIdResponse response = getResponse();
        ((TextView) findViewById(R.id.text)).setText(response.message);
        super.applyZeroRatedStyle();
    }
}
