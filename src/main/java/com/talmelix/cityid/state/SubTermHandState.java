/*
 * Handles the handset after a subscription's term has run out. It keeps the core enabled and the
 * poll deadline armed, shows the subscription status without the unsubscribe option, and requests
 * the license again on inputs 3 and 4. Input 33 clears the license-expiry deadline and moves to
 * state 6. Unlike in SubHandState, input 33 is handled here rather than reported by
 * hasCommonHandler.
 */
package com.talmelix.cityid.state;

import com.talmelix.cityid.CityIdApplication;
import com.talmelix.cityid.CityIdDefines;
import com.talmelix.cityid.CityIdInput;
import com.talmelix.cityid.CityIdResponse;
import com.talmelix.cityid.activity.CityIdActivity;
import com.talmelix.cityid.activity.D20_Landing;
import com.talmelix.cityid.activity.D25_SubStatusSubscribed;

import java.util.Calendar;

// state to represent state from subscribed when its time runs out.
public class SubTermHandState extends CityIdStateHandler implements CityIdDefines {
	
	@Override
	public int processInput(CityIdHandsetState cstate, CityIdInput input, CityIdResponse response) {
		switch (input.inputID) {
		case 19:
			response.activity = D25_SubStatusSubscribed.class;
			response.allowUnsubscribe = false;
			break;

		case 26:
			response.activity = D20_Landing.class;
			break;

		// Inputs 4 and 3 run the same request and both close the app afterwards, unlike
		// SubHandState, where input 4 sets no activity.
		case 4:
			// nudge a license task.
			CityIdApplication.startLicenseRequest(4, 
					                              cstate.m_productLicenseSku, 
					                              cstate.m_licenseID,
					                              5201);
			cstate.m_pendingAction = 1;
			cstate.m_shouldWrite = true;
			response.activity = CityIdActivity.AppExit.class;
			break;

		// The expiry deadline is zeroed before the transition, and response is left unset.
		case 33:
			cstate.m_wdLicenseExpires = 0L;
			cstate.transitionState(6);
			cstate.m_shouldWrite = true;
			break;
		
		case 3:
			// kick the license manager
			CityIdApplication.startLicenseRequest(4, 
					                              cstate.m_productLicenseSku, 
					                              cstate.m_licenseID,
					                              5201);
			cstate.m_pendingAction = 1;
			cstate.m_shouldWrite = true;
			response.activity = CityIdActivity.AppExit.class;
			break;
		}
		return 0;
	}

	@Override
	boolean hasCommonHandler(int input) {
		// The list matches SubHandState's except that 33 is absent, since processInput handles it.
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
		// This uses the same arming rule as SubHandState: only a deadline of 0 or less is replaced
		// with now plus 1,209,600 seconds.
		if(cstate.m_wdPollState <= 0L) {
			long tmp = Calendar.getInstance().getTimeInMillis();
			tmp /= 1000L;  // seconds
			cstate.m_wdPollState = tmp + 1209600L;  // two weeks
		}
		return 0;
	}

	@Override
	int doExitActions(CityIdHandsetState cstate) {
		return 0;
	}
}
