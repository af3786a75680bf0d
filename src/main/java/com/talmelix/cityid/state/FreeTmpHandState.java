/*
 * Handles the handset while a free-trial license request is outstanding. Entering the state resets
 * the retry counters, marks action 3 as pending and sends the first license request. Each input 2
 * then sends the request again until m_retryCount reaches 31, when it moves to state 8 and shows
 * D14_TimeoutDisable. Leaving the state clears the retry counters again, so the next entry starts
 * a fresh count.
 */
package com.talmelix.cityid.state;

import com.talmelix.cityid.CityIdApplication;
import com.talmelix.cityid.CityIdConfig;
import com.talmelix.cityid.CityIdDefines;
import com.talmelix.cityid.CityIdInput;
import com.talmelix.cityid.CityIdLookup;
import com.talmelix.cityid.CityIdResponse;
import com.talmelix.cityid.activity.CityIdActivity;
import com.talmelix.cityid.activity.D02_DBReq_FreeTrial;
import com.talmelix.cityid.activity.D14_TimeoutDisable;
import com.talmelix.cityid.activity.D20_Landing;
import com.talmelix.cityid.activity.D26_Lic_Waiting;

// while activating license is pending
public class FreeTmpHandState extends CityIdStateHandler implements CityIdDefines, CityIdConfig {
	
	@Override
	public int processInput(CityIdHandsetState cstate, CityIdInput input, CityIdResponse response) {
		// Inputs not listed here leave response untouched, and the method always returns 0.
		switch (input.inputID) {
		case 2:
			cstate.m_wdRetry = 0L;
			// The count starts at 0 on entry and the entry request is not counted. For example, at
			// count 30 one more request is sent and the count becomes 31; the next input 2 then
			// gives up.
			if (cstate.m_retryCount >= 31) {
				// after 31 tries on the license server, give up
				cstate.transitionState(8);
				response.activity = D14_TimeoutDisable.class;
			} else {
				CityIdApplication.startLicenseRequest(3, 
					 	                    		  1, 
					 	                          0,
					 	                          cstate.m_actionSource);
				cstate.m_retryCount ++;
				cstate.m_pendingAction = 3;
				response.activity = CityIdActivity.AppExit.class;
			}
			cstate.m_shouldWrite = true;
			break;
		case 19:
			response.pending = cstate.m_pendingAction;
			response.activity = D26_Lic_Waiting.class;
			break;
		case 26:
		{
			// if there's a db, return the landing activity.
			CityIdLookup cl = new CityIdLookup(cstate.getContext());
			// A new lookup is built for each input 26. init() returning false is the only path to
			// the database request screen.
			if(cl.init()) {
				response.activity = D20_Landing.class;
			} else {
				// show the database request activity.
				response.activity = D02_DBReq_FreeTrial.class;				
			}
			break;
		}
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
		case 20:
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
		case 37:
		case 39:
		case 40:
			retVal = true;
		}
		return retVal;
	}
	
	@Override
	int doEntryActions(CityIdHandsetState cstate) {
		cstate.m_retryCount = 0;
		cstate.m_wdRetry = 0L;
		
		// The call-counter threshold is forced to 5 only while m_trialNotifyMsgAck is 0; otherwise
		// its current value is kept.
		if(cstate.m_trialNotifyMsgAck == 0) {
			cstate.m_callCounterThreshold = 5;
		}
		cstate.m_pendingAction = 3;
		// Unlike the retry in processInput, the entry request also passes m_virginLicense as a
		// fifth argument.
		CityIdApplication.startLicenseRequest(3,
			                                  1, 
			                                  0,
			                                  cstate.m_actionSource,
			                                  cstate.m_virginLicense);
		return 0;
	}

	@Override
	int doExitActions(CityIdHandsetState cstate) {
		cstate.m_retryCount = 0;
		cstate.m_wdRetry = 0L;
		return 0;
	}
}
