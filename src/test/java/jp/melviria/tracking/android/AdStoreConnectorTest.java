/*
 * Robolectric tests of AdStoreConnector against a local test server whose received queue holds
 * each request's parameters as a map. Settings come from the app's manifest meta-data Bundle,
 * which setUp fetches in mutable form, so a test can change keys such as
 * ADSTORE_TRACKING_ALERT_TITLE, ADSTORE_TRACKING_DEVICE_ID or ADSTORE_TRACKING_BROWSER before
 * calling the connector. Requests are sent off the test thread, so received() waits up to ten
 * seconds, and a one-second empty poll counts as nothing sent. Started activities are read from
 * the application shadow after the main looper idles.
 */
package jp.melviria.tracking.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import jp.melviria.tracking.android.permission.DialogType;
import jp.melviria.tracking.android.permission.PermissionProxy;
import jp.melviria.tracking.android.permission.Status;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.AdStoreServer;
import stubs.TestServers;

@RunWith(RobolectricTestRunner.class)
public class AdStoreConnectorTest {
    private AdStoreServer server;
    private Application app;
    private Bundle metaData;

    @Before
    public void setUp() throws Exception {
        // Creates the server only once and empties its queue, so requests from earlier tests
        // cannot be mistaken for this test's.
        server = TestServers.adStore();
        app = RuntimeEnvironment.getApplication();
        // This is the live ApplicationInfo meta-data, so keys put into it here are what the
        // connector reads later in the same test.
        metaData = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData;
    }

    private Map<String, String> received() throws InterruptedException {
        // Returns null after ten seconds with no request; a caller that then calls get fails with
        // NullPointerException instead of an assertion message.
        return server.received.poll(10, TimeUnit.SECONDS);
    }

