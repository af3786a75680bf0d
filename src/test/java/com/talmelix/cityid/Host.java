/*
 * Plays Android's part for the Robolectric tests. giveSimAndNetwork clears the statics an earlier
 * test left, then gives the handset telephony values and the phone-state permission. useStandIns
 * starts the local licence and database servers once per JVM and points LICENSE_URL and DB_URL at
 * them. start builds an activity and passes window focus to it. settle repeatedly idles the main
 * looper, starts the activities the app started and runs its services until ten passes in a row
 * find nothing to do. Tests call giveSimAndNetwork first and useStandIns when they need the
 * network; start, run and settle then share the focused controller.
 */
package com.talmelix.cityid;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Method;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowTelephonyManager;

/**
 * Does the host's part under Robolectric, as Android would: gives the handset a SIM and a
 * network, starts each activity and runs each service that the app starts.
 */
public final class Host {

    /** Where settle reports each screen it starts, when set */
    public static java.io.PrintStream trace = null;

    /**
     * Kept in statics so that each server starts once and is reused by every later test in the
     * JVM; both are assigned together, so useStandIns checks only licenseServer.
     */
    private static stubs.LicenseServer licenseServer = null;
    private static stubs.DatabaseServer databaseServer = null;

    /** The screen whose window has the focus */
    private static ActivityController<? extends Activity> focused = null;

    private Host() {
    }

    /**
     * Starts the stand-in licence and database servers once, and points the app's own settings,
     * LICENSE_URL and DB_URL, at them.
     */
    public static void useStandIns() throws Exception {
        if (licenseServer == null) {
            licenseServer = new stubs.LicenseServer("target/stubs/licence-server.p12", "changeit");
            databaseServer = new stubs.DatabaseServer("src/main/assets");
        }
        // The URLs are set on every call, not only when the servers start, so each test points the
        // app at them.
        CityIdApplication.setAppString("LICENSE_URL", licenseServer.url());
        CityIdApplication.setAppString("DB_URL", databaseServer.url());
    }

    /**
     * A GSM handset in the US with its IMSI, IMEI and line number, in a new process: the handset
     * state, the newest screen and the removal screen's handler that the app keeps in statics for
     * an earlier test are dropped.
     */
    public static void giveSimAndNetwork() throws Exception {
        clearStatic(CityIdApplication.class, "handsetState");
        clearStatic(com.talmelix.cityid.activity.CityIdActivity.class, "current");
        com.talmelix.cityid.activity.D61_RemovingCityID.messageHandler = null;
        CityIdApplication.activeCount = 0;
        // Dropped so that start does not send a focus loss to an activity built in an earlier
        // test.
        focused = null;
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the telephony values are set, so code that checks READ_PHONE_STATE can
        // read them.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ShadowTelephonyManager tm = shadowOf((TelephonyManager) app.getSystemService(Application.TELEPHONY_SERVICE));
        tm.setSubscriberId("310150123456789");
        tm.setDeviceId("356938035643809");
        tm.setLine1Number("+1 (801) 555-0100");
        tm.setNetworkCountryIso("us");
        tm.setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
    }

    /**
     * Reflection reaches the field whatever its access; set(null, null) works only on a static,
     * non-final reference field, and a wrong name throws NoSuchFieldException.
     */
    private static void clearStatic(Class<?> owner, String name) throws Exception {
        java.lang.reflect.Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Starts an activity from an intent as Android would: its window takes the focus. */
    public static Activity start(Intent intent) throws Exception {
        // The intent must name its class explicitly; one without a component fails here with a
        // NullPointerException.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup takes the activity through create, start, resume and making it visible, as a real
        // launch would.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        // A screen that finishes while starting, for example one that only forwards to another,
        // gets no focus and does not become focused, so focus stays with the previous screen.
        if (!controller.get().isFinishing()) {
            if (focused != null) {
                focused.windowFocusChanged(false);
            }
            focused = controller.windowFocusChanged(true);
        }
        return controller.get();
    }

    /** Runs a started IntentService on this thread. */
    public static void run(Intent intent) throws Exception {
        // onHandleIntent is looked up on the named class itself, so a service that inherits it
        // would throw NoSuchMethodException; it runs on the caller's thread, so its effects are
        // visible as soon as run returns.
        Class<?> cls = Class.forName(intent.getComponent().getClassName());
        Object service = Robolectric.buildService(cls.asSubclass(android.app.Service.class), intent).create().get();
        Method handle = cls.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        handle.invoke(service, intent);
    }

    /**
     * Idles the main looper, starts each started activity in the order started and runs each
     * started service until nothing is pending, waiting a little for background threads.
     * @param last the screen shown so far
     * @return the last screen started, or last
     */
    public static Activity settle(Activity last) throws Exception {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        int quiet = 0;
        // quiet counts consecutive idle passes: ten of them with 20 ms sleeps give background
        // threads at least about 200 ms to post work, and any pass that does work starts the count
        // again.
        while (quiet < 10) {
            shadowOf(Looper.getMainLooper()).idle();
            java.util.LinkedList<Intent> activities = new java.util.LinkedList<>();
            for (Intent next = app.getNextStartedActivity(); next != null; next = app.getNextStartedActivity()) {
                // addFirst reverses that order, so the activities are started oldest first and the
                // newest ends up as last.
                activities.addFirst(next); // Robolectric hands the newest first
            }
            // A service is taken only on a pass that started no activities and at most one per
            // pass, so screens opened by a step appear before the services that step queued are
            // run.
            Intent service = activities.isEmpty() ? app.getNextStartedService() : null;
            for (Intent activity : activities) {
                last = start(activity);
                if (trace != null) {
                    trace.println(describe(last));
                }
            }
            if (service != null) {
                run(service);
            }
            if (activities.isEmpty() && service == null) {
                quiet++;
                Thread.sleep(20);
            } else {
                quiet = 0;
            }
        }
        return last;
    }

    /** The class and the texts a screen shows, e.g. "D20_Landing [Reverse Lookup] ..." */
    public static String describe(Activity activity) {
        // Gives each non-empty text shown in a visible view in tree order, bracketed after the
        // class's simple name, for the trace output.
        StringBuilder texts = new StringBuilder(activity.getClass().getSimpleName());
        collect(activity.getWindow().getDecorView(), texts);
        return texts.toString();
    }

    private static void collect(View view, StringBuilder texts) {
        // Returning here also skips every child of a hidden group, so hidden texts never appear.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
