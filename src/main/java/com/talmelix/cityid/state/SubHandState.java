/*
 * Drives the subscribed handset. Entry enables the core and arms a two-week poll deadline.
 * processInput maps screen and license inputs to activities or to state changes: input 15 leads to
 * state 7 and input 16 to state 9, each recording m_actionSource before transitionState. Exit
 * clears the poll deadline, so the next entry arms a fresh one.
 */
package com.talmelix.cityid.state;

import com.talmelix.cityid.CityIdApplication;
import com.talmelix.cityid.CityIdConfig;
import com.talmelix.cityid.CityIdDefines;
import com.talmelix.cityid.CityIdInput;
import com.talmelix.cityid.CityIdResponse;
import com.talmelix.cityid.activity.CityIdActivity;
import com.talmelix.cityid.activity.D20_Landing;
import com.talmelix.cityid.activity.D25_SubStatusSubscribed;
import com.talmelix.cityid.activity.D33_UnsubscribeConfirm;
import com.talmelix.cityid.activity.D39_UnsubscribeOptions;
import com.talmelix.cityid.activity.D54_ConfirmRemoval;
import com.talmelix.cityid.activity.D55_RemoveCityID;
import com.talmelix.cityid.activity.D61_RemovingCityID;

import java.util.Calendar;

// subscribed state.
public class SubHandState extends CityIdStateHandler implements CityIdDefines, CityIdConfig {
	
	@Override
	public int processInput(CityIdHandsetState cstate, CityIdInput input, CityIdResponse response) {
		switch (input.inputID) {
		case 4:
			// nudge a license task.
			CityIdApplication.startLicenseRequest(4, 
					                              cstate.m_productLicenseSku, 
					                              cstate.m_licenseID,
					                              5201);
			cstate.m_pendingAction = 1;
			cstate.m_shouldWrite = true;
			break;

		case 26:
			response.activity = D20_Landing.class;
			break;

		case 19:
			response.activity = D25_SubStatusSubscribed.class;
			// Subscribed users may unsubscribe from this screen; SubTermHandState shows the same
			// screen with this flag false.
			response.allowUnsubscribe = true;
			break;

		case 38:
			// show the unsubscribe confirm activity
			response.activity = D33_UnsubscribeConfirm.class;
			break;

		case 15: // removal processing
			cstate.m_actionSource = 5152;
			cstate.transitionState(7);
			cstate.m_shouldWrite = true;
			// The state change happens whatever the source is. The two instanceof checks are
			// independent: a non-null source of any other type leaves response.activity unset,
			// while a null source closes the app.
			if(null != input.sourceActivity)
			{
				if( (input.sourceActivity instanceof D33_UnsubscribeConfirm) ||
					(input.sourceActivity instanceof D39_UnsubscribeOptions)	)
				response.activity = D55_RemoveCityID.class;
				
				if(input.sourceActivity instanceof D54_ConfirmRemoval)
					response.activity = D61_RemovingCityID.class;
			} else {
				response.activity = CityIdActivity.AppExit.class;
			}
			break;
	
		case 16:
			cstate.m_actionSource = 5100;
			cstate.transitionState(9);
			cstate.m_shouldWrite = true;
			response.activity = CityIdActivity.AppExit.class;
			break;
		}
		return 0;
	}

	@Override
	boolean hasCommonHandler(int input) {
		boolean retVal=false;
		switch (input) {
		case 5:
		case 7:
		case 8:
		case 9:
		case 10:
		case 21:
		case 22:
		case 23:
		case 29:
		case 30:
		case 31:
		case 32:
		case 33:
		case 34:
		case 35:
		case 36:
		case 39:
		case 40:
			retVal = true;
		}
		return retVal;
	}
	
	@Override
	int doEntryActions(CityIdHandsetState cstate) {
		cstate.m_cityIdCoreEnable = true;
		// The deadline is armed only when it is not already positive, so an existing one survives
		// re-entry. For example, now = 1,000,000,000 s gives 1,001,209,600, which is 14 × 86,400 s
		// later.
		if(cstate.m_wdPollState <= 0L) {
			long tmp = Calendar.getInstance().getTimeInMillis();
			tmp /= 1000L;  // seconds
			cstate.m_wdPollState = tmp + 1209600L;  // two weeks
		}
		// Any license-expiry deadline left from an earlier state is cleared on entry.
		cstate.m_wdLicenseExpires = 0L;
		return 0;
	}

	@Override
	int doExitActions(CityIdHandsetState cstate) {
		// Because of this clear, the next entry always arms a new two-week deadline, whereas
		// SubTermHandState's entry keeps a positive one.
		cstate.m_wdPollState = 0L;
		return 0;
	}
}
