/*
 * Runs one full targeting flow on an Amazon-branded device. The stub server answers the survey
 * URL, the advertising ID comes from secure settings, and consent is accepted in the first dialog.
 * The test then checks the prediction request and the survey dialog. It also checks the som_tag
 * key-value sent with the next ad request, and that turning on limit-ad-tracking clears the stored
 * IDs.
 */
package com.quatano.NuggAd;

import static host.AppHost.idleUntil;
import static host.AppHost.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.quatano.common.android.MekBaseJSInterface;
import com.quatano.common.android.managers.ClientManager;
import com.quatano.dmax.MainActivity;
import com.quatano.dmax.R;
import com.quatano.freewheel.FreewheelJSInterface;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

import host.AppHost;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TargetingTest {

    @After
    public void tearDown() {
        AppHost.tearDown();
    }

    /**
     * Returns the value of the last som_tag key-value logged under the FreeWheelStandIn tag. The
     * reduce keeps the second of each pair, so the newest request wins. If no such entry was
     * logged, get throws NoSuchElementException.
     */
    private static String requestedSomTag() {
        return ShadowLog.getLogsForTag("FreeWheelStandIn").stream()
                .filter(item -> item.msg.startsWith("key-value som_tag="))
                .reduce((first, second) -> second).get().msg.substring("key-value som_tag=".length());
    }

    @Test
    public void predictionWithConsentTargetsTheNextAdRequestAndOffersTheSurvey() throws Exception {
        ShadowBuild.setManufacturer("Amazon");
        StubServer.start("http://127.0.0.1:18765/survey?");
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), "advertising_id", "ad-9");
        Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(), "limit_ad_tracking", 0);
        MainActivity activity = launch(new Intent()).get();
        // Waits until the advertising ID is read before the page reports ready, so that the
        // prediction request can carry it as tok=ad-9.
        idleUntil(() -> "ad-9".equals(ClientManager.getAdId()));
        ((MekBaseJSInterface) shadowOf(activity.getWebView()).getJavascriptInterface("Android")).doAction("onAppReady", null);
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The first dialog is the consent banner, and its positive button accepts every consent,
        // which allows the nugg.ad request.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        idleUntil(activity::hasSurvey);
        idleUntil(() -> activity.getString(R.string.nugg_survey_message).equals(
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        // The prediction request must include the advertising ID taken from secure settings as its
        // token.
        assertTrue(StubServer.requests().contains("/rc?nuggn=2048&nuggsid=dmax_tv&nuggtg=TV_SHOW%2CEDITORIAL_CONT_VIDEO&tok=ad-9"));

        FreewheelJSInterface page = (FreewheelJSInterface) shadowOf(activity.getWebView()).getJavascriptInterface("AndroidFreewheel");
        page.setFreewheelMetadata("dmax", "Show", "asset-1");
        // Limit-ad-tracking is switched on before the play call, so the ad request that videoPlay
        // starts happens under the opt-out.
        Settings.Secure.putInt(activity.getContentResolver(), "limit_ad_tracking", 1);
        page.videoPlay(0);
        // Runs the posted main-thread work, so the ad request is built and its key-values are
        // logged.
        shadowOf(Looper.getMainLooper()).idle();
        // Only the leading part of som_tag is compared, since it holds the prediction values. The
        // value after bt is not fixed by this test.
        assertTrue(requestedSomTag().startsWith("n%3D2048%26ct%3DTV_SHOW%26st%3DEDITORIAL_CONT_VIDEO%26bt%3D"));

        // The opt-out reaches the prediction that the ad request started: the stored ID is dropped.
        idleUntil(() -> NuggAdManager.getInstance().getSom_uuid().isEmpty());
        assertEquals("", NuggAdManager.getInstance().getSom_ppid());
    }
}
