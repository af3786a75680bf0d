/*
 * Handles inputs once the subscription term has ended. Entry disables the core feature and sets
 * wakeOnCall, and exit clears wakeOnCall again. Most inputs it owns just choose the end-of-term
 * page or an app exit, and processInput always returns 0. Input 17 instead moves to state 7 with
 * action source 5154.
 */
package com.talmelix.cityid.state;

import com.talmelix.cityid.CityIdDefines;
import com.talmelix.cityid.CityIdInput;
import com.talmelix.cityid.CityIdResponse;
import com.talmelix.cityid.activity.CityIdActivity;
import com.talmelix.cityid.activity.D20_Landing;
import com.talmelix.cityid.activity.D21_SubStatusEndOfTerm;

public class ExpiredTermHandState extends CityIdStateHandler implements CityIdDefines
{
	@Override
	int doEntryActions (CityIdHandsetState cstate)
	{
		cstate.m_cityIdCoreEnable = false;
		cstate.m_wakeOnCall = true;
		return 0;
	}
	
	public int processInput (CityIdHandsetState cstate,
							 CityIdInput input,
							 CityIdResponse response)
	{
		switch (input.inputID)
		{
			case 1:
				response.activity = D21_SubStatusEndOfTerm.class;
				break;
			
			case 20:
				response.activity = CityIdActivity.AppExit.class;
				break;
			
			case 22:
				// The landing page opens only when the user launched the app; otherwise the app
				// exits.
				response.activity = cstate.m_userLaunched ? D20_Landing.class : CityIdActivity.AppExit.class;
				break;
			
			case 26:
				response.activity = D21_SubStatusEndOfTerm.class;
				break;
				
			case 17:
				cstate.m_actionSource = 5154;
				cstate.transitionState (7);
				cstate.m_shouldWrite = true;
				response.activity = CityIdActivity.AppExit.class;
				break;
			
			case 40:
				response.activity = CityIdActivity.AppExit.class;
				break;

			default:
				break;
		}
		return 0;
	}

	int doExitActions (CityIdHandsetState cstate)
	{
		cstate.m_wakeOnCall = false;
		return 0;
	}

	/**
	 * Only 13 inputs go to the common handler. Inputs 20, 22 and 40, which the delayed-unsubscribe
	 * handlers pass on, are handled here instead.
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
			case 30:
			case 31:
			case 32:
			case 33:
			case 34:
			case 35:
			case 37:
				ret = true;
				break;
			
			default:
				ret = false;
		}
		return ret;
	}
}
