/*
 * Holds the handset once the service is shut down. Entry zeroes every watchdog deadline and the
 * call-counter threshold and clears both enable flags. processInput sends most user-facing inputs
 * to D46_SystemShutdown and closes the app for the rest. hasCommonHandler reports only input 6.
 */
package com.talmelix.cityid.state;

import com.talmelix.cityid.CityIdDefines;
import com.talmelix.cityid.CityIdInput;
import com.talmelix.cityid.CityIdResponse;
import com.talmelix.cityid.activity.CityIdActivity;
import com.talmelix.cityid.activity.D46_SystemShutdown;

/* 
 * service shut down.  most events show the system shutdown activity.
 */
public class ServiceShutdownState extends CityIdStateHandler implements CityIdDefines {

	@Override
	public int processInput(CityIdHandsetState cstate, CityIdInput input, CityIdResponse response) {
		// Any other input, including 6, leaves response untouched, and the result is always 0.
		switch (input.inputID) {
		case 13:
		case 14:
		case 15:
		case 16:
		case 19:
		case 23:
		case 26:
		case 29:
		case 36:
		case 37:
		case 38:
		case 39:
			response.activity = D46_SystemShutdown.class;
			break;
		
		// do not re-activate the experience.
		case 17:
		case 20:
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
			case 6:
				retVal = true;
				break;
		}
		return retVal;
	}
	
	@Override
	int doEntryActions(CityIdHandsetState cstate) {
		// Nothing set here re-arms a timer or a wake-up on call. SubHandState's entry, for
		// example, arms m_wdPollState again only because the value is 0 or less.
		cstate.m_wdPollState = 0L;
		cstate.m_wdMessageDelay = 0L;
		cstate.m_wdTrialExpires = 0L;
		cstate.m_wdRetry = 0L;
		cstate.m_wdLicenseExpires = 0L;
		cstate.m_callCounterThreshold = 0;
		cstate.m_wakeOnCall = false;
		cstate.m_cityIdCoreEnable = false;
		return 0;
	}
}
