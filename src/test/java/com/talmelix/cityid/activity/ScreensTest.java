/*
 * Opens each screen class from an Intent, under a handset state set directly by the state helper.
 * Each test clicks a button and checks which screen class the click started, or that the screen
 * only closed. The helpers share the last field and the application's recorded activity and
 * service starts. Each one clears those records before acting, so an assertion only sees what the
 * current screen did. Some tests also check texts formatted from the response extra "1", handset
 * fields after a move, and timing-dependent work such as downloads and the removal's progress.
 */
package com.talmelix.cityid.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talmelix.cityid.CityIdApplication;
import com.talmelix.cityid.CityIdResponse;
import com.talmelix.cityid.Host;
import com.talmelix.cityid.R;
import com.talmelix.cityid.core.HandsetState;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Every screen in activity/ (D02 and D03 aside) opens from an Intent, with a CityIdResponse extra
 * "1" where it reads one, and its buttons go where its code says.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * The application under test, set before each test and used to read the started activities and
     * services recorded by Robolectric.
     */
    private Application app;

    /** The intent of the screen the last click started, null when the screen only finished. */
    private Intent last;

    @Before
    public void setUp() throws Exception {
        // Every test runs on a handset with a SIM and a network, because several screens take
        // other paths without them.
        Host.giveSimAndNetwork();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void databaseScreens() throws Exception {
        state(2);
        // Each row holds a screen, a button on it and the screen that button must start. All rows
        // open without a response extra.
        Object[][] moves = {
            {D04_DBErrorUpdate.class, R.id.btnRetryNow, D35_DBDownload.class},
            {D04_DBErrorUpdate.class, R.id.btnLater, D20_Landing.class},          // event 21
            {D05_DBErrorSave.class, R.id.btnOK, D20_Landing.class},               // event 21
            {D29_DBAskRedownload.class, R.id.btnDownload, D35_DBDownload.class},
            {D29_DBAskRedownload.class, R.id.btnCancel, D20_Landing.class},
            {D65_DBUpdateAvailable.class, R.id.btnDownload, D35_DBDownload.class},
            {D65_DBUpdateAvailable.class, R.id.btnCancel, D20_Landing.class},
            {D66_DBErrorCheckUpdate.class, R.id.btnTryagain, D36_DBCheckUpdates.class},
            {D66_DBErrorCheckUpdate.class, R.id.btnCancel, D20_Landing.class},
            {D67_DBConfirmCheckUpdates.class, R.id.btnConfirm, D36_DBCheckUpdates.class},
            {D67_DBConfirmCheckUpdates.class, R.id.btnCancel, D20_Landing.class},
        };
        for (Object[] move : moves) {
            // The failure message names the screen class and button id, so a failing row can be
            // found in the table.
            assertEquals(move[0] + " " + move[1], move[2], go((Class<?>) move[0], null, (Integer) move[1]));
        }
        // The zero-rated note: Zero-Rated-Data is "1" here, so the charges line is hidden.
        assertEquals(View.INVISIBLE, open(D29_DBAskRedownload.class, null).findViewById(R.id.charges).getVisibility());
    }

    @Test
    public void downloadScreensCancelOrFail() throws Exception {
        state(2);
        // A server that takes the connection and never answers keeps the download running.
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            // An accept that waits longer than 5 s throws, so the test fails instead of hanging if
            // no request arrives.
            silent.setSoTimeout(5000);
            // DB_URL points both the download and the update check at the silent server.
            CityIdApplication.setAppString("DB_URL", "http://127.0.0.1:" + silent.getLocalPort() + "/cityid.cdl");

            Activity download = open(D35_DBDownload.class, null);
            ProgressBar progress = download.findViewById(R.id.progress);
            // A maximum of 100 makes the progress value a percentage.
            assertEquals(100, progress.getMax());
            try (Socket request = silent.accept()) {      // the download is under way
                idle();
                // Some progress must be posted once the connection is accepted, although the
                // server sends no bytes.
                assertTrue("progress " + progress.getProgress(), progress.getProgress() > 0);
                assertEquals(D20_Landing.class, click(download, R.id.btnCancel));   // event 36
            }

            // The update check connects to the same URL, so it needs its own accept before Cancel
            // is clicked.
            Activity check = open(D36_DBCheckUpdates.class, null);
            try (Socket request = silent.accept()) {
                assertEquals(D20_Landing.class, click(check, R.id.btnCancel));      // event 36
            }
        }
        // Nothing listens on that port now: a failed GET leads to D04, a failed HEAD to D66.
        assertEquals(D04_DBErrorUpdate.class, awaitNext(open(D35_DBDownload.class, null)).getClass());
        assertEquals(D66_DBErrorCheckUpdate.class, awaitNext(open(D36_DBCheckUpdates.class, null)).getClass());
    }

    @Test
    public void smsAndNoticeScreens() throws Exception {
        state(2);
        CityIdResponse r = new CityIdResponse();
        // The 15 days are formatted into dlg06_content. The screen drops the asterisks from that
        // string, which is why the expected text removes them too.
        r.days = 15;
        Activity a = open(D06_SMSFreeTrial.class, r);
        assertEquals(a.getString(R.string.dlg06_content, 15).replace("*", ""), text(a, R.id.text));
        assertNull(click(a, R.id.btnOK));

        a = open(D07_SMSSubscribe.class, null);
        assertEquals(a.getString(R.string.dlg07_content).replace("*", ""), text(a, R.id.text));
        assertNull(click(a, R.id.btnOK));

        // On these four screens OK only closes the screen.
        for (Class<?> screen : new Class<?>[] {D08_SMSDelayedUnsub.class, D09_SMSUnsubscribe.class,
                D13_TimeoutRestart.class, D14_TimeoutDisable.class}) {
            assertNull(screen.getSimpleName(), go(screen, null, R.id.btnOK));
        }

        r = new CityIdResponse();
        // A trailing asterisk in the marketing message does not show on screen.
        r.message = "Call 411 for less*";
        a = open(D41_SMSMarketing.class, r);
        assertEquals("Call 411 for less", text(a, R.id.text));
        assertNull(click(a, R.id.btnOK));

        assertEquals(D20_Landing.class, go(D44_WorldPhoneError.class, null, R.id.btnOK));   // event 22

        // With no SHUTDOWN_MESSAGE stored the screen shows dlg46_content; once one is stored, that
        // message replaces it.
        a = open(D46_SystemShutdown.class, null);
        assertEquals(a.getString(R.string.dlg46_content), text(a, R.id.content));
        CityIdApplication.setAppString("SHUTDOWN_MESSAGE", "City ID has ended.");
        a = open(D46_SystemShutdown.class, null);
        assertEquals("City ID has ended.", text(a, R.id.content));
        assertNull(click(a, R.id.btnOK));

        assertEquals(D36_DBCheckUpdates.class, go(D48_ConfirmNetworkAction.class, null, R.id.btnYes));
        assertEquals(D20_Landing.class, go(D48_ConfirmNetworkAction.class, null, R.id.btnNo));
    }

    @Test
    public void freeTrialOfferScreens() throws Exception {
        state(2);
        // Prices are in cents: 499 shows as "$4.99" and 199 as "$1.99".
        Activity a = open(D15_CityIDFreeTrialNotify.class, offer(10, 499));
        assertEquals(a.getString(R.string.dlg15_content, 10, "$4.99"), text(a, R.id.text));
        assertEquals(D30_PurchaseOptions.class, click(a, R.id.btnSubscribe));            // event 37
        assertNull(go(D15_CityIDFreeTrialNotify.class, offer(10, 499), R.id.btnContinueTrial));

        CityIdResponse r = offer(0, 199);
        // The Remind-me-later button shows only when the response asks for it. Without the flag it
        // is not VISIBLE, whether gone or invisible.
        r.remindMeLater = true;
        a = open(D19_CityIDFreeTrialExpire.class, r);
        assertEquals(a.getString(R.string.dlg19_content, "$1.99"), text(a, R.id.text));
        assertEquals(View.VISIBLE, a.findViewById(R.id.btnRemindMeLater).getVisibility());
        assertEquals(D30_PurchaseOptions.class, click(a, R.id.btnYes));                   // event 37
        assertEquals(D55_RemoveCityID.class, go(D19_CityIDFreeTrialExpire.class, r, R.id.btnNo));
        assertNull(go(D19_CityIDFreeTrialExpire.class, r, R.id.btnRemindMeLater));        // event 18
        a = open(D19_CityIDFreeTrialExpire.class, offer(0, 199));
        assertNotEquals(View.VISIBLE, a.findViewById(R.id.btnRemindMeLater).getVisibility());

        a = open(D23_Sub_FT.class, offer(1, 299));
        // One day takes the singular R.string.day, while five days further down take
        // R.string.days.
        assertEquals(a.getString(R.string.dlg23_content_1, 1, a.getString(R.string.day), "$2.99"), text(a, R.id.text));
        assertEquals(D30_PurchaseOptions.class, click(a, R.id.btnSubscribe));
        assertEquals(D20_Landing.class, go(D23_Sub_FT.class, offer(1, 299), R.id.btnContinueTrial));

        a = open(D53_CityIDFreeTrialNotify_ATT.class, offer(7, 199));
        assertEquals(a.getString(R.string.dlg53_content, 7, "$1.99"), text(a, R.id.text));
        assertNull(click(a, R.id.btnOK));

        a = open(D60_SubWithFtStop.class, offer(5, 199));
        assertEquals(a.getString(R.string.dlg60_content, 5, a.getString(R.string.days), "$1.99"), text(a, R.id.text));
        assertEquals(D58_ConfirmStopTrial.class, click(a, R.id.btnStopFreeTrial));
        // The days go on to D58 in the started intent's extra "1".
        assertEquals(5, ((CityIdResponse) last.getParcelableExtra("1")).days);
        assertEquals(D30_PurchaseOptions.class, go(D60_SubWithFtStop.class, offer(5, 199), R.id.btnSubscribeNow));
        assertEquals(D20_Landing.class, go(D60_SubWithFtStop.class, offer(5, 199), R.id.btnBack));

        a = open(D58_ConfirmStopTrial.class, offer(5, 0));
        assertEquals(a.getString(R.string.dlg58_content, 5, a.getString(R.string.days)).replace("*", ""),
                text(a, R.id.text));
        assertEquals(D20_Landing.class, click(a, R.id.btnBack));                          // event 40
        assertEquals(D59_TrialStopped.class, go(D58_ConfirmStopTrial.class, offer(5, 0), R.id.btnConfirm));
        // Confirming the stop leaves the handset in state 7.
        assertEquals(7, CityIdApplication.getHandsetState().stateId);                     // trial stopped

        assertEquals(D55_RemoveCityID.class, go(D59_TrialStopped.class, null, R.id.btnOk));
    }

    @Test
    public void purchaseAndSubscriptionScreens() throws Exception {
        state(2);
        // The bundled database's title supplies the offers "1,1-1,1,199,1", "2,1-1,1,499,3" and
        // "3,1-1,2,999,10000".
        Activity a = open(D30_PurchaseOptions.class, null);
        // Each option's price comes from its offer, for example 499 from the second offer showing
        // as "$4.99".
        assertEquals(a.getString(R.string.dlg30_option1, "$1.99"), text(a, R.id.btnOption1));
        assertEquals(a.getString(R.string.dlg30_option2, "$4.99", "3", "months"), text(a, R.id.btnOption2));
        assertEquals(a.getString(R.string.dlg30_option3, "$9.99"), text(a, R.id.btnOption3));
        assertEquals(D32_PurchaseThankYou.class, click(a, R.id.btnOption3));              // event 13
        // Choosing the third option records licence 3.
        assertEquals(3, CityIdApplication.getHandsetState().licenseId);
        // The purchase moved the state, so it is set to 2 again before the next move.
        state(2);
        // Cancel is event 20: a user-launched free trial shows the expiry offer.
        assertEquals(D19_CityIDFreeTrialExpire.class, go(D30_PurchaseOptions.class, null, R.id.btnCancel));

        a = open(D31_PurchaseConfirm.class, null);
        assertEquals(a.getString(R.string.dlg31_content, "$1.99").replace("*", ""), text(a, R.id.text));
        assertEquals(D32_PurchaseThankYou.class, click(a, R.id.btnYes));                  // event 13
        assertEquals(3, CityIdApplication.getHandsetState().stateId);
        state(2);
        assertEquals(D20_Landing.class, go(D31_PurchaseConfirm.class, null, R.id.btnNo));  // event 40

        a = open(D32_PurchaseThankYou.class, null);
        // The text1 line stays invisible.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.text1).getVisibility());        // not "att"
        assertEquals(D20_Landing.class, click(a, R.id.btnOK));                            // event 22

        state(6);   // end of term
        assertEquals(D30_PurchaseOptions.class, go(D21_SubStatusEndOfTerm.class, null, R.id.btnRenew));
        assertNull(go(D21_SubStatusEndOfTerm.class, null, R.id.btnNo));                   // event 17
        // Declining renewal at end of term leaves state 7.
        assertEquals(7, CityIdApplication.getHandsetState().stateId);

        state(10);  // delayed unsubscribe
        a = open(D24_SubStatusDelayedUnsub.class, offer(3, 199));
        assertEquals(a.getString(R.string.dlg24_content, 3, a.getString(R.string.days)), text(a, R.id.text));
        assertEquals(D30_PurchaseOptions.class, click(a, R.id.btnRenew));
        assertEquals(D20_Landing.class, go(D24_SubStatusDelayedUnsub.class, offer(3, 199), R.id.btnNo));

        state(4);   // subscribed
        CityIdResponse r = new CityIdResponse();
        r.allowUnsubscribe = true;
        a = open(D25_SubStatusSubscribed.class, r);
        // With allowUnsubscribe set, OK1 and Unsubscribe show and OK2 is gone. An empty response
        // gives the opposite layout, with OK2 as the way out.
        assertEquals(View.VISIBLE, a.findViewById(R.id.btnOK1).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.btnOK2).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.btnUnsubscribe).getVisibility());
        assertEquals(D33_UnsubscribeConfirm.class, click(a, R.id.btnUnsubscribe));        // event 38
        assertEquals(D20_Landing.class, go(D25_SubStatusSubscribed.class, r, R.id.btnOK1));
        a = open(D25_SubStatusSubscribed.class, new CityIdResponse());
        assertNotEquals(View.VISIBLE, a.findViewById(R.id.btnOK1).getVisibility());
        assertNotEquals(View.VISIBLE, a.findViewById(R.id.btnUnsubscribe).getVisibility());
        assertEquals(D20_Landing.class, click(a, R.id.btnOK2));

        assertEquals(D55_RemoveCityID.class, go(D33_UnsubscribeConfirm.class, null, R.id.btnYes));  // event 15
        // Yes on D33 changed the state, so the handset goes back to subscribed before No is tried.
        state(4);
        assertEquals(D20_Landing.class, go(D33_UnsubscribeConfirm.class, null, R.id.btnNo));
        assertEquals(D55_RemoveCityID.class, go(D39_UnsubscribeOptions.class, null, R.id.btnOption1)); // 15
        state(4);
        assertEquals(D20_Landing.class, go(D39_UnsubscribeOptions.class, null, R.id.btnOption2));     // 16
        // Option 2 leaves the handset in state 9, and the next Cancel click runs from there.
        assertEquals(9, CityIdApplication.getHandsetState().stateId);
        assertEquals(D20_Landing.class, go(D39_UnsubscribeOptions.class, null, R.id.btnCancel));

        r = new CityIdResponse();
        // A pending value of 1 selects the PendingSubscribe wording.
        r.pending = 1;
        a = open(D26_Lic_Waiting.class, r);
        assertEquals(a.getString(R.string.dlg26_content, a.getString(R.string.PendingSubscribe)), text(a, R.id.text));
        assertEquals(D20_Landing.class, click(a, R.id.btnOK));
    }

    @Test
    public void removalScreens() throws Exception {
        state(2);
        assertEquals(D54_ConfirmRemoval.class, go(D55_RemoveCityID.class, null, R.id.btnRemove));
        assertEquals(D19_CityIDFreeTrialExpire.class, go(D55_RemoveCityID.class, null, R.id.btnExit));
        // Exit on D55 passes D19 a response built without remindMeLater and priced from the
        // monthly offer.
        CityIdResponse toExpire = last.getParcelableExtra("1");
        assertFalse(toExpire.remindMeLater);
        assertEquals(199, toExpire.price);   // the monthly offer's price

        assertEquals(D55_RemoveCityID.class, go(D54_ConfirmRemoval.class, null, R.id.btnBack));
        assertEquals(D61_RemovingCityID.class, go(D54_ConfirmRemoval.class, null, R.id.btnConfirm)); // 15
        assertEquals(5159, CityIdApplication.getHandsetState().pendingMessageId);

        // The started services are cleared so that nextService sees only the requests D61 sends.
        shadowOf(app).clearStartedServices();
        // setup() takes the activity through create, start and resume.
        ActivityController<D61_RemovingCityID> turned = Robolectric.buildActivity(D61_RemovingCityID.class).setup();
        assertEquals("LicenseRequestService", nextService());   // the unsubscribe request
        // recreate() builds a new instance. No new service start shows the removal request is sent
        // once, and the progress of 25 carries over.
        D61_RemovingCityID removing = turned.recreate().get(); // the handset is turned during the removal
        assertNull(nextService());                              // the request is not sent again
        assertEquals(25, removing.progressBar.getProgress());
        // The licence request's answer: the package is disabled and the screen closes.
        D61_RemovingCityID.messageHandler.sendEmptyMessage(0);
        idle();
        assertEquals(100, removing.progressBar.getProgress());
        // The removal disables the application's own package through the PackageManager.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                app.getPackageManager().getApplicationEnabledSetting("com.talmelix.cityid"));
        assertTrue(removing.isFinishing());
    }

    @Test
    public void landingAndAbout() throws Exception {
        state(2);
        Activity landing = open(D20_Landing.class, null);
        // In state 2 the updates button is gone; in state 4 it shows and leads to the confirmation
        // screen.
        assertEquals(View.GONE, landing.findViewById(R.id.btnUpdates).getVisibility());
        assertEquals(D27_ReverseLookup.class, click(landing, R.id.btnReverseLookup));                // 23
        assertEquals(D60_SubWithFtStop.class, go(D20_Landing.class, null, R.id.btnSubscriptionStatus)); // 19
        assertEquals(D37_About.class, go(D20_Landing.class, null, R.id.btnAbout));                   // 39

        // The About screen is started from the intent the landing screen sent, so it receives
        // exactly what D20 put in.
        Activity about = Host.start(last);
        assertEquals(about.getString(R.string.dlg37_content_1, about.getString(R.string.Version), "2.5"),
                text(about, R.id.version));
        assertEquals(D20_Landing.class, click(about, R.id.btnOK));

        state(4);   // subscribed: database updates are offered
        landing = open(D20_Landing.class, null);
        assertEquals(View.VISIBLE, landing.findViewById(R.id.btnUpdates).getVisibility());
        assertEquals(D67_DBConfirmCheckUpdates.class, click(landing, R.id.btnUpdates));
    }

    @Test
    public void testScreen() throws Exception {
        state(2);
        Activity a = open(D98_Test.class, null);
        EditText edit = a.findViewById(R.id.edit);

        // Each D98 button reads the edit field and writes its answer to textview.
        edit.setText("user_lookup");
        click(a, R.id.processInput);
        assertTrue(text(a, R.id.textview), text(a, R.id.textview).contains("activity : D27_ReverseLookup"));
        edit.setText("no_such_input");
        click(a, R.id.processInput);
        assertEquals("Unknown input name", text(a, R.id.textview));

        edit.setText("1");
        click(a, R.id.getLic);
        // Input 1 returns the second of the three offers listed above, and 7 matches none.
        assertEquals("2,1-1,1,499,3", text(a, R.id.textview));
        edit.setText("7");
        click(a, R.id.getLic);
        assertEquals("License not found", text(a, R.id.textview));

        edit.setText("8012240000");
        click(a, R.id.lookup);
        // A number from the bundled database gives an empty country, while the +44 number's answer
        // ends with the country.
        assertEquals("City: \"Orem\", State: \"Utah\", State abbr: \"UT\", Country: \"\"", text(a, R.id.textview));
        edit.setText("+442071234567");
        click(a, R.id.callLookup);
        assertTrue(text(a, R.id.textview), text(a, R.id.textview).endsWith("Country: \"United Kingdom\""));

        // sub1 records licence 2 and sub0 licence 1, one more than the button's digit.
        click(a, R.id.sub1);                                    // event 13 with offer 2
        HandsetState hs = CityIdApplication.getHandsetState();
        assertEquals(3, hs.stateId);
        assertEquals(2, hs.licenseId);
        click(a, R.id.resetState);
        assertEquals(0, CityIdApplication.getHandsetState().stateId);
        state(2);
        click(a, R.id.sub0);
        assertEquals(1, CityIdApplication.getHandsetState().licenseId);

        shadowOf(app).clearStartedServices();
        click(a, R.id.resetLicense);
        assertEquals("LicenseResetService", nextService());
        click(a, R.id.notify);
        assertEquals("NotifyService", nextService());
        edit.setText("(Msg#010101) hello");
        click(a, R.id.adminMessage);
        // The admin button passes the edit text unchanged as the service's "message" extra.
        Intent admin = shadowOf(app).getNextStartedService();
        assertEquals("com.talmelix.cityid.AdminMessageService", admin.getComponent().getClassName());
        assertEquals("(Msg#010101) hello", admin.getStringExtra("message"));
        // D98 stays open through all its clicks, which is why click does not require it to finish.
        assertFalse(a.isFinishing());
    }

    @Test
    public void screenReviewStepsThroughEveryLayout() throws Exception {
        ScreenReview review = (ScreenReview) Host.start(new Intent(app, ScreenReview.class));
        // The stepping starts at the d02 layout id.
        assertEquals(R.layout.d02_dbreq_freetrial, review.screenIndex);
        assertTagShown(review);
        // Left from the first layout wraps round to the d67 layout.
        key(review, KeyEvent.KEYCODE_DPAD_LEFT);                 // wraps down to the top
        assertEquals(R.layout.d67_db_confirmcheckupdates, review.screenIndex);
        assertTagShown(review);
        key(review, KeyEvent.KEYCODE_DPAD_UP);                   // and up to the bottom
        assertEquals(R.layout.d02_dbreq_freetrial, review.screenIndex);
        // Every id in the range is a layout that inflates on its own.
        int steps = R.layout.d67_db_confirmcheckupdates - R.layout.d02_dbreq_freetrial + 1;
        for (int i = 1; i <= steps; i++) {
            key(review, KeyEvent.KEYCODE_DPAD_RIGHT);
            assertEquals(i == steps ? R.layout.d02_dbreq_freetrial : R.layout.d02_dbreq_freetrial + i,
                    review.screenIndex);
            assertTagShown(review);
        }
        key(review, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(R.layout.d67_db_confirmcheckupdates, review.screenIndex);
    }

    // ---- helpers ----

    /** Puts the handset in the given state, as launched by the user (so cancels lead to D20). */
    private static void state(int stateId) {
        // The state is reset first, so licence and other fields left by the previous move are
        // cleared before the state id is set and saved.
        HandsetState hs = CityIdApplication.getHandsetState();
        hs.reset();
        hs.stateId = stateId;
        hs.userLaunched = true;
        hs.save();
    }

    /**
     * Builds a response carrying only a day count and a price in cents.
     */
    private static CityIdResponse offer(int days, int price) {
        CityIdResponse r = new CityIdResponse();
        r.days = days;
        r.price = price;
        return r;
    }

    /** Starts a screen from an intent, with the response as extra "1" when there is one. */
    private Activity open(Class<?> screen, CityIdResponse r) throws Exception {
        Intent intent = new Intent(app, screen);
        if (r != null) {
            intent.putExtra("1", r);
        }
        // Clearing the started services here means nextService only sees what this screen or later
        // clicks start.
        shadowOf(app).clearStartedServices();
        Activity activity = Host.start(intent);
        // The class check catches a screen that sends the user elsewhere while it is opening.
        assertEquals(screen, activity.getClass());
        return activity;
    }

    /**
     * Clicks a wired button.
     * @return the class of the screen it started, or null when it only closed this screen
     */
    private Class<?> click(Activity a, int buttonId) throws Exception {
        // Old activity starts are cleared first, so an earlier screen's start is not taken for
        // this click's.
        shadowOf(app).clearNextStartedActivities();
        // performClick returns false when no listener is set, and that is reported with the
        // button's resource name.
        assertTrue("not wired: " + a.getResources().getResourceEntryName(buttonId),
                a.findViewById(buttonId).performClick());
        last = shadowOf(app).getNextStartedActivity();
        if (last == null) {
            if (!(a instanceof D98_Test)) {
                // A click that starts nothing must at least close the screen. D98 is the
                // exception, because it answers in place.
                assertTrue(Host.describe(a) + " neither moved nor closed", a.isFinishing());
            }
            return null;
        }
        // A screen that starts another one must also finish itself.
        assertTrue(a.isFinishing());
        return Class.forName(last.getComponent().getClassName());
    }

    private Class<?> go(Class<?> screen, CityIdResponse r, int buttonId) throws Exception {
        return click(open(screen, r), buttonId);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Returns the next started service's class name with its package stripped, or null when
     * nothing else was started.
     */
    private String nextService() {
        Intent service = shadowOf(app).getNextStartedService();
        // The regex removes everything up to the last dot, so "com.talmelix.cityid.NotifyService"
        // and ".NotifyService" both become "NotifyService".
        return service == null ? null : service.getComponent().getShortClassName().replaceAll(".*\\.", "");
    }

    /**
     * Runs every task that is due on the main looper, such as progress updates and handler
     * messages.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until a screen starts another one (5 s at most) and starts that. */
    private Activity awaitNext(Activity screen) throws Exception {
        // 500 rounds of 10 ms give about 5 s, not counting the time the idling itself takes. fail
        // throws, so the null return is never reached.
        for (int i = 0; i < 500; i++) {
            idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                return Host.start(next);
            }
            Thread.sleep(10);
        }
        fail(Host.describe(screen) + " started nothing");
        return null;
    }

    /**
     * Calls onKeyDown directly rather than dispatching the event through the window.
     */
    private static void key(Activity a, int keyCode) {
        a.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    /**
     * Layouts without a screen_tag view are skipped; where the tag exists, it must be visible.
     */
    private static void assertTagShown(Activity a) {
        View tag = a.findViewById(R.id.screen_tag);
        if (tag != null) {
            assertEquals(View.VISIBLE, tag.getVisibility());
        }
    }
}
