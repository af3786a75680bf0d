/*
 * Robolectric test that plays phone-state broadcasts through the app. The call helper rings a
 * number, checks that the INCOMING_CALL flag goes up and then down, runs the NotifyService started
 * at call end and returns any D19 screen it opens. The test turns on blind-trial mode and launches
 * the app. It checks that five calls open nothing and start a 15-day trial, then that calls after
 * the trial's end show a fixed sequence of reminders and leave the handset in state 8.
 */
package com.talmelix.cityid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;

import com.talmelix.cityid.activity.D19_CityIDFreeTrialExpire;
import com.talmelix.cityid.activity.D20_Landing;
import com.talmelix.cityid.activity.UserLaunch;
import com.talmelix.cityid.core.HandsetState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Phone-state broadcasts count calls; at call end NotifyService opens the reminders. */
@RunWith(RobolectricTestRunner.class)
public class CallsTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        Host.giveSimAndNetwork();
        app = RuntimeEnvironment.getApplication();
    }

    /** A call rings and ends; runs the NotifyService it starts and returns the screen it opens, or null. */
    private Activity call() throws Exception {
        Intent phone = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        phone.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING);
        phone.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "8015550123");
        app.sendBroadcast(phone);
        // Idling the main looper delivers the broadcast before the flag is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(CityIdApplication.getAppBoolean("INCOMING_CALL"));
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(CityIdApplication.getAppBoolean("INCOMING_CALL"));
        // The broadcast at call end must have started the service; its intent is then run in place
        // to find the screen it opens.
        Intent notify = shadowOf(app).getNextStartedService();
        assertEquals(NotifyService.class.getName(), notify.getComponent().getClassName());
        Host.run(notify);
        Intent screen = shadowOf(app).getNextStartedActivity();
        if (screen == null) {
            return null;
        }
        assertEquals(D19_CityIDFreeTrialExpire.class.getName(), screen.getComponent().getClassName());
        // The reminder must be started so that it does not stay in the back stack.
        assertTrue((screen.getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0);
        return Host.start(screen);
    }

    @Test
    public void blindTrialCountsCallsThenRemindsAfterItsEndAndStops() throws Exception {
        CityIdApplication.putGlobalParam("Blind-Trial-Mode", "1");
        assertEquals(D20_Landing.class, Host.settle(Host.start(new Intent(app, UserLaunch.class))).getClass());
        for (int i = 0; i < 5; i++) {
            assertNull(call());
        }
        // The fifth call reaches the threshold: the 15-day trial starts.
        HandsetState hs = CityIdApplication.getHandsetState();
        assertEquals(5, hs.incomingCallCounter);
        // The 60 s added absorbs the seconds between the trial's start and this line, so 15 days
        // minus a few seconds still divides to 15.
        long days = (hs.licenseExpiry - System.currentTimeMillis() / 1000 + 60) / 86400;
        assertEquals(15, days);

        // 1 is a time in 1970, so the trial counts as over; it is saved so that the following
        // calls read it.
        hs.licenseExpiry = 1;   // the trial has ended
        hs.save();
        // R: D19 with "Remind me later", D: D19 without it, -: no screen
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < 11; i++) {
            Activity screen = call();
            shown.append(screen == null ? '-'
                    : screen.findViewById(R.id.btnRemindMeLater).getVisibility() == View.VISIBLE ? 'R' : 'D');
        }
        // Example: calls 1 and 4 show the reminder with Remind me later, calls 7 to 10 show it
        // without, and the other calls show nothing.
        assertEquals("R--R--DDDD-", shown.toString());
        hs = CityIdApplication.getHandsetState();
        assertEquals(8, hs.stateId);
        assertFalse(hs.cityIdEnabled);
    }
}
