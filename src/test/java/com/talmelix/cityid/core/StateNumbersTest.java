/*
 * Checks under Robolectric how HandsetState maps numeric states to licence work: entering each
 * pending state starts a service whose LicenseRequestParams carries a set operation, and
 * subscribed states 4 and 5 differ in allowUnsubscribe on a USER_STATUS event. Both tests call
 * Host.giveSimAndNetwork before taking the application's HandsetState.
 */
package com.talmelix.cityid.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.talmelix.cityid.CityIdApplication;
import com.talmelix.cityid.CityIdInput;
import com.talmelix.cityid.CityIdResponse;
import com.talmelix.cityid.Host;
import com.talmelix.cityid.LicenseRequestParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StateNumbersTest {

    /** The licence operation that entering a state requests */
    private static int operationOnEntering(HandsetState hs, int state) {
        // Clearing first means the next started service is the one this setState starts; if it
        // starts none, request is null and the test fails with an exception.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        hs.setState(state);
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        return ((LicenseRequestParams) request.getParcelableExtra("1")).operation;
    }

    @Test
    public void eachPendingStateRequestsItsOperation() throws Exception {
        Host.giveSimAndNetwork();
        HandsetState hs = CityIdApplication.getHandsetState();
        assertEquals(3, operationOnEntering(hs, 1)); // free trial
        assertEquals(1, operationOnEntering(hs, 3)); // subscribe
        assertEquals(2, operationOnEntering(hs, 7)); // unsubscribe
        assertEquals(5, operationOnEntering(hs, 9)); // delayed unsubscribe
    }

    @Test
    public void subscribedStatesDifferInAllowingUnsubscribe() throws Exception {
        Host.giveSimAndNetwork();
        HandsetState hs = CityIdApplication.getHandsetState();
        hs.setState(4);
        // postEvent returns its response directly, so the status reflects the state set on the
        // line before.
        CityIdResponse status = hs.postEvent(CityIdInput.USER_STATUS, 0);
        assertEquals(true, status.allowUnsubscribe);
        hs.setState(5);
        status = hs.postEvent(CityIdInput.USER_STATUS, 0);
        assertEquals(false, status.allowUnsubscribe);
    }
}
