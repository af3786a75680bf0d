/*
 * Tests the licence requests the app sends and how it handles each answer, using the local licence
 * server and throwaway HTTPS servers. setUp resets the handset and points the app at the servers.
 * state puts the handset in a state and empties the started-service queue, so nextOperation reads
 * only the request that the step under test started. Each test checks a request's operation while
 * it is still queued and lets Host.settle or Host.run send it. It then checks the handset state
 * and the screen the answer leads to. answering lets a test choose the status and headers of the
 * reply.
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
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.talmelix.cityid.activity.D19_CityIDFreeTrialExpire;
import com.talmelix.cityid.activity.D25_SubStatusSubscribed;
import com.talmelix.cityid.activity.D30_PurchaseOptions;
import com.talmelix.cityid.activity.D32_PurchaseThankYou;
import com.talmelix.cityid.activity.D33_UnsubscribeConfirm;
import com.talmelix.cityid.activity.D39_UnsubscribeOptions;
import com.talmelix.cityid.activity.D54_ConfirmRemoval;
import com.talmelix.cityid.activity.D55_RemoveCityID;
import com.talmelix.cityid.activity.UserLaunch;
import com.talmelix.cityid.core.HandsetState;

import java.lang.reflect.Method;
import java.net.InetSocketAddress;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class LicenseRequestTest {

    private Application app;
    private HandsetState hs;

    @Before
    public void setUp() throws Exception {
        Host.giveSimAndNetwork();
        Host.useStandIns();
        app = RuntimeEnvironment.getApplication();
    }

    private Activity open(Class<?> screen) throws Exception {
        return Host.start(new Intent(app, screen));
    }

    /** Clicks a button and follows the app to the screen it settles on */
    private static Activity click(Activity screen, int button) throws Exception {
        screen.findViewById(button).performClick();
        return Host.settle(screen);
    }

    /** The operation of the next licence request the app started */
    private int nextOperation() {
        // peek leaves the intent queued so that settle still runs the request afterwards; the
        // params travel in extra "1", and reading when nothing was started throws a
        // NullPointerException.
        Intent request = shadowOf(app).peekNextStartedService();
        return ((LicenseRequestParams) request.getParcelableExtra("1")).operation;
    }

    /** Puts the handset in a state, launched by the user */
    private void state(int state) {
        // Clears requests started by setup or an earlier step, which would otherwise be read
        // first.
        shadowOf(app).clearStartedServices();
        hs = CityIdApplication.getHandsetState();
        hs.setState(state);
        hs.userLaunched = true;
    }

    @Test
    public void firstLaunchIsRefusedAndOffersTheSubscription() throws Exception {
        Activity launch = open(UserLaunch.class);
        // Read before settle, because settle takes and runs the queued service, after which it can
        // no longer be peeked.
        assertEquals(3, nextOperation());
        Activity screen = Host.settle(launch);
        hs = CityIdApplication.getHandsetState();
        assertEquals(8, hs.stateId);
        assertFalse(hs.cityIdEnabled);
        assertEquals(D19_CityIDFreeTrialExpire.class, screen.getClass());
    }

    @Test
    public void blindTrialStartsLocally() throws Exception {
        // setProperty returns the earlier value, which finally puts back before running initalize
        // again, so the other tests see the usual build settings.
        String paramType = System.setProperty("talmelix.hsparamtype", "2");
        try {
            TalmelixBuild.initalize();
            open(UserLaunch.class);
            assertEquals(2, CityIdApplication.getHandsetState().stateId);
            // No request was queued, so the state change came from the app alone.
            assertNull(shadowOf(app).peekNextStartedService());
        } finally {
            System.setProperty("talmelix.hsparamtype", paramType);
            TalmelixBuild.initalize();
        }
    }

    @Test
    public void purchaseIsRefused() throws Exception {
        state(2);
        Intent offer = new Intent(app, D19_CityIDFreeTrialExpire.class);
        offer.putExtra("1", new CityIdResponse(D19_CityIDFreeTrialExpire.class));
        Activity screen = Host.start(offer);
        // Clicked and settled here without the click helper, because the two calls are what that
        // helper does.
        screen.findViewById(R.id.btnYes).performClick();
        screen = Host.settle(screen);
        assertEquals(D30_PurchaseOptions.class, screen.getClass());
        // The purchase click is not settled, so the state set before the request is sent and the
        // queued operation can both be checked before the server's answer arrives.
        screen.findViewById(R.id.btnOption1).performClick();
        assertEquals(3, CityIdApplication.getHandsetState().stateId);
        assertEquals(1, nextOperation());
        assertEquals(D32_PurchaseThankYou.class, Host.settle(screen).getClass());
        assertEquals(8, CityIdApplication.getHandsetState().stateId);
    }

    @Test
    public void unsubscribeAndDelayedUnsubscribeAreRefused() throws Exception {
        state(4);
        Intent status = new Intent(app, D25_SubStatusSubscribed.class);
        // The response from posting the status event becomes extra "1", the same extra the screen
        // gets when the app opens it.
        status.putExtra("1", hs.postEvent(CityIdInput.USER_STATUS, 0));
        Activity screen = click(Host.start(status), R.id.btnUnsubscribe);
        assertEquals(D33_UnsubscribeConfirm.class, screen.getClass());
        screen.findViewById(R.id.btnYes).performClick();
        assertEquals(2, nextOperation());
        assertEquals(D55_RemoveCityID.class, Host.settle(screen).getClass());
        assertEquals(8, CityIdApplication.getHandsetState().stateId);

        state(4);
        open(D39_UnsubscribeOptions.class).findViewById(R.id.btnOption2).performClick();
        assertEquals(5, nextOperation());
        // No screen is kept for this step, so settle starts from null and the result is unused;
        // only the state left by the refused request matters.
        Host.settle(null);
        assertEquals(8, CityIdApplication.getHandsetState().stateId);
    }

    @Test
    public void removalDisablesTheApp() throws Exception {
        state(4);
        Host.settle(click(open(D54_ConfirmRemoval.class), R.id.btnConfirm));
        assertEquals(8, CityIdApplication.getHandsetState().stateId);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                app.getPackageManager().getApplicationEnabledSetting("com.talmelix.cityid"));
    }

    @Test
    public void licenceResetIsRefused() throws Exception {
        Host.run(new Intent(app, LicenseResetService.class));
        // The service runs on this thread, so its log is complete when run returns; the first
        // message under the tag must mention the 403 status.
        assertTrue(ShadowLog.getLogsForTag("LicenseResetService").get(0).msg.contains("non-success code 403"));
    }

    /** Points the app at an HTTPS server of the test's own that gives every request one answer */
    private static HttpsServer answering(int status, String... headers) throws Exception {
        // Port 0 lets the system pick a free port, which is read back with getAddress for
        // LICENSE_URL.
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Uses the TLS setup that the local licence server uses, from the same keystore.
        server.setHttpsConfigurator(new HttpsConfigurator(stubs.LicenseServer.tls("target/stubs/licence-server.p12", "changeit")));
        server.createContext("/", exchange -> {
            // The request body is read fully before answering.
            exchange.getRequestBody().readAllBytes();
            // headers holds name and value pairs in turn; an odd count throws
            // ArrayIndexOutOfBoundsException on the last name.
            for (int i = 0; i < headers.length; i += 2) {
                exchange.getResponseHeaders().add(headers[i], headers[i + 1]);
            }
            // A length of -1 sends the status and headers with no body.
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        server.start();
        // Replaces the URL that setUp set, so the request of this test reaches this server alone.
        CityIdApplication.setAppString("LICENSE_URL", "https://127.0.0.1:" + server.getAddress().getPort() + "/");
        return server;
    }

    /** Runs the first request of state 1 against an answer */
    private void request(int status, String... headers) throws Exception {
        HttpsServer server = answering(status, headers);
        // The server is running before state(1) queues the request, and it is stopped at once
        // after Host.run has carried out that request on this thread.
        state(1);
        Host.run(shadowOf(app).getNextStartedService());
        server.stop(0);
    }

    @Test
    public void answersTheAppCannotUse() throws Exception {
        // Taken in seconds before any request, so the deadline bound below holds however long the
        // requests take.
        long now = System.currentTimeMillis() / 1000;
        // Without SKU the answer is unusable: keep-alive
        request(200, "HS-State", "6", "License-ID", "0");
        // The 200 answer lacks SKU, so the app queues a keep-alive instead of acting on the state
        // it carries.
        assertEquals(127, nextOperation());

        request(500);
        assertNull(shadowOf(app).peekNextStartedService());
        // The deadline must be at least eleven hours ahead: with now at 1,000,000 it must be
        // 1,039,600 or later.
        assertTrue(CityIdApplication.getHandsetState().retryDeadline >= now + 11 * 3600);
        assertEquals(1, CityIdApplication.getHandsetState().stateId);
    }

    @Test
    public void redirectIsQueuedWithTheGatewayForThisHandset() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
        // Registers a connected TYPE_MOBILE_HIPRI network, so the redirect handling finds one when
        // it looks.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE_HIPRI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE_HIPRI, 0, true, NetworkInfo.State.CONNECTED));
        // Emptied so that remove() below returns the job this request queued, not one left by an
        // earlier test.
        CityIdApplication.instance.queue.clear();
        request(200, "SKU", "1-1", "HS-State", "6", "License-ID", "0",
                "ServerRedirectURL", "http://127.0.0.1:9/redirect", "threeGGatewayServer", "127.0.0.1:8080");
        // The handset has no route to the redirect host here, so the job waits in the queue
        RetryLimiter job = (RetryLimiter) CityIdApplication.instance.queue.remove();
        assertEquals("127.0.0.1:8080", job.getGatewayServer());

        // A failing redirect through the gateway is retried without it, then twice more, then dropped
        Method requeue = LicenseRequestService.class.getDeclaredMethod("requeueRedirect", RetryLimiter.class);
        requeue.setAccessible(true);
        // The same job is passed each time, so the gateway it reports at the end shows the effect
        // of every call.
        for (int attempt = 0; attempt < 4; attempt++) {
            requeue.invoke(null, job);
        }
        assertEquals(3, CityIdApplication.instance.queue.size());
        assertEquals("none", job.getGatewayServer());
    }
}
