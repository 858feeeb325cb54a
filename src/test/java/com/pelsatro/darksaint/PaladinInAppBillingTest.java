/*
 * Robolectric tests of the billing flow: DarkSaint.buyItem or restoreItems starts
 * PaladinInAppBilling for a result, the test builds that activity from the captured intent, and
 * BillingService answers according to which products are in sPaidProducts. The tests expect each
 * nativeChargeResult call to appear as a line in System.out, so setUp redirects System.out into a
 * buffer. Because sPaidProducts and DarkSaint.unlockhero are static, setUp clears them before each
 * test.
 */
package com.pelsatro.darksaint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PaladinInAppBillingTest {
    private final PrintStream systemOut = System.out;
    private final ByteArrayOutputStream game = new ByteArrayOutputStream();
    private DarkSaint activity;

    @Before
    public void setUp() {
        BillingService.sPaidProducts.clear();
        DarkSaint.unlockhero = 0;
        // Autoflush writes every println into the buffer at once, so a check that follows sees it.
        System.setOut(new PrintStream(game, true));
        activity = Robolectric.setupActivity(DarkSaint.class);
        idle();
    }

    @After
    public void tearDown() {
        System.setOut(systemOut);
    }

    private static void idle() {
        // Runs the work posted to the main looper, such as BillingService answers and DarkSaint's
        // handler posts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the billing activity that DarkSaint started; the stand-in store answers only a paid product with RESULT_OK. */
    private PaladinInAppBilling bill() {
        // Takes the intent that startBilling recorded; a second call would not see it again.
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        PaladinInAppBilling billing = Robolectric.buildActivity(PaladinInAppBilling.class, intent).setup().get();
        idle();
        assertTrue(billing.isFinishing());
        // Robolectric does not pass the result back on its own, so the billing result code is
        // handed to DarkSaint.onActivityResult with null data.
        shadowOf(activity).receiveResult(intent, shadowOf(billing).getResultCode(), null);
        idle();
        return billing;
    }

    private void clickCharge() {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("処理が完了しました。", shadowOf(dialog).getMessage());
        // Pressing OK is expected to make the game receive nativeChargeResult(1).
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void unpaidPurchaseIsCanceledAndTheGameGetsZero() {
        // itemcode[1] is not paid, so the store answers RESULT_USER_CANCELED, billing finishes
        // with RESULT_CANCELED, and onActivityResult posts nativeChargeResult(0).
        DarkSaint.buyItem(1);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(bill()).getResultCode());
        assertTrue(game.toString().contains("game: nativeChargeResult(0)"));
    }

    @Test
    public void paidItemIsChargedAndTheGameGetsOne() {
        BillingService.sPaidProducts.add(DarkSaint.itemcode[2]);
        DarkSaint.buyItem(2);
        assertEquals(Activity.RESULT_OK, shadowOf(bill()).getResultCode());
        // Buying an item sets no hero bit.
        assertEquals(0, DarkSaint.unlockhero);
        clickCharge();
        assertTrue(game.toString().contains("game: nativeChargeResult(1)"));
    }

    @Test
    public void paidHeroIsUnlocked() {
        BillingService.sPaidProducts.add(DarkSaint.herocode[1]);
        // Tier 11 selects herocode[11 - 10], herocode[1], whose bit value is 2.
        DarkSaint.buyItem(11);
        assertEquals(Activity.RESULT_OK, shadowOf(bill()).getResultCode());
        assertEquals(2, DarkSaint.unlockhero);
    }

    @Test
    public void restoreUnlocksTheBoughtHeroesAndFinishesASecondLater() throws Exception {
        // A restore returns both products, but only the hero sets a bit: herocode[0] gives 1.
        BillingService.sPaidProducts.add(DarkSaint.herocode[0]);
        BillingService.sPaidProducts.add(DarkSaint.itemcode[0]);
        DarkSaint.restoreItems();
        // bill() is not used here because the billing activity stays open after a restore; the
        // dialog comes from restoreComplete, and onActivityResult does nothing for a restore that
        // ends with RESULT_OK.
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        PaladinInAppBilling billing = Robolectric.buildActivity(PaladinInAppBilling.class, intent).setup().get();
        idle();
        assertEquals(1, DarkSaint.unlockhero);
        clickCharge();
        assertTrue(game.toString().contains("game: nativeChargeResult(1)"));
        // The test waits 1.5 s, longer than the second named in the test, before checking that
        // billing finished.
        Thread.sleep(1500);
        idle();
        assertTrue(billing.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(billing).getResultCode());
    }
}
