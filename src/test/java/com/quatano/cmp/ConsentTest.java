/*
 * Tests the consent flow at launch. startApp opens the main activity and signals onAppReady, and
 * answer clicks a button on the dialog now showing. assertChoiceApplied checks that one choice
 * reaches the page scripts, the FreeWheel, nugg.ad and App Center switches and their stored
 * preferences. It also checks that the page's home view opens only after a delay. The cases are
 * accept all, reject all, a later launch that reloads the stored choice, and changing one category
 * in the preference centre.
 */
package com.quatano.cmp;

import static host.AppHost.idleUntil;
import static host.AppHost.launch;
import static host.AppHost.pageCalls;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import com.microsoft.appcenter.AppCenter;
import com.quatano.NuggAd.NuggAdManager;
import com.quatano.common.android.MekBaseJSInterface;
import com.quatano.dmax.MainActivity;
import com.quatano.freewheel.Freewheel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class ConsentTest {

    /**
     * Page call that opens the consent home view; the tests count it to check when it is sent and
     * when it is not.
     */
    private static final String OPEN_HOME = "javascript:cmpObj.openHome()";

    @After
    public void tearDown() {
        AppHost.tearDown();
        // Set by openCmp for the rest of the process; each test here is a new run of the app.
        CMP.openFromApp = false;
    }

    /** Launches the app and lets the page report that it is ready. */
    private static MainActivity startApp() throws Exception {
        MainActivity activity = launch(new Intent()).get();
        ((MekBaseJSInterface) shadowOf(activity.getWebView()).getJavascriptInterface("Android")).doAction("onAppReady", null);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void answer(int button) throws Exception {
        // Requires the dialog to be showing as well as present, because an earlier, already
        // dismissed dialog can still be the latest one.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Idles the looper so the work the click handler posts has run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertChoiceApplied(MainActivity activity, boolean given) throws Exception {
        assertTrue(pageCalls(activity).contains("javascript:cmpObj.onQuataNoRecieve('" + given + "')"));
        assertTrue(pageCalls(activity).contains("javascript:cmpObj.onGAnalyticsRecieve('" + given + "')"));
        assertEquals(given, Freewheel.isFreeWheelAllowed());
        assertEquals(given, NuggAdManager.getInstance().isNuggAdAllowed());
        assertEquals(given, AppCenter.isEnabled().get());
        for (String name : new String[]{"AllowFreeWheel", "AllowNuggAd", "AllowAppCenter"}) {
            // The default passed in is the opposite of the expected value, so a preference that
            // was never written fails the check instead of matching by chance.
            assertEquals(name, given, activity.getSharedPreferences(name, 0).getBoolean(name, !given));
        }
        // The home view is not opened at once; it appears only after 1.5 s of looper time has
        // passed.
        assertFalse(pageCalls(activity).contains(OPEN_HOME));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(pageCalls(activity).contains(OPEN_HOME));
    }

    @Test
    public void firstRunAcceptAllGivesEveryConsent() throws Exception {
        MainActivity activity = startApp();
        // Once the page is ready, the image view is hidden.
        assertEquals(View.GONE, activity.getImageView().getVisibility());

        answer(DialogInterface.BUTTON_POSITIVE);
        assertChoiceApplied(activity, true);
    }

    @Test
    public void firstRunRejectAllRefusesEveryConsent() throws Exception {
        MainActivity activity = startApp();

        answer(DialogInterface.BUTTON_NEGATIVE);
        assertChoiceApplied(activity, false);
    }

    @Test
    public void laterRunLoadsTheStoredChoiceWithoutBanner() throws Exception {
        startApp();
        answer(DialogInterface.BUTTON_POSITIVE);
        // Overwrites the in-memory switches after the first run, so the true values seen after the
        // second launch must come from stored preferences.
        Freewheel.setAllowFreeWheel(false);
        NuggAdManager.getInstance().setAllowNuggAd(false);
        // Clears the record of earlier dialogs, so the null check below sees only dialogs from the
        // second launch.
        ShadowAlertDialog.reset();

        MainActivity activity = startApp();
        shadowOf(Looper.getMainLooper()).idle();
        // A stored choice means no consent banner is shown on a later run.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(pageCalls(activity).contains("javascript:cmpObj.loadSavedValuesAnalytics()"));
        assertTrue(Freewheel.isFreeWheelAllowed());
        assertTrue(NuggAdManager.getInstance().isNuggAdAllowed());
    }

    @Test
    public void preferenceCentreChangesAChoiceWithoutOpeningHome() throws Exception {
        MainActivity activity = startApp();
        answer(DialogInterface.BUTTON_POSITIVE);
        // Lets the delayed openHome from the first choice fire, so the count taken next already
        // includes it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        long openHomes = pageCalls(activity).stream().filter(OPEN_HOME::equals).count();

        ((MekBaseJSInterface) shadowOf(activity.getWebView()).getJavascriptInterface("Android")).doAction("openCmp", null);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog centre = ShadowAlertDialog.getLatestAlertDialog();
        // The preference centre's view holds one Switch per category. After accept all, each one
        // starts checked, and only the nugg.ad switch is turned off.
        ViewGroup switches = (ViewGroup) shadowOf(centre).getView();
        for (int i = 0; i < switches.getChildCount(); i++) {
            Switch categorySwitch = (Switch) switches.getChildAt(i);
            assertTrue(categorySwitch.isChecked());
            if (categorySwitch.getText().toString().contains("nugg.ad")) {
                categorySwitch.setChecked(false);
            }
        }
        answer(DialogInterface.BUTTON_POSITIVE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertFalse(NuggAdManager.getInstance().isNuggAdAllowed());
        assertTrue(Freewheel.isFreeWheelAllowed());
        // An unchanged count shows that saving from the preference centre did not open the home
        // view again.
        assertEquals(openHomes, pageCalls(activity).stream().filter(OPEN_HOME::equals).count());
    }
}
