/*
 * Landing screen with buttons for lookup, subscription status, about and, in some states, updates.
 * Each button either posts an event to the shared handset state or opens a screen, then navigates.
 * Key presses also feed a rolling buffer that is checked against a hidden six-character code; a
 * match opens the review screen, and so does a sync-required flag on the handset state. Back
 * simply finishes this screen.
 */
package com.talmelix.cityid.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.text.method.TextKeyListener;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.talmelix.cityid.CityIdInput;
import com.talmelix.cityid.TalmelixBuild;
import com.talmelix.cityid.CityIdApplication;
import com.talmelix.cityid.CityIdResponse;
import com.talmelix.cityid.R;
import com.talmelix.cityid.core.HandsetState;

public class D20_Landing extends CityIdActivity implements View.OnClickListener {

    private TextKeyListener keyListener = TextKeyListener.getInstance();
    /**
     * The buffer starts as five spaces. Each handled key appends one character, the six-character
     * window is compared, and then the oldest character is dropped so the length returns to five.
     */
    private SpannableStringBuilder keyBuffer = new SpannableStringBuilder("     ");

    private void setupViews() {
        setContentView(R.layout.d20_landing);
        layoutId = R.layout.d20_landing;

        findViewById(R.id.btnReverseLookup).setOnClickListener(this);
        findViewById(R.id.btnSubscriptionStatus).setOnClickListener(this);
        findViewById(R.id.btnAbout).setOnClickListener(this);

        HandsetState state = CityIdApplication.getHandsetState();

        // Updates is shown only for stateId 4, 3, 10 or 9, and only then gets a listener.
        if (state.stateId == 4
                || state.stateId == 3
                || state.stateId == 10
                || state.stateId == 9) {
            (findViewById(R.id.btnUpdates)).setVisibility(View.VISIBLE);
            findViewById(R.id.btnUpdates).setOnClickListener(this);
        } else {
            (findViewById(R.id.btnUpdates)).setVisibility(View.GONE);
        }

        // This runs on each onCreate and onResume, opening the review screen whenever the handset
        // state says a sync is required.
        if (CityIdApplication.getHandsetState().syncRequired) {
            openReview();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        // Key releases go to the same listener and buffer, so modifier keys it tracks, such as
        // shift, are released there too.
        keyListener.onKeyUp(null, keyBuffer, keyCode, event);

        return super.onKeyUp(keyCode, event);
    }

    /**
     * Feeds the key into a rolling buffer and opens the review screen when the
     * last six characters typed match the secret code.
     */
    private boolean checkSecretCode(int keyCode, KeyEvent event) {
        boolean result = false;

        try {
            // The cursor is moved to the end so the listener appends the new character instead of
            // inserting it elsewhere.
            Selection.setSelection(keyBuffer, keyBuffer.length());
            if (keyListener.onKeyDown(null, keyBuffer, keyCode, event)) {
                // Trace: the buffer "     " plus a typed "a" gives "     a" (6 characters), which
                // is compared and then trimmed to "    a". After six typed characters, the window
                // holds exactly those six.
                if (keyBuffer.length() == 6) {
                    if ("^%scr!".contentEquals(keyBuffer)) {
                        openReview();
                        result = true;
                    }

                    keyBuffer.delete(0, 1);
                }
            }
        } catch (Throwable t) {
            Log.d("D20Landing", t.toString());
        }

        return result;
    }

    private void openReview() {
        // This is started without finishing the landing screen, unlike navigate, so the landing
        // stays on the back stack.
        Intent intent = new Intent(D20_Landing.this, ScreenReview.class);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Back leaves directly and posts no USER_BACK event, unlike the base class.
        finish();
    }

    @Override
    public void onClick(View v) {

        HandsetState state = CityIdApplication.getHandsetState();
        CityIdResponse response = null;

        switch (v.getId()) {
            case R.id.btnReverseLookup:
                response = state.postActivityEvent(CityIdInput.USER_LOOKUP, this);
                break;
            case R.id.btnSubscriptionStatus:
                response = state.postActivityEvent(CityIdInput.USER_STATUS, this);
                break;
            case R.id.btnAbout:
                response = state.postActivityEvent(CityIdInput.USER_ABOUT, this);
                break;
            case R.id.btnUpdates:
                // Updates skips the handset state and opens the update confirmation screen
                // directly.
                response = new CityIdResponse(D67_DBConfirmCheckUpdates.class);
                break;
        }

        navigate(response);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;

        // A key that completes the code is consumed here and goes no further.
        if (!checkSecretCode(keyCode, event)) {
            if (TalmelixBuild.SDK < TalmelixBuild.ECLAIR && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                onBackPressed();
            } else {
                result = super.onKeyDown(keyCode, event);
            }
        }

        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the layout on each resume, so the Updates button follows the current stateId.
        setupViews();
    }
}
