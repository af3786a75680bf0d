/*
 * Handles inputs while a license request made on entry is outstanding. doEntryActions resets the
 * retry counters, sets pending action 2 and sends the first request. Each input 2 then either
 * sends another request or, once the retry limit is reached, moves to state 8 and shows the
 * timeout-disable page. Inputs 19 and 26 only choose a screen.
 */
package com.talmelix.cityid.state;

import com.talmelix.cityid.CityIdApplication;
import com.talmelix.cityid.CityIdDefines;
import com.talmelix.cityid.CityIdInput;
import com.talmelix.cityid.CityIdResponse;
import com.talmelix.cityid.activity.D13_TimeoutRestart;
import com.talmelix.cityid.activity.D14_TimeoutDisable;
import com.talmelix.cityid.activity.D20_Landing;
import com.talmelix.cityid.activity.D26_Lic_Waiting;

public class DelayUnsubTmpHandState extends CityIdStateHandler implements CityIdDefines
{
	@Override
	int doEntryActions (CityIdHandsetState cstate)
	{
		cstate.m_retryCount = 0;
		cstate.m_wdRetry = 0;
		cstate.m_cityIdCoreEnable = true;
		cstate.m_pendingAction = 2;

		// Make a license request for the action
		CityIdApplication.startLicenseRequest (5,
											   cstate.m_productLicenseSku,
											   cstate.m_licenseID,
											   cstate.m_actionSource);
	
		return 0;
	}
	
	public int processInput (CityIdHandsetState cstate,
							 CityIdInput input,
							 CityIdResponse response)
	{
		switch (input.inputID)
		{
			case 2:
				cstate.m_wdRetry = 0;
				// retryCount starts at 0 on entry and grows by one per resend, so 31 resends
				// follow the initial request (32 requests in all) before this branch gives up.
				if (cstate.m_retryCount >= 31)
				{
					// Retries exhausted
					cstate.transitionState (8);
					response.activity = D14_TimeoutDisable.class;
				}
				else
				{
					// Send another license request
					CityIdApplication.startLicenseRequest (5,
														   cstate.m_productLicenseSku,
														   cstate.m_licenseID,
														   cstate.m_actionSource);
					cstate.m_retryCount++;
					// Restores pending action 2 on every resend; input 19 passes this value to the
					// waiting screen.
					cstate.m_pendingAction = 2;
					response.activity = D13_TimeoutRestart.class;
				}
				cstate.m_shouldWrite = true;
				break;
			
			case 19:
				response.pending = cstate.m_pendingAction;
				response.activity = D26_Lic_Waiting.class;
				break;
			
			case 26:
				response.activity = D20_Landing.class;
				break;

			default:
				break;
		}
		return 0;
	}

	int doExitActions (CityIdHandsetState cstate)
	{
		return 0;
	}

	/**
	 * The same 21 common inputs as the delayed-unsubscribe handler; inputs 2, 19 and 26 stay with
	 * processInput.
	 */
	boolean hasCommonHandler (int inputID)
	{
		boolean ret;
		
		switch (inputID)
		{
			case 5:
			case 7:
			case 8:
			case 9:
			case 10:
			case 13:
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
				ret = true;
				break;
			
			default:
				ret = false;
		}
		return ret;
	}
}
