/*
 * Handles the unsubscribed handset. Entry disables the core and clears the license-expiry and poll
 * deadlines. processInput steers the user toward the trial-expired screen with the monthly price,
 * or toward removal. Every branch only sets response fields, and none changes state.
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

// unsubscribed state.
public class UnsubHandState extends CityIdStateHandler implements CityIdDefines {

	@Override
	public int processInput(CityIdHandsetState cstate, CityIdInput input, CityIdResponse response) {
		switch (input.inputID) {
		
		case 17:
			// instanceof is false for a null source, so a missing source also closes the app; only
			// D19_CityIDFreeTrialExpire leads on to D55_RemoveCityID.
			if(input.sourceActivity instanceof D19_CityIDFreeTrialExpire)
			{
				response.activity = D55_RemoveCityID.class;
			} else {
				response.activity = CityIdActivity.AppExit.class;
			}

			break;

		// Inputs 20 and 26 give the same response: no remind-me-later option, and a price read
		// from CityIdApplication on each call.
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
			// Any other source, null included, leaves response.activity unset.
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
		switch (input) {
		case 5:
		case 6:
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
		case 36:
		case 37:
			retVal = true;
		}
		return retVal;
	}
	
	@Override
	int doEntryActions(CityIdHandsetState cstate) {
		cstate.m_cityIdCoreEnable = false;
		cstate.m_wdLicenseExpires = 0L;
		cstate.m_wdPollState = 0L;
		return 0;
	}

	@Override
	int doExitActions(CityIdHandsetState cstate) {
		return 0;
	}
}
