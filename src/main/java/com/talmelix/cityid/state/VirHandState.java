/*
 * Chooses the first working state for a fresh handset. On inputs 0 and 26 it reads blind trial
 * mode from CityIdApplication: when the mode is on it moves to state 2, and when it is off it
 * records action source 5000 and moves to state 1. For input 26 it then passes the same input
 * through cstate again, so the new state builds the response.
 */
package com.talmelix.cityid.state;

import com.talmelix.cityid.CityIdApplication;
import com.talmelix.cityid.CityIdDefines;
import com.talmelix.cityid.CityIdInput;
import com.talmelix.cityid.CityIdResponse;
import com.talmelix.cityid.activity.CityIdActivity;

import java.util.Calendar;

// virgin state.
public class VirHandState extends CityIdStateHandler implements CityIdDefines {
	
	@Override
	public int processInput(CityIdHandsetState cstate, CityIdInput input, CityIdResponse response) {
		int rval = 0;
		
		switch (input.inputID) {
		
		case 0:
		{
			// blind trial mode decides the next state.
			boolean blind = CityIdApplication.getBlindTrialMode();
			int days = CityIdApplication.getCityIDTrialLength();
			
			if(cstate.m_incomingCallCounter >= 5){
			}
			
			if(blind) {
				boolean shouldreset = false;
				// Only a threshold of exactly 5, such as the value FreeTmpHandState's entry sets,
				// arms the expiry. For example, a 14-day trial adds 14 × 86,400 = 1,209,600
				// seconds to now.
				if( cstate.m_callCounterThreshold == 5)
				{
					// trial expires after the configured number of days
					long tmp = Calendar.getInstance().getTimeInMillis();
					tmp /= 1000L;
					cstate.m_wdLicenseExpires = tmp + (days * 24 * 3600);
					shouldreset = true;
				}
				cstate.transitionState(2);
				// The threshold is cleared only after transitionState(2) returns, and only when
				// the expiry was armed here.
				if(shouldreset) {
					cstate.m_callCounterThreshold = 0;
				}
			} else {
				cstate.m_actionSource = 5000;
				cstate.transitionState(1);
			}
			response.activity = CityIdActivity.AppExit.class;
			cstate.m_shouldWrite = true;
			break;
		}

		case 26:
		{
			// move to the trial state, then let it handle the input.
			boolean blind = CityIdApplication.getBlindTrialMode();
			if(blind) {
				cstate.transitionState(2);
			} else {
				cstate.m_actionSource = 5000;
				cstate.transitionState(1);
			}
			// This method returns the result of the second dispatch, while every other input
			// returns 0.
			rval = cstate.processInput(input, response);
			cstate.m_shouldWrite = true;
			break;
		}
			
		default:
			break;
		}
		return rval;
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
		case 30:
		case 31:
		case 32:
		case 33:
		case 34:
		case 35:
		case 40:
			retVal = true;
		}
		return retVal;
	}

}
