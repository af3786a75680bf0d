/*
 * Handles the handset while a removal license request (action 2) is outstanding. Entry resets the
 * retry counters, disables the core and sends the first request. Each input 2 sends it again,
 * replacing an unset source with 5157, until 31 retries have been counted, then moves to state 8.
 * The remaining inputs mirror UnsubHandState, and exit clears the retry counters.
 */
package com.talmelix.cityid.state;

import com.talmelix.cityid.CityIdApplication;
import com.talmelix.cityid.CityIdDefines;
import com.talmelix.cityid.CityIdInput;
import com.talmelix.cityid.CityIdResponse;
import com.talmelix.cityid.activity.CityIdActivity;
import com.talmelix.cityid.activity.D19_CityIDFreeTrialExpire;
import com.talmelix.cityid.activity.D54_ConfirmRemoval;
import com.talmelix.cityid.activity.D55_RemoveCityID;
import com.talmelix.cityid.activity.D61_RemovingCityID;

// removal request.
public class UnsubTmpHandState extends CityIdStateHandler implements CityIdDefines {

	@Override
	public int processInput(CityIdHandsetState cstate, CityIdInput input, CityIdResponse response) {
		switch (input.inputID) {
		case 2:
			cstate.m_wdRetry = 0L;
			if(cstate.m_actionSource == 0)
				cstate.m_actionSource = 5157;
			// Giving up shows no timeout screen here; both branches go on to close the app. For
			// example, at count 31 no request is sent and m_pendingAction keeps its value.
			if (cstate.m_retryCount >= 31) {
				// after 31 tries on the license server, give up
				cstate.transitionState(8);
			} else {
				CityIdApplication.startLicenseRequest(2, 
						                              cstate.m_productLicenseSku, 
						                              cstate.m_licenseID,
						                              cstate.m_actionSource);
				cstate.m_retryCount ++;
				cstate.m_pendingAction = 2;
			}
			response.activity = CityIdActivity.AppExit.class;
			cstate.m_shouldWrite = true;
			break;
			
		case 17:
			// A null or non-matching source closes the app; only the trial-expired screen leads to
			// D55_RemoveCityID.
			if(input.sourceActivity instanceof D19_CityIDFreeTrialExpire)
			{
				response.activity = D55_RemoveCityID.class;
			} else {
				response.activity = CityIdActivity.AppExit.class;
			}
			break;

		case 20:
			response.activity = D19_CityIDFreeTrialExpire.class;
			response.remindMeLater = false;
			response.price = CityIdApplication.getMonthlySubPrice();
			break;

		case 26:
			response.activity = D19_CityIDFreeTrialExpire.class;
			response.remindMeLater = false;
			response.price = CityIdApplication.getMonthlySubPrice();
			break;
			
		case 15:
			// Any other source leaves response.activity unset.
			if(input.sourceActivity instanceof D54_ConfirmRemoval)
				response.activity = D61_RemovingCityID.class;
			break;
		
		case 22:
		case 40:
			response.activity = CityIdActivity.AppExit.class;
			break;
		}
		
		return 0;
	}
	
	
	@Override
	boolean hasCommonHandler(int input) {
		boolean retVal=false;
		// Compared with UnsubHandState, inputs 6 and 36 are not listed here.
		switch (input) {
		case 5:
		case 7:
		case 8:
		case 9:
		case 10:
		case 13:
		case 30:
		case 31:
		case 32:
		case 33:
		case 34:
		case 35:
		case 37:
			retVal = true;
		}
		return retVal;
	}
	
	@Override
	int doEntryActions(CityIdHandsetState cstate) {
		cstate.m_retryCount = 0;
		cstate.m_wdRetry = 0L;
		cstate.m_cityIdCoreEnable = false;
		
		cstate.m_pendingAction = 2;
		CityIdApplication.startLicenseRequest(2, 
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
