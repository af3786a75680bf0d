/*
 * Sends SMS broadcasts to the app's receivers and checks what they start. setUp saves handset
 * state 2 and empties the started-service queue. sms builds a one-PDU SMS in UCS-2 and delivers it
 * as an ordered broadcast. dataSms first registers the receivers that the manifest filters for
 * data SMS resolve. next takes each started service in turn and runs AdminMessageService on this
 * thread. The state changes, queued licence requests and notifications it leaves can then be
 * checked. The connectivity test checks that only regaining a connection retries requests.
 */
package com.talmelix.cityid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.ConditionVariable;
import android.os.Looper;

import com.talmelix.cityid.activity.D07_SMSSubscribe;
import com.talmelix.cityid.activity.D09_SMSUnsubscribe;
import com.talmelix.cityid.activity.D19_CityIDFreeTrialExpire;
import com.talmelix.cityid.activity.UserLaunch;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Operator SMS, data SMS and the connectivity receiver (connection regained). */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    private static final String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";

    private Application app;

    @Before
    public void setUp() throws Exception {
        Host.giveSimAndNetwork();
        app = RuntimeEnvironment.getApplication();
        // Saved as well as set, and the queue emptied, so every test starts from the same handset
        // state with no leftover services.
        CityIdApplication.getHandsetState().setState(2);
        CityIdApplication.getHandsetState().save();
        shadowOf(app).clearStartedServices();
    }

    /** Sends an SMS with this body, as a GSM PDU in UCS-2, as an ordered broadcast. */
    private void sms(String action, String body) throws Exception {
        sms(new Intent(action), body);
    }

    private void sms(Intent intent, String body) throws Exception {
        // UTF-16BE is UCS-2 for these texts, two bytes a character, so "See you at five" becomes
        // 30 bytes.
        byte[] text = body.getBytes("UTF-16BE");
        // Only the last header byte depends on the message: it carries the body's byte count, 30
        // in the example.
        byte[] pdu = {0, 4, 7, (byte) 0x81, 0x55, 0x05, 0x01, (byte) 0xF0, 0, 8, 0x52, 0x10, 0x30, 0x21, 0x43, 0x65, 0,
            (byte) text.length};
        // copyOf extends the header with zeros, and the body is copied over that tail.
        pdu = java.util.Arrays.copyOf(pdu, pdu.length + text.length);
        System.arraycopy(text, 0, pdu, pdu.length - text.length, text.length);
        // Sent ordered, so receiver priorities apply and the app's receiver can abort the
        // broadcast before lower-priority receivers get it.
        app.sendOrderedBroadcast(intent.putExtra("pdus", new Object[] {pdu}), null);
        // Idling the main looper delivers the broadcast before the caller checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sends a data SMS as Android does, to sms://localhost:<port>. Robolectric registers manifest receivers by their
     * actions alone, so the receivers that the manifest's filters, data included, resolve are registered with them.
     */
    private void dataSms(String body) throws Exception {
        // Port 16001 goes in the URI's authority, which the manifest's data filters match against.
        Intent intent = new Intent("android.intent.action.DATA_SMS_RECEIVED", Uri.parse("sms://localhost:16001"));
        for (ResolveInfo found : app.getPackageManager().queryBroadcastReceivers(intent, PackageManager.GET_RESOLVED_FILTER)) {
            // Each call registers fresh receiver instances under the resolved filters, so the
            // manifest's data conditions decide delivery.
            app.registerReceiver((BroadcastReceiver) Class.forName(found.activityInfo.name).newInstance(), found.filter);
        }
        sms(intent, body);
    }

    /** The next started service, which must be of this class; AdminMessageService is run. */
    private Intent next(Class<?> service) throws Exception {
        // getNextStartedService removes the intent, so successive calls walk the queue in order;
        // an empty queue gives null and fails on the next line.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(service.getName(), intent.getComponent().getClassName());
        if (service == AdminMessageService.class) {
            Host.run(intent);
        }
        return intent;
    }

    private static int operation(Intent licenseRequest) {
        return ((LicenseRequestParams) licenseRequest.getParcelableExtra("1")).operation;
    }

    /** The notification's text, after checking that it opens this screen. */
    private String notified(Class<?> screen) {
        NotificationManager nm = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        // Notification id 0 is read, so each check sees the notification that the latest message
        // posted.
        Notification n = shadowOf(nm).getNotification(0);
        Intent opens = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(screen.getName(), opens.getComponent().getClassName());
        assertEquals("City ID", shadowOf(n).getContentTitle());
        return shadowOf(n).getContentText().toString();
    }

    @Test
    public void operatorSmsBecomesStateEventAndNotification() throws Exception {
        final List<String> passedOn = new ArrayList<>();
        IntentFilter later = new IntentFilter(SMS_RECEIVED);
        // Priority -1 puts this receiver after the app's, so passedOn counts only messages the app
        // let through.
        later.setPriority(-1);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                passedOn.add("sms");
            }
        }, later);

        sms(SMS_RECEIVED, "See you at five");
        assertEquals(1, passedOn.size());
        // An SMS without the tag is passed on and starts no service.
        assertNull(shadowOf(app).getNextStartedService());

        sms(SMS_RECEIVED, "Welcome to City ID (Msg#010101)");               // subscribe
        assertEquals(1, passedOn.size());                                   // aborted
        assertEquals("Welcome to City ID (Msg#010101)", next(AdminMessageService.class).getStringExtra("message"));
        assertEquals(3, CityIdApplication.getHandsetState().stateId);
        assertEquals(1, operation(next(LicenseRequestService.class)));
        // The notification text is the message with its tag removed, here everything before
        // "(Msg#".
        assertEquals("Welcome to City ID ", notified(D07_SMSSubscribe.class));

        // With activeCount at 1 the unsubscribe also opens a screen, checked after the
        // notification.
        CityIdApplication.activeCount = 1;                                   // the app is active
        sms(SMS_RECEIVED, "Goodbye (Msg #010102)");                          // unsubscribe
        next(AdminMessageService.class);
        assertEquals(7, CityIdApplication.getHandsetState().stateId);
        assertEquals(2, operation(next(LicenseRequestService.class)));
        assertEquals("Goodbye ", notified(D09_SMSUnsubscribe.class));
        assertEquals(D19_CityIDFreeTrialExpire.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // An unknown command changes nothing but still queues a keep-alive request.
        sms(SMS_RECEIVED, "(Msg#010107)");                                   // no such command
        next(AdminMessageService.class);
        assertEquals(127, operation(next(LicenseRequestService.class)));    // keep-alive
        assertEquals(7, CityIdApplication.getHandsetState().stateId);

        // The sender now differs from ADMIN_SMS_ORIGIN, so the message is passed on like any other
        // and starts no service.
        CityIdApplication.setAppString("ADMIN_SMS_ORIGIN", "47205");         // only the operator's short code
        sms(SMS_RECEIVED, "Welcome to City ID (Msg#010101)");               // from 5550100
        assertEquals(2, passedOn.size());
        assertNull(shadowOf(app).getNextStartedService());
        // Setting the origin to the sender's number makes the next command message handled again.
        CityIdApplication.setAppString("ADMIN_SMS_ORIGIN", "5550100");
        sms(SMS_RECEIVED, "(Msg#010107)");
        next(AdminMessageService.class);
    }

    @Test
    public void dataSmsReenablesTheAppWhenAsked() throws Exception {
        PackageManager pm = app.getPackageManager();
        // The launcher screen, provider and both receivers start out disabled, so the assertions
        // show that the data SMS turned each of them back on.
        ComponentName[] parts = {new ComponentName(app, UserLaunch.class), new ComponentName(app, CityIdContentProvider.class),
            new ComponentName(app, PhoneStateReceiver.class), new ComponentName(app, SMSReceiver.class)};
        for (ComponentName part : parts) {
            pm.setComponentEnabledSetting(part, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        }
        // Set before the message and expected cleared afterwards, so re-enabling happens once per
        // request.
        CityIdApplication.setAppBoolean("SMS_REENABLE_APP", true);
        dataSms("(Msg#010101)");
        next(AdminMessageService.class);
        assertEquals(3, CityIdApplication.getHandsetState().stateId);
        for (ComponentName part : parts) {
            assertEquals(part.getClassName(), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(part));
        }
        assertFalse(CityIdApplication.getAppBoolean("SMS_REENABLE_APP"));
    }

    @Test
    public void regainedConnectionRetriesRequestsOnceAndOpensTheRouteCheck() throws Exception {
        // The same intent is reused, and putExtra replaces the earlier value of the extra, so
        // every send carries the latest value.
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        app.sendBroadcast(change.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());

        final List<String> opened = new ArrayList<>();
        // The override records each open instead of releasing waiting threads.
        ConditionVariable routeCheck = new ConditionVariable() {          // a route check waits
            @Override
            public void open() {
                opened.add("route check");
            }
        };
        // The condition is static, so it is set to null again below to keep it out of later tests.
        CityIdBroadcastReceiver.setConnectivityCondition(routeCheck);
        app.sendBroadcast(change.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("retryall", next(LicenseRequestService.class).getAction());
        assertEquals(1, opened.size());
        CityIdBroadcastReceiver.setConnectivityCondition(null);

        // The intent still says connected, so this second connected broadcast, with no loss in
        // between, must start no retry.
        app.sendBroadcast(change);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());
    }
}
