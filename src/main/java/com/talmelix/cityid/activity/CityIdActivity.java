package com.talmelix.cityid.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.talmelix.cityid.CityIdInput;
import com.talmelix.cityid.TalmelixBuild;
import com.talmelix.cityid.CityIdApplication;
import com.talmelix.cityid.CityIdBase;
import com.talmelix.cityid.CityIdResponse;
import com.talmelix.cityid.R;

/**
 * Base for every screen here. It keeps only one screen instance alive, routes all moves through
 * navigate and sends back presses to the handset state as event 40.
 */
public class CityIdActivity extends Activity implements CityIdBase {

    /**
     * Most recently created screen. onCreate finishes the previous one so only one stays open.
     */
    private static CityIdActivity current = null;

	public int layoutId = 0;
	
	public Handler handler = new ActivityMessageHandler(this);

	protected void handleMessage(Message msg) {/* override if the handler is needed */}

	/**
	 * Common navigation point. If 'response' or its activity class is null then
	 * do nothing. Otherwise start the response's activity (unless it is the
	 * main screen), passing in the response, and finish this activity.
	 * 
	 * @param response the response to navigate by
	 */
	protected final void navigate(CityIdResponse response) {
		if (response != null && response.activityClass != null) {
			if (response.activityClass != MainScreen.class) {
				Intent intent = new Intent(this, response.activityClass);
				// Key "1" must match the key getResponse reads on the target screen.
				intent.putExtra("1", response);
				
				if (response.activityClass == D19_CityIDFreeTrialExpire.class) {
					// The expire screen is not kept in the back stack once the user leaves it.
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				}
				
				startActivity(intent);
			}
			// This also runs for MainScreen targets, so navigating to MainScreen only closes this
			// screen.
			finish();
		}
	}
	
	/**
	 * If the zero-rated data parameter is set, hide the charges note unless it
	 * is "0" and remove the asterisk from the text.
	 */
	protected final void applyZeroRatedStyle() { 
		
		String zerorated = CityIdApplication.getGlobalParam("Zero-Rated-Data");
		
		if (zerorated != null) {
			final TextView charges = (TextView) findViewById(R.id.charges);
			
			if (!zerorated.equals("0")) {
				// INVISIBLE keeps the note's space in the layout, so the other views do not shift.
				charges.setVisibility(View.INVISIBLE);
			} 
			
			final TextView text = (TextView) findViewById(R.id.text);
			if (text != null) {
				
				CharSequence content = text.getText();
				
				// Drops a single asterisk, e.g. "Charges apply*" becomes "Charges apply".
				for (int i = 0; i <= content.length() - 1; i++) {
					if (content.charAt(i) == '*') {
						CharSequence begin = content.subSequence(0, i);
						CharSequence end = "";
						if (i+1 <= content.length() -1)
							end = content.subSequence(i+1, content.length());
						
						text.setText(begin.toString() + end + "");
					}
				}
			}
		}
	}
	/**
	 * Retrieve the response embedded in the intent as the extra keyed by "1".
	 * 
	 * @return the CityIdResponse object or null if an intent was not found or
	 *         doesn't have an extra.
	 */
	protected final CityIdResponse getResponse() {
		CityIdResponse response = null;
		Intent intent = getIntent();
		if (intent != null) {
			// Stays null when the intent has no extra under "1"; callers that read fields must
			// have one.
			response = (CityIdResponse) intent.getParcelableExtra("1");
		}
		return response;
	}
	
	@Override
	public void onBackPressed() {
		navigate(CityIdApplication.getHandsetState().postActivityEvent(CityIdInput.USER_BACK, this));
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
      	// finish an older instance that is still running,
		// but not when recreated after a configuration change
        if( current != null && current != this ) {
        	// onRetainNonConfigurationInstance returns this, so after a configuration change the
        	// retained object is the previous screen. It is finished only when it differs.
        	Object retained = getLastNonConfigurationInstance();
        	if ( current != retained ) {
        		// we're in a completely new instance
        		current.finish();
        	}
        }
        
        current = this;
    }
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Below TalmelixBuild.SDK 5 the back key is sent to onBackPressed by hand. Repeat count 0
		// ignores auto-repeat from a held key.
		if(TalmelixBuild.SDK < TalmelixBuild.ECLAIR) {
			switch(keyCode) 
			{
			case KeyEvent.KEYCODE_BACK:
				if (event.getRepeatCount() == 0) {
					onBackPressed();
	        		return true;
				}
			}
		}
		
		return super.onKeyDown(keyCode, event);
	}
    
    @Override
    public Object onRetainNonConfigurationInstance() {
    	return this;
    }
    
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Reports focus gain and loss as the resumed state of this screen to the application.
		CityIdApplication.setActivityResumed(this, hasFocus);
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public void setContentView(int layoutResID) {
		
		super.setContentView(layoutResID);
	}
}
