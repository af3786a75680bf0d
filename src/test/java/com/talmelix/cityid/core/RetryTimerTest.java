/*
 * Checks how HandsetState handles the server's subscription answer and the retry event in the
 * pending-unsubscribe states 7 and 9. A subscription answer in state 7 must move to state 4 with
 * the poll time parsed from the answer. The retry event must clear retryDeadline, leave pollTime
 * alone, and resend a licence request whose operation depends on the state.
 */
package com.talmelix.cityid.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.talmelix.cityid.CityIdApplication;
import com.talmelix.cityid.CityIdInput;
import com.talmelix.cityid.Host;
import com.talmelix.cityid.LicenseRequestParams;
import com.talmelix.cityid.LicenseStore;
import com.talmelix.cityid.RequestInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RetryTimerTest {

    private HandsetState hs;

    @Before
    public void setUp() throws Exception {
        Host.giveSimAndNetwork();
        hs = CityIdApplication.getHandsetState();
    }

    @Test
    public void serverAnswerInPendingUnsubscribeKeepsItsPollTime() {
        hs.setState(7);
        RequestInfo answer = new RequestInfo();
        answer.input = CityIdInput.SERVER_SUB_HTTP;
        // The source and licence id mark this as a server answer for licence 1, which moves state
        // 7 to subscribed.
        answer.source = 2;
        answer.licenseId = 1;
        answer.nextPollDate = "Tue, 29 Dec 2026 18:00:00 GMT";
        hs.processEvent(answer);
        assertEquals(4, hs.stateId);
        // pollTime must equal the answer's nextPollDate as LicenseStore parses it, not a value
        // computed by the handset.
        assertEquals(LicenseStore.parseHttpDate(answer.nextPollDate), hs.pollTime);
    }

    /** Posts the retry event 2 in a state and returns the operation it resends */
    private int retryIn(int state) {
        hs.setState(state);
        // The deadline and the poll time get different non-zero values, so the asserts can tell
        // which one the retry cleared.
        hs.retryDeadline = 1000L;
        hs.pollTime = 2000L;
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        // The asserts come straight after postEvent without idling the looper, so the event has to
        // be handled inside the call.
        hs.postEvent(CityIdInput.CORE_WD_RETRY, 0);
        assertEquals(0L, hs.retryDeadline);
        assertEquals(2000L, hs.pollTime);
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull(request);
        // The resent operation travels in the service intent's LicenseRequestParams extra "1".
        return ((LicenseRequestParams) request.getParcelableExtra("1")).operation;
    }

    @Test
    public void retryInPendingUnsubscribeStatesClearsTheRetryTimer() {
        // State 7 resends operation 2 and state 9 resends operation 5, and each time the retry
        // deadline is cleared.
        assertEquals(2, retryIn(7));
        assertEquals(5, retryIn(9));
    }
}
