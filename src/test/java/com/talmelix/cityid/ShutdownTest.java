/*
 * Feeds a SERVER_SHUTDOWN_HTTP RequestInfo carrying an admin message to HandsetState.processEvent
 * from state 2. It then checks the outcome: the handset is in state 11, lookups are off, and the
 * lookup content provider answers queries with null. It then launches UserLaunch twice, checking
 * that the shutdown screen shows the message and closes on OK the first time and on Back the
 * second.
 */
package com.talmelix.cityid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.talmelix.cityid.activity.D46_SystemShutdown;
import com.talmelix.cityid.activity.UserLaunch;
import com.talmelix.cityid.core.HandsetState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The server's shutdown (event 35) turns lookups off and shows D46 with its message. */
@RunWith(RobolectricTestRunner.class)
public class ShutdownTest {

    @Test
    public void shutdownStoresItsMessageAndShowsItOnLaunch() throws Exception {
        Host.giveSimAndNetwork();
        Application app = RuntimeEnvironment.getApplication();
        HandsetState hs = CityIdApplication.getHandsetState();
        // State 2 gives the shutdown event a known starting state, so that state 11 afterwards can
        // only come from processEvent.
        hs.setState(2);
        RequestInfo shutdown = new RequestInfo();
        shutdown.input = CityIdInput.SERVER_SHUTDOWN_HTTP;
        shutdown.adminMessage = "City ID has ended. Thank you.";
        hs.processEvent(shutdown);

        // The state is fetched again from the application, so the assertions check the object the
        // application now holds rather than only the local reference.
        hs = CityIdApplication.getHandsetState();
        assertEquals(11, hs.stateId);
        assertFalse(hs.cityIdEnabled);
        // Once lookups are off, a lookup query whose selection is a number yields no cursor at
        // all, not an empty one.
        assertNull(app.getContentResolver().query(Uri.parse("content://com.talmelix.cityid/lookup"), null,
                "8012240000", null, null));

        // Host.settle follows the launch to whichever screen it ends on, so the class check
        // catches UserLaunch sending the user anywhere other than D46.
        Activity screen = Host.settle(Host.start(new Intent(app, UserLaunch.class)));
        assertEquals(D46_SystemShutdown.class, screen.getClass());
        assertEquals("City ID has ended. Thank you.", ((TextView) screen.findViewById(R.id.content)).getText().toString());
        assertFalse(screen.isFinishing());
        assertTrue(screen.findViewById(R.id.btnOK).performClick());
        assertTrue(screen.isFinishing());

        // A second launch after OK still has to give a live screen, so OK alone does not clear
        // what the launch shows. Back then closes it.
        screen = Host.settle(Host.start(new Intent(app, UserLaunch.class)));
        assertFalse(screen.isFinishing());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }
}