    private Intent nextStarted() {
        // Idling first lets starts posted to the main looper be recorded; each call takes one
        // started intent, or null when none is left.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    private AlertDialog permissionDialog(DialogType type) {
        // With an alert title set, getStatus blocks sending and asks for a dialog, as
        // statusSendsWithoutAlertTitleAndAsksWithOne shows.
        metaData.putString("ADSTORE_TRACKING_ALERT_TITLE", "端末認証");
        AdStoreConnector.setupPermission(type, Robolectric.setupActivity(Activity.class));
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void permissionButtonYesTracksAndNoSendsNothing() throws Exception {
        // Agreeing on the button dialog sends a track request at once.
        click(permissionDialog(DialogType.button), AlertDialog.BUTTON_POSITIVE);
        assertEquals("track", received().get("function"));

        // answered: not asked again until repaired
        ShadowAlertDialog.reset();
        // Once answered, setupPermission shows no dialog; only repairPermission asks again.
        AdStoreConnector.setupPermission(DialogType.button, Robolectric.setupActivity(Activity.class));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        AdStoreConnector.repairPermission(DialogType.button, Robolectric.setupActivity(Activity.class));
        // The negative button refuses, so a later event sends nothing within the one-second poll.
        click((AlertDialog) ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        AdStoreConnector.event(app, "levelup");
        assertNull(server.received.poll(1, TimeUnit.SECONDS));
    }

    @Test
    public void permissionCheckboxDeniesSendingWhenChecked() throws Exception {
        AlertDialog dialog = permissionDialog(DialogType.checkbox);
        LinearLayout layout = (LinearLayout) shadowOf(dialog).getView();
        ((CheckBox) layout.getChildAt(1)).setChecked(true);
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        assertFalse(PermissionProxy.getStatus(app).isSend());
        assertNull(server.received.poll(1, TimeUnit.SECONDS));

        // The repaired dialog, confirmed without the box checked, allows sending again and sends a
        // track right away.
        AdStoreConnector.repairPermission(DialogType.checkbox, Robolectric.setupActivity(Activity.class));
        click((AlertDialog) ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(PermissionProxy.getStatus(app).isSend());
        assertEquals("track", received().get("function"));
    }

    @Test
    public void statusSendsWithoutAlertTitleAndAsksWithOne() {
        // Without an alert title sending is allowed and no dialog is needed; setting one reverses
        // both.
        Status status = PermissionProxy.getStatus(app);
        assertTrue(status.isSend());
        assertFalse(status.isShowDialog());
        metaData.putString("ADSTORE_TRACKING_ALERT_TITLE", "端末認証");
        status = PermissionProxy.getStatus(app);
        assertFalse(status.isSend());
        assertTrue(status.isShowDialog());
    }

    @Test
    public void trackOpensTheBrowserOnceAndSendsTheTrack() throws Exception {
        // The first track sends a start event and opens the browser on the server's virgin page
        // with an xa query.
        AdStoreConnector.track(app);
        Map<String, String> track = received();
        assertEquals("start", track.get("eventType"));
        assertEquals("1.0", track.get("appVersion"));
        String virgin = nextStarted().getDataString();
        assertTrue(virgin.startsWith(server.getUrl() + "virgin?xa="));
        // the browser: the virgin page knows the device and sends it on to the redirect URL
        HttpURLConnection browser = (HttpURLConnection) new URL(virgin).openConnection();
        browser.setInstanceFollowRedirects(false);
        assertEquals("market://details?id=com.pelsatro.darksaint", browser.getHeaderField("Location"));
        // Loading the virgin page makes the server record a second request, whose a is the access
        // code and whose u matches the udid from the track request.
        Map<String, String> device = received();
        assertEquals("darksaint", device.get("a"));
        assertEquals(track.get("udid"), device.get("u"));

        // A second track is sent with function track and opens no browser.
        AdStoreConnector.track(app);
        assertEquals("track", received().get("function"));
        assertNull(nextStarted());
    }

    @Test
    public void trackWithInterceptorOpensTheVirginPageAndStartsIt() throws Exception {
        final Context[] intercepted = new Context[1];
        // The interceptor is called with the application context, and the virgin page is still
        // found among the started activities.
        AdStoreConnector.track(app, new BrowserInterceptor() {
            public void startActivity(Context context) {
                intercepted[0] = context;
            }
        });
        assertEquals(app, intercepted[0]);
        assertTrue(nextStarted().getDataString().startsWith(server.getUrl() + "virgin?xa="));
        assertEquals("track", received().get("function"));
    }

    @Test
    public void trackOfAnInactiveAppOpensNoBrowser() throws Exception {
        // An access code the server does not know is still sent, but no browser is opened.
        metaData.putString("ADSTORE_TRACKING_ACCESS_CODE", "unknown");
        AdStoreConnector.track(app);
        assertEquals("unknown", received().get("accessCode"));
        assertNull(nextStarted());
    }

    @Test
    public void eventSendsCodeAndMember() throws Exception {
        // An event with a member id is sent as function event, eventType custom, with both values
        // passed through.
        AdStoreConnector.event(app, "levelup", "member1");
        Map<String, String> event = received();
        assertEquals("event", event.get("function"));
        assertEquals("custom", event.get("eventType"));
        assertEquals("levelup", event.get("eventCode"));
        assertEquals("member1", event.get("memberId"));
    }

    @Test
    public void coursesAreAddedChangedAndRemoved() throws Exception {
        // The three course calls share function course and differ only in eventType: courseAdd,
        // courseChange, courseRemove.
        AdStoreConnector.addCourse(app, "gold", "member1");
        Map<String, String> course = received();
        assertEquals("course", course.get("function"));
        assertEquals("courseAdd", course.get("eventType"));
        assertEquals("gold", course.get("eventCode"));
        AdStoreConnector.changeCourse(app, "silver", "member1");
        assertEquals("courseChange", received().get("eventType"));
        AdStoreConnector.removeCourse(app, "silver", "member1");
        assertEquals("courseRemove", received().get("eventType"));
    }

    @Test
    public void udidTypeFollowsTheConfiguredDeviceId() throws Exception {
        // Both permissions and a fixed IMEI are set so that each kind of device id can be read.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_WIFI_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        // With hashing off, udidHash is "off" and the raw IMEI is sent as udid, as the last check
        // shows.
        metaData.putBoolean("ADSTORE_TRACKING_DEVICE_ID_HASH", false);
        // Each pair is the configured value and the udidType expected for it: "all" reports imei
        // and adds a uuid key, and the unrecognised "unknown" falls back to imei.
        String[][] cases = {{"imei", "imei"}, {"uuid", "uuid"}, {"androidId", "androidId"},
                {"macAddress", "macAddress"}, {"all", "imei"}, {"unknown", "imei"}};
        for (String[] c : cases) {
            metaData.putString("ADSTORE_TRACKING_DEVICE_ID", c[0]);
            AdStoreConnector.event(app, "levelup");
            Map<String, String> event = received();
            // c[0] is the assertion message, so a failure names the configured value.
            assertEquals(c[0], c[1], event.get("udidType"));
            assertEquals("off", event.get("udidHash"));
            assertEquals(c[0].equals("all"), event.containsKey("uuid"));
        }
        metaData.putString("ADSTORE_TRACKING_DEVICE_ID", "imei");
        AdStoreConnector.event(app, "levelup");
        assertEquals("356938035643809", received().get("udid"));
    }

    @Test
    public void installReferrerOpensTheVirginPageThenTheRedirectUrl() {
        // The value "refferer" is used exactly as written; with it the install receiver opens
        // pages itself.
        metaData.putString("ADSTORE_TRACKING_BROWSER", "refferer");
        Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "darksaint");
        // A referrer equal to the access code the server was built with starts two activities.
        new AdStoreInstallReceiver().onReceive(app, referrer);
        // the latest first: the redirect URL after the virgin page
        assertEquals("market://details?id=com.pelsatro.darksaint", nextStarted().getDataString());
        assertTrue(nextStarted().getDataString().startsWith(server.getUrl() + "virgin?xa="));

        // Any other referrer starts nothing.
        new AdStoreInstallReceiver().onReceive(app, referrer.putExtra("referrer", "other"));
        assertNull(nextStarted());
    }
}
