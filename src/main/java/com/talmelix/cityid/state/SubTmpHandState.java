/*
 * Handles the handset while a subscribe license request (action 1) is outstanding. Entry resets
 * the retry counters, enables the core and sends the first request with the current SKU, license
 * ID and action source. Each input 2 sends it again until 31 retries have been counted, then moves
 * to state 8 and shows D14_TimeoutDisable. Inputs 15 and 16 behave as in SubHandState, and exit
 * clears the retry counters.
 */
package com.talmelix.cityid.state;

import com.talmelix.cityid.CityIdApplication;
import com.talmelix.cityid.CityIdConfig;
import com.talmelix.cityid.CityIdDefines;
import com.talmelix.cityid.CityIdInput;
import com.talmelix.cityid.CityIdResponse;
import com.talmelix.cityid.activity.CityIdActivity;
import com.talmelix.cityid.activity.D14_TimeoutDisable;
import com.talmelix.cityid.activity.D20_Landing;
import com.talmelix.cityid.activity.D26_Lic_Waiting;
import com.talmelix.cityid.activity.D33_UnsubscribeConfirm;
import com.talmelix.cityid.activity.D39_UnsubscribeOptions;
import com.talmelix.cityid.activity.D54_ConfirmRemoval;
import com.talmelix.cityid.activity.D55_RemoveCityID;
import com.talmelix.cityid.activity.D61_RemovingCityID;

// waiting for subscribe license action completion 
public class SubTmpHandState extends CityIdStateHandler implements CityIdDefines, CityIdConfig {
	
	@Override
	public int processInput(CityIdHandsetState cstate, CityIdInput input, CityIdResponse response) {
		switch (input.inputID) {
		case 2:
			cstate.m_wdRetry = 0L;
			// Only an unset source of 0 is replaced with 5057, so a source recorded earlier is
			// kept across retries.
			if(cstate.m_actionSource == 0)
				cstate.m_actionSource = 5057;
			// m_retryCount runs from 0 after entry. Requests are sent at counts 0 through 30, so
			// the 32nd input 2 after entry sees 31 ≥ 31 and moves to state 8.
			if (cstate.m_retryCount >= 31) {
				// after 31 tries on the license server, give up
				cstate.transitionState(8);
				response.activity = D14_TimeoutDisable.class;
			} else {
				CityIdApplication.startLicenseRequest(1, 
						                              cstate.m_productLicenseSku, 
						                              cstate.m_licenseID,
						                              cstate.m_actionSource);
				cstate.m_retryCount ++;
				cstate.m_pendingAction = 1;
				response.activity = CityIdActivity.AppExit.class;
			}
			cstate.m_shouldWrite = true;
			break;

		case 19:
			// The waiting screen is given the pending action, which is 1 whether it was set on
			// entry or on retry.
			response.pending = cstate.m_pendingAction;
			response.activity = D26_Lic_Waiting.class;
			break;
			
		case 26:
			response.activity = D20_Landing.class;
			break;

		case 38:
			// show the unsubscribe confirm activity
			response.activity = D33_UnsubscribeConfirm.class;
			break;
		
		case 15: // removal processing
			cstate.m_actionSource = 5152;
			cstate.transitionState(7);
			cstate.m_shouldWrite = true;
			// Routing matches SubHandState: the two checks are independent, a non-null source that
			// matches neither leaves response.activity unset, and a null source closes the app.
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
	boolean hasCommonHandler(int input) 
	{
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
	int doEntryActions(CityIdHandsetState cstate) 
	{
		cstate.m_retryCount = 0;
		cstate.m_wdRetry = 0L;
		cstate.m_cityIdCoreEnable = true;
		
		cstate.m_pendingAction = 1;
		// Entry uses m_actionSource as it stands; the 5057 default is applied only on retry.
		CityIdApplication.startLicenseRequest(1, 
				                              cstate.m_productLicenseSku, 
				                              cstate.m_licenseID,
				                              cstate.m_actionSource);
		return 0;
	}

	@Override
	int doExitActions(CityIdHandsetState cstate) {
		cstate.m_retryCount = 0;
		cstate.m_wdRetry = 0L;
		return 0;
	}
}
