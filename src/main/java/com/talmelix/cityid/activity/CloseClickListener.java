package com.talmelix.cityid.activity;

import android.view.View;

import com.talmelix.cityid.CityIdResponse;
import com.talmelix.cityid.R;

final class CloseClickListener implements View.OnClickListener {
    private D37_About about;

    CloseClickListener(D37_About about) {
        this.about = about;
    }

    @Override
    public final void onClick(final View view) {
        CityIdResponse response = null;
        // Determine which button was clicked
        switch (view.getId()) {
            case R.id.btnOK:
                response = new CityIdResponse(D20_Landing.class);
                break;
        }
        // Any view other than btnOK leaves response null, and navigate is still called with
        // it.
        about.navigate(response);
    }
}
