/*
 * Handles inputs during the free trial. Entry sets the call counter threshold to 5 and zeroes the
 * expiry notification count. Input 0 starts the trial clock, and repeated input 1 counts expiry
 * notifications, showing the expiration page on some of them and ending the trial once ten have
 * been counted. The trial ends by moving to state 8 in blind trial mode, and otherwise to state 7
 * with action source 5150; inputs 15 and 17 can end it early. Exit zeroes the threshold, clears
 * wakeOnCall and pins the counter at its cap.
 */
package com.talmelix.cityid.state;

import com.talmelix.cityid.CityIdApplication;
import com.talmelix.cityid.CityIdDefines;
import com.talmelix.cityid.CityIdInput;
import com.talmelix.cityid.CityIdLookup;
import com.talmelix.cityid.CityIdResponse;
import com.talmelix.cityid.activity.CityIdActivity;
import com.talmelix.cityid.activity.D02_DBReq_FreeTrial;
import com.talmelix.cityid.activity.D19_CityIDFreeTrialExpire;
import com.talmelix.cityid.activity.D20_Landing;
import com.talmelix.cityid.activity.D55_RemoveCityID;
import com.talmelix.cityid.activity.D58_ConfirmStopTrial;
import com.talmelix.cityid.activity.D59_TrialStopped;
import com.talmelix.cityid.activity.D60_SubWithFtStop;

import java.util.Calendar;

public class FreeHandState extends CityIdStateHandler implements CityIdDefines
{
	@Override
	int doEntryActions (CityIdHandsetState cstate)
	{
		cstate.m_callCounterThreshold = 5;
		cstate.m_expireNotifications = 0;
		return 0;
	}
	
