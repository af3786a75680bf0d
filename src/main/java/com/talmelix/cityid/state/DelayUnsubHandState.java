/*
 * Handles inputs while the handset is in the delayed-unsubscribe state. Entry clears both retry
 * counters and enables the core feature. processInput maps the four inputs it owns to a status
 * screen, a repeat license request, or a move to state 8, and always returns 0. hasCommonHandler
 * names the inputs that go to the shared handler instead.
 */
package com.talmelix.cityid.state;

import com.talmelix.cityid.CityIdApplication;
import com.talmelix.cityid.CityIdDefines;
import com.talmelix.cityid.CityIdInput;
import com.talmelix.cityid.CityIdResponse;
import com.talmelix.cityid.activity.CityIdActivity;
import com.talmelix.cityid.activity.D20_Landing;
import com.talmelix.cityid.activity.D24_SubStatusDelayedUnsub;

import java.util.Calendar;

public class DelayUnsubHandState extends CityIdStateHandler implements CityIdDefines
{
	@Override
	int doEntryActions (CityIdHandsetState cstate)
	{
		cstate.m_retryCount = 0;
		cstate.m_wdRetry = 0;
		cstate.m_cityIdCoreEnable = true;
	
		return 0;
	}
	
	public int processInput (CityIdHandsetState cstate,
								  CityIdInput input,
								  CityIdResponse response)
	{
		switch (input.inputID)
		{
			case 26:
				response.activity = D20_Landing.class;
				break;
			
			case 4:
				// Request the license again and exit
				CityIdApplication.startLicenseRequest (4,
													   cstate.m_productLicenseSku,
													   cstate.m_licenseID,
													   5201);
				cstate.m_pendingAction = 1;
				cstate.m_shouldWrite = true;
				response.activity = CityIdActivity.AppExit.class;
				break;
			
			case 3:
				cstate.transitionState (8);
				cstate.m_shouldWrite = true;
				response.activity = CityIdActivity.AppExit.class;
				break;
			
			case 19:
			{
				// Show the delayed-unsubscribe status page with the days left
				long currentTime = Calendar.getInstance ().getTimeInMillis () / 1000;
				// Both times are in epoch seconds. A partial day counts as a full one: 90000
				// seconds is 1 day with a remainder of 3600, so 2 days.
				long remainingSeconds = cstate.m_wdLicenseExpires - currentTime;
				int days = (int) (remainingSeconds / (60 * 60 * 24));
				if (remainingSeconds % (60 * 60 * 24) > 0)
				{
					days++;
				}
				
				// A past expiry gives a negative remainder, which is not greater than 0: -100
				// seconds yields 0 days, and this check raises that to 1.
				if (days < 1)
				{
					// Show at least one day
					days = 1;
				}
				response.activity = D24_SubStatusDelayedUnsub.class;
				response.days = days;
				response.price = CityIdApplication.getMonthlySubPrice ();
				break;
			}
			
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
	 * Returns true for 21 input IDs. None of them overlap inputs 3, 4, 19 and 26, which
	 * processInput handles itself.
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
