/*
 * Handles events for stateId 0, the state HandsetState starts in after reset. An incoming-call
 * event or APP_START moves the handset to the free state (2) in blind trial mode, or otherwise to
 * the temporary free state (1) with message 5000. The events listed in isWaiting are handled by
 * HandsetState.handleEvent itself, and any other event reaches handleEvent here.
 */
package com.talmelix.cityid.core;

import com.talmelix.cityid.CityIdApplication;
import com.talmelix.cityid.CityIdBase;
import com.talmelix.cityid.CityIdInput;
import com.talmelix.cityid.CityIdResponse;
import com.talmelix.cityid.RequestInfo;
import com.talmelix.cityid.activity.MainScreen;

import java.util.Calendar;

public final class VirginHandState
    extends StateHandler
    implements CityIdBase
{
    @Override
    public final int handleEvent (HandsetState handset, RequestInfo info, CityIdResponse response) {
        int rc = 0;

        switch(info.input) {
        case CityIdInput.CORE_NOTIFY_CALLS:
        case CityIdInput.CORE_CALL_WAKEUP:
            /*
             * In blind trial mode the free trial starts right away,
             * otherwise the handset goes to the temporary free state.
             */
        {
        	boolean trialMode = CityIdApplication.isBlindTrialMode();
        	int trialLength = CityIdApplication.getTrialLength();

        	if (trialMode == true) {
        		boolean set_expire = false;
        		// A threshold of 5 only comes from reset in blind trial mode. For example, a trial
        		// length of 14 adds 14 * 86400 = 1,209,600 seconds to the current time.
        		if (handset.callCounterThreshold == 5) {
        			set_expire = true;
        			handset.licenseExpiry = Calendar.getInstance().getTimeInMillis() / 1000;
        			handset.licenseExpiry += (trialLength * 24 * 60 * 60);
        		}
        		handset.setState(2);
        		// The threshold is cleared only after setState, so the new state's onEnter still
        		// sees 5.
        		if (set_expire)
        			handset.callCounterThreshold = 0; 
        	} else {
        		handset.pendingMessageId = 5000;
        		handset.setState(1);
        	}
        	response.activityClass = MainScreen.class;
        	handset.dirty = true;
        }
        break;

        case CityIdInput.APP_START:
            if (CityIdApplication.isBlindTrialMode() == true) {
            	handset.setState (2);
            }
            else {
            	handset.pendingMessageId = 5000;
                handset.setState(1);
            }

            /* let the new state handle the same event */
            rc = handset.handleEvent (info, response);

            // The nested handleEvent may already have saved and cleared dirty. Setting it again
            // makes the outer HandsetState.handleEvent save once more when rc is 0.
            handset.dirty = true;
            break;

        default:
            break;
        }
        return rc;
    }

    @Override
    final boolean isWaiting (int event) {
        // An event that returns false here falls to handleEvent in this class, where any event
        // other than the call events and APP_START does nothing and returns 0.
        switch (event) {
        case CityIdInput.ADMIN_FREE_SMS:
        case CityIdInput.ADMIN_SUB_SMS:
        case CityIdInput.ADMIN_UNSUB_SMS:
        case CityIdInput.ADMIN_UNSUBDELAY_SMS:
        case CityIdInput.ADMIN_VALIDATE_SMS:
        case CityIdInput.DOWNLOAD_DB:
        case CityIdInput.SERVER_FREE_HTTP:
        case CityIdInput.SERVER_SUB_HTTP:
        case CityIdInput.SERVER_SUBTERM_HTTP:
        case CityIdInput.SERVER_UNSUB_HTTP:
        case CityIdInput.SERVER_DELAYUNSUB_HTTP:
        case CityIdInput.SERVER_SHUTDOWN_HTTP:
        case CityIdInput.USER_CANCEL_DB:
        case CityIdInput.USER_BACK:
            return true;
        default:
            return false;
        }
    }
}
