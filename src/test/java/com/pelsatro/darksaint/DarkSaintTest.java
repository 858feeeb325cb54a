package com.pelsatro.darksaint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.TimeUnit;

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
public class DarkSaintTest {
    private AdStoreServer server;
    private DarkSaint activity;

    /**
     * Idling the main looper runs the posted ShowAuthDialog, so every test starts with the auth
     * dialog showing.
     */
    @Before
    public void setUp() throws Exception {
        server = TestServers.adStore();
        activity = Robolectric.setupActivity(DarkSaint.class);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private AlertDialog authDialog() {
        // Asserts the title so a test fails if the latest dialog is some other dialog.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("ゲーム認証", shadowOf(dialog).getTitle());
        return dialog;
    }

    private void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Runs whatever the button posted, such as the auth dialog shown again.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void startShowsTheGameAndItsAuthDialog() {
        assertNotNull(activity.findViewById(R.id.game_gl_surfaceview));
        assertEquals("同意", authDialog().getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
    }

    @Test
    public void agreeSendsTheDeviceInformation() throws Exception {
        click(authDialog(), AlertDialog.BUTTON_NEUTRAL);
        // The server gets the track asynchronously, so poll waits up to 10 seconds.
        Map<String, String> track = server.received.poll(10, TimeUnit.SECONDS);
        assertEquals("track", track.get("function"));
        assertEquals("darksaint", track.get("accessCode"));
        assertEquals("start", track.get("eventType"));
        // the app is active: the browser goes to the virgin page once, on its way to the redirect URL
        assertTrue(nextStarted().getDataString().startsWith(server.getUrl() + "virgin?xa="));
    }

    @Test
    public void privacyPolicyOpensThePageAndAsksAgain() {
        click(authDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(DarkSaint.PRIVACY_POLICY_URL, nextStarted().getDataString());
        // Passes only if the button posted a new auth dialog that is now showing.
        authDialog();
    }

    @Test
    public void cancelSendsNothing() throws Exception {
        click(authDialog(), AlertDialog.BUTTON_NEGATIVE);
        // One second with nothing received counts as nothing sent.
        assertNull(server.received.poll(1, TimeUnit.SECONDS));
        assertNull(nextStarted());
    }
}
