/*
 * Robolectric tests of TrackerThread, whose constructors choose which record it sends (custom
 * event, launch flags, gyro event or purchase) to the local test server. setUp sets up DeviceInfo
 * with a fixed IMEI, a user id, production mode, opted in and logging on. run() starts the thread,
 * joins it, then idles the main looper, so anything posted to the handler, such as opening a
 * redirect URL, happens before the checks. Records that fail to send are kept in the app's files
 * directory and sent again by a later launch, as the last test checks.
 */
package net.jalnedor.appdriver.sdk.compress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.AppDriverServer;
import stubs.TestServers;

@RunWith(RobolectricTestRunner.class)
public class TrackerThreadTest {
    private static final String IMEI = "356938035643809";
    private AppDriverServer server;
    private Application app;
    private Handler handler;

    @Before
    public void setUp() throws Exception {
        // Points the appdriver.url property at the server and clears received and redirects; this
        // matters because the last test changes that property.
        server = TestServers.appDriver();
        app = RuntimeEnvironment.getApplication();
        handler = new Handler(Looper.getMainLooper());
        // The phone-state permission lets the IMEI be read, so the hashed device id is built from
        // it.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
        // init provides the context that the setters and the later sends rely on, so it comes
        // first.
        DeviceInfo.init(0, TestServers.APP_KEY, app);
        DeviceInfo.setTrackingConfig(1, null);
        DeviceInfo.setUserId("user1");
        DeviceInfo.setOptedOut(false);
        DeviceInfo.setSandboxMode(false);
        DeviceInfo.setLoggingEnabled(true);
    }

    private void run(TrackerThread thread) throws InterruptedException {
        thread.start();
        // Joining first makes sure the thread's send calls have finished before the looper is
        // idled.
        thread.join();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Map<String, String> received() throws InterruptedException {
        return server.received.poll(10, TimeUnit.SECONDS);
    }

    private void assertNothingReceived() throws InterruptedException {
        // Half a second with no request counts as nothing sent.
        assertNull(server.received.poll(500, TimeUnit.MILLISECONDS));
    }

    @Test
    public void setUpIdentifiesTheAppTheUserAndTheDevice() throws Exception {
        // The hashed device id is the SHA-256 hex of the IMEI, computed by SdkUtil.hash.
        assertEquals(SdkUtil.hash(IMEI), DeviceInfo.getHashedDeviceId());
        run(new TrackerThread(app, handler, "tutorial"));
        Map<String, String> record = received();
        assertEquals(TestServers.APP_KEY, record.get("app_key"));
        assertEquals("user1", record.get("user_id"));
        assertEquals("1.0-1", record.get("app_version"));
        assertEquals("production", record.get("environment"));
    }

    @Test
    public void launchSendsInstallGyroAndSessionAndOpensTheLastRedirect() throws Exception {
        // The server answers an install with this redirect, which the app then opens as an
        // activity.
        server.redirects.put("install", "https://ad.example/thanks");
        // Flags 1, 2 and 4 give three requests: a record with tracking_mode 1 for the install, a
        // record with mode 2, and a session. The order they arrive in is not fixed, so they are
        // keyed by function plus mode.
        run(new TrackerThread(app, handler, 1 | 2 | 4, null));
        Map<String, Map<String, String>> byKind = new HashMap<String, Map<String, String>>();
        for (int i = 0; i < 3; i++) {
            Map<String, String> got = received();
            // A session has no tracking_mode, and adding its null to the string gives the key
            // "sessionnull".
            byKind.put(got.get("function") + got.get("tracking_mode"), got);
        }
        assertEquals("install", byKind.get("record1").get("advertisement"));
        assertEquals("0", byKind.get("record2").get("advertisement_type"));
        assertEquals(TestServers.APP_KEY, byKind.get("sessionnull").get("app_key"));
        assertEquals("https://ad.example/thanks", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void installIsSentOncePerDevice() throws Exception {
        run(new TrackerThread(app, handler, 1, null));
        assertEquals("install", received().get("advertisement"));
        // The device is remembered as installed, so a second install launch sends nothing.
        run(new TrackerThread(app, handler, 1, null));
        assertNothingReceived();
    }

    @Test
    public void customEventWithAndWithoutASecondName() throws Exception {
        // This constructor takes no context and sends a second name as requirement.
        run(new TrackerThread(handler, "stage", "clear"));
        Map<String, String> record = received();
        assertEquals("stage", record.get("advertisement"));
        assertEquals("clear", record.get("requirement"));
        run(new TrackerThread(app, handler, "tutorial"));
        assertEquals("tutorial", received().get("advertisement"));
    }

    @Test
    public void gyroEventIsSentButNotInSandbox() throws Exception {
        // The int and name constructor sends a gyro record (tracking_mode 2), which sandbox mode
        // stops.
        run(new TrackerThread(1, "levelup"));
        Map<String, String> record = received();
        assertEquals("2", record.get("tracking_mode"));
        assertEquals("levelup", record.get("advertisement"));
        DeviceInfo.setSandboxMode(true);
        run(new TrackerThread(2, "levelup"));
        assertNothingReceived();
    }

    @Test
    public void purchaseSendsGyroAndCvWithProductAndTransactionApart() throws Exception {
        // One purchase sends two records, mode 2 first, then mode 1, each with the same product,
        // transaction, price (1.5 becomes "1.5"), quantity and currency.
        run(new TrackerThread("sword", "order-1", 1.5f, 2, "USD"));
        for (String mode : new String[] {"2", "1"}) {
            Map<String, String> record = received();
            assertEquals(mode, record.get("tracking_mode"));
            assertEquals("sword", record.get("production"));
            assertEquals("order-1", record.get("transaction"));
            assertEquals("1.5", record.get("price"));
            assertEquals("2", record.get("quantity"));
            assertEquals("USD", record.get("price_currency"));
        }
    }

    @Test
    public void recordIsSentUnderATurkishLocale() throws Exception {
        // Checks that sending still works when the default locale is not an English one.
        Locale.setDefault(new Locale("tr", "TR"));
        run(new TrackerThread(app, handler, "tutorial"));
        assertEquals("tutorial", received().get("advertisement"));
    }

    @Test
    public void optedOutUserSendsNothing() throws Exception {
        // An opted-out user sends nothing.
        DeviceInfo.setOptedOut(true);
        run(new TrackerThread(app, handler, "tutorial"));
        assertNothingReceived();
    }

    @Test
    public void unsentRecordsAreRetriedInTimestampOrder() throws Exception {
        // Binds a free port and closes it at once, so requests to that URL fail to connect and
        // both records are stored unsent.
        ServerSocket closed = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress());
        closed.close();
        System.setProperty("appdriver.url", "http://127.0.0.1:" + closed.getLocalPort() + "/");
        run(new TrackerThread(app, handler, "first"));
        // Waiting just over a second gives the two stored records different timestamps, so their
        // retry order is fixed.
        Thread.sleep(1100);
        run(new TrackerThread(handler, "second", "step"));
        assertNothingReceived();

        System.setProperty("appdriver.url", server.getUrl());
        // A launch with flags 0 has nothing of its own to send but retries the stored records in
        // order, and afterwards no incomplete-data files are left.
        run(new TrackerThread(app, handler, 0, null));
        assertEquals("first", received().get("advertisement"));
        assertEquals("second", received().get("advertisement"));
        assertEquals(0, app.getFilesDir().list(new IncompleteDataFilter(null)).length);
    }
}