	public int processInput (CityIdHandsetState cstate,
							 CityIdInput input,
							 CityIdResponse response)
	{
		switch (input.inputID)
		{
			case 0:
			{
				// Set the trial expiration if it is not set yet
				int days = CityIdApplication.getCityIDTrialLength ();
				long currentTime = Calendar.getInstance ().getTimeInMillis () / 1000;
				cstate.m_callCounterThreshold = 0;
				// The expiry is set only once, in epoch seconds. A 30-day trial adds 30 * 24 *
				// 3600 = 2592000 seconds to now, and a later input 0 keeps the earlier expiry.
				if (cstate.m_wdLicenseExpires <= 0)
				{
					cstate.m_wdLicenseExpires = days * 24 * 3600 + currentTime;
				}
				response.days = days;
				response.price = CityIdApplication.getMonthlySubPrice ();
				response.activity = CityIdActivity.AppExit.class;
				cstate.m_shouldWrite = true;
				break;
			}
			
			case 1:
			{
				boolean blindTrialMode = CityIdApplication.getBlindTrialMode ();

				// The count caps at 10: the input 1 that arrives after the tenth notification ends
				// the trial instead of counting again.
				if (cstate.m_expireNotifications >= 10)
				{
					// Notifications exhausted: end the trial
					if (blindTrialMode)
					{
						cstate.transitionState (8);
					}
					else
					{
						cstate.m_actionSource = 5150;
						cstate.transitionState (7);
					}
					response.activity = CityIdActivity.AppExit.class;
				}
				else
				{
					// After the increment the count n runs from 1 to 10. The page appears when (n
					// - 1) % 3 == 0, that is on notifications 1, 4, 7 and 10. Remind-me-later is
					// offered on 1, 4 and 7 but not on the tenth.
					cstate.m_expireNotifications++;
					
					// Show the expiration page on every third notification
					if ((cstate.m_expireNotifications - 1) % 3 == 0)
					{
						response.activity = D19_CityIDFreeTrialExpire.class;
						response.price = CityIdApplication.getMonthlySubPrice ();
						
						if (cstate.m_expireNotifications <= 9)
						{
							response.remindMeLater = true;
						}
						else
						{
							response.remindMeLater = false;					
						}
					}
					else
					{
						response.activity = CityIdActivity.AppExit.class;
					}
				}
				cstate.m_shouldWrite = true;
				break;
			}
			
			case 3:
				// Restarts the cycle at 1 with no expiry and wakeOnCall set. As a result, input 19
				// then reports 0 days, and the next input 1 (count 2) exits without showing a
				// page.
				cstate.m_expireNotifications = 1;
				cstate.m_wdLicenseExpires = 0;
				cstate.m_callCounterThreshold = 0;
				cstate.m_wakeOnCall = true;
				response.remindMeLater = true;
				response.price = CityIdApplication.getMonthlySubPrice ();
				response.activity = D19_CityIDFreeTrialExpire.class;
				cstate.m_shouldWrite = true;
				break;
				
			case 17:
			{
				boolean blindTrialMode = CityIdApplication.getBlindTrialMode ();

				if (blindTrialMode)
				{
					cstate.transitionState (8);
				}
				else
				{
					cstate.m_actionSource = 5150;
					cstate.transitionState (7);
				}
				cstate.m_shouldWrite = true;

				// The state change happens whatever the source. Only the screen depends on it:
				// D55_RemoveCityID appears when the request came from the expiration page of a
				// user-launched app.
				if (input.sourceActivity instanceof D19_CityIDFreeTrialExpire)
				{
					if (cstate.m_userLaunched)
					{
						response.activity = D55_RemoveCityID.class;
					}
					else
					{
						response.activity = CityIdActivity.AppExit.class;
					}
				}
				else
				{
					response.activity = CityIdActivity.AppExit.class;
				}
				break;
			}
			
			case 15:
				cstate.m_actionSource = 5152;
				cstate.transitionState (7);
				cstate.m_shouldWrite = true;
				
				// D59_TrialStopped is shown when the stop came from the confirm screen; a null
				// source activity exits the app.
				if (input.sourceActivity != null)
				{
					if (input.sourceActivity instanceof D58_ConfirmStopTrial)
					{
						response.activity = D59_TrialStopped.class;					
					}
				}
				else
				{
					response.activity = CityIdActivity.AppExit.class;					
				}
				break;

			case 18:
				response.activity = CityIdActivity.AppExit.class;
				break;
			
			case 19:
			{
				// Days left in the trial, rounded up
				long days = 0;
				// Days come from three cases. A future expiry is rounded up to whole days (90000 s
				// gives 2). A passed expiry gives 0, as does an unset expiry with wakeOnCall on.
				// An unset expiry otherwise gives the full trial length.
				if (cstate.m_wdLicenseExpires > 0)
				{
					long currentTime = Calendar.getInstance ().getTimeInMillis () / 1000;
					long remainingSeconds = cstate.m_wdLicenseExpires - currentTime;
					if (remainingSeconds > 0)
					{
						days = remainingSeconds / (60 * 60 * 24);
						if (remainingSeconds % (60 * 60 * 24) > 0)
						{
							days++;
						}
						if (days < 1)
						{
							days = 1;
						}
					}
				}
				else if (cstate.m_wakeOnCall)
				{
					days = 0;
				}
				else
				{
					days = CityIdApplication.getCityIDTrialLength ();
				}
				response.activity = D60_SubWithFtStop.class;
				response.days = (int) days;
				response.price = CityIdApplication.getMonthlySubPrice ();
				break;
			}
			
			case 20:
				// Once any notification has been counted this input exits. Before that, a user
				// launch shows the expiration page without remind-me-later.
				if (cstate.m_expireNotifications > 0)
				{
					response.activity = CityIdActivity.AppExit.class;
				}
				else if (cstate.m_userLaunched)
				{
					response.activity = D19_CityIDFreeTrialExpire.class;
					response.remindMeLater = false;
					response.price = CityIdApplication.getMonthlySubPrice ();
				}
				else
				{
					response.activity = CityIdActivity.AppExit.class;
				}
				break;
			
			case 26:
			{
				long currentTime = Calendar.getInstance ().getTimeInMillis () / 1000;
				// The trial counts as expired once any notification has been counted or the stored
				// expiry has been reached; an unset expiry of 0 never counts as reached.
				if ((cstate.m_expireNotifications > 0) ||
					((cstate.m_wdLicenseExpires > 0) &&
					 (cstate.m_wdLicenseExpires <= currentTime)))
				{
					// Trial has expired
					response.activity = D19_CityIDFreeTrialExpire.class;
					response.remindMeLater = false;
					response.price = CityIdApplication.getMonthlySubPrice ();
				}
				else
				{
					// Trial is still active: check whether the database is ready
					CityIdLookup dbInfo = new CityIdLookup (cstate.getContext ());
					
					// The result of init alone chooses between the landing page and the database
					// request page; the lookup object is not kept.
					if (dbInfo.init ())
					{
						response.activity = D20_Landing.class;
					}
					else
					{
						// Show DB pkg download progress
						response.activity = D02_DBReq_FreeTrial.class;
					}
				}
				break;
			}

			default:
				break;
		}
		return 0;
	}

	@Override
	int doExitActions (CityIdHandsetState cstate)
	{
		// The 10 stored below equals the cap that input 1 tests, and doEntryActions sets it back
		// to 0 on the next entry.
		cstate.m_callCounterThreshold = 0;
		cstate.m_wakeOnCall = false;
		
		// Marks the expiration notifications as exhausted
		cstate.m_expireNotifications = 10;

		return 0;
	}

	/**
	 * 20 inputs go to the common handler. Unlike in the delayed-unsubscribe handlers, input 20 is
	 * not among them because processInput handles it here.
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
