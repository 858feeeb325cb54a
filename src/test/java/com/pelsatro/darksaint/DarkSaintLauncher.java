package com.pelsatro.darksaint;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.TestServers;

/**
 * Starts the game under Robolectric, with the AdStore stand-in as its tracking server, and prints what the
 * screen shows. Not one of the tests: run it with mvn -B test -Dtest=DarkSaintLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class DarkSaintLauncher {

    @Test
    public void start() throws Exception {
        System.out.println("AdStore stand-in: " + TestServers.adStore().getUrl());
        DarkSaint game = Robolectric.buildActivity(DarkSaint.class).setup().get();
        // Runs the posted ShowAuthDialog, so the dialog exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("DarkSaint started, showing " + game.findViewById(R.id.game_gl_surfaceview));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("[" + shadowOf(dialog).getTitle() + "]");
        System.out.println(shadowOf(dialog).getMessage());
        // Prints the buttons in slot order: policy, agree, cancel.
        for (int button : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL,
                DialogInterface.BUTTON_NEGATIVE}) {
            System.out.println("(" + dialog.getButton(button).getText() + ")");
        }
    }
}
