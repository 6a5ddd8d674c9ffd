/*
 * Robolectric tests that drive NuggAdPrediction against a local StubServer and check both the
 * exact request paths and query strings and the callbacks the Recorder listener gets. setUp starts
 * the server, builds an activity and writes the secure settings that supply the advertising ID
 * "id-1", which is sent as tok. Requests run off the main thread, so each check waits with
 * idleUntil. Dialog tests find the SDK's dialog through ShadowAlertDialog and click its buttons.
 */
package ad.nugg.android;

import static host.AppHost.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ad.nugg.android.Config.LocalStorage;
import ad.nugg.android.Config.PredictionConfig;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.provider.Settings;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import host.AppHost;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NuggAdPredictionTest {

    /**
     * StubServer.start gets this base; the survey link checked later is this base with tok=id-1
     * added.
     */
    private static final String SURVEY = "http://127.0.0.1:18765/survey?";

    private Activity activity;
    private Recorder recorder;
    private NuggAdPrediction prediction;

    /** Records what the SDK reports; it handles the survey and the disclaimer unless told not to. */
    private static class Recorder extends NuggAdPrediction.Listener {
        /**
         * True makes onShowSurvey claim the survey, so the SDK shows no dialog of its own.
         */
        boolean handlesSurvey = true;
        /**
         * True makes onShowDisclaimerDialog claim the disclaimer; false lets the SDK show its own
         * dialog.
         */
        boolean handlesDisclaimer = true;
        JSONObject response;
        String survey;
        boolean permissionDenied;
        Exception error;
        boolean utSuccess;

        @Override
        public void onResponse(JSONObject jsonResponse) {
            response = jsonResponse;
        }

        @Override
        public boolean onShowSurvey(String surveyUrl) {
            survey = surveyUrl;
            return handlesSurvey;
        }

        @Override
        public boolean onShowDisclaimerDialog() {
            return handlesDisclaimer;
        }

        @Override
        public void onPermissionDenied() {
            permissionDenied = true;
        }

        @Override
        public void onError(Exception e) {
            error = e;
        }

        @Override
        public void onUTSuccess() {
            utSuccess = true;
        }
    }

    @Before
    public void setUp() throws Exception {
        StubServer.start(SURVEY);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Play services are absent on the host: the advertising ID comes from the secure settings.
        Settings.Secure.putString(activity.getContentResolver(), "advertising_id", "id-1");
        // 0 allows the ID to be used; the permission test sets 1.
        Settings.Secure.putInt(activity.getContentResolver(), "limit_ad_tracking", 0);
        recorder = new Recorder();
        prediction = new NuggAdPrediction(recorder);
    }

    @After
    public void tearDown() {
        AppHost.tearDown();
        StubServer.stop();
    }

    private String lastRequest(String path) throws Exception {
        // Waits for any request with the path prefix, then answers the last one recorded and
        // clears the log, so the next call sees only newer requests.
        idleUntil(() -> StubServer.requests().stream().anyMatch(request -> request.startsWith(path)));
        List<String> requests = StubServer.requests();
        StubServer.reset();
        return requests.get(requests.size() - 1);
    }

    @Test
    public void everyPredictionOverloadSendsItsParametersAndAnswersWithoutTheSurveyLink() throws Exception {
        prediction.retrievePrediction(activity, NuggAdPrediction.Content.NUGG_AD_TG_CONTENT_TV_SHOW,
                NuggAdPrediction.Style.NUGG_AD_TG_STYLE_EDITORIAL_CONT_VIDEO);
        // Without a config the defaults nuggn=2048 and nuggsid=dmax_tv apply, and content and
        // style join in nuggtg with a comma encoded as %2C.
        assertEquals("/rc?nuggn=2048&nuggsid=dmax_tv&nuggtg=TV_SHOW%2CEDITORIAL_CONT_VIDEO&tok=id-1", lastRequest("/rc"));
        idleUntil(() -> recorder.response != null);
        assertEquals("TV_SHOW", recorder.response.getString("ct"));
        // The response handed on has no "url" key; the link goes to onShowSurvey instead.
        assertFalse(recorder.response.has("url"));
        assertEquals(SURVEY + "tok=id-1", recorder.survey);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        prediction.retrievePrediction(activity, "CARS", "ECOMMERCE");
        assertEquals("/rc?nuggn=2048&nuggsid=dmax_tv&nuggtg=CARS%2CECOMMERCE&tok=id-1", lastRequest("/rc"));
        prediction.retrievePrediction(activity, "A&B", "C=D");
        // Values are URL-encoded: "A&B" becomes A%26B and "C=D" becomes C%3DD.
        assertEquals("/rc?nuggn=2048&nuggsid=dmax_tv&nuggtg=A%26B%2CC%3DD&tok=id-1", lastRequest("/rc"));
        prediction.retrievePrediction(activity);
        // With no content and no style, nuggtg is left out.
        assertEquals("/rc?nuggn=2048&nuggsid=dmax_tv&tok=id-1", lastRequest("/rc"));
        // The config's "net2" and "app2" replace the defaults in nuggn and nuggsid, and "7" does
        // not appear in the query.
        PredictionConfig config = new PredictionConfig("app2", "http://127.0.0.1:18765", "7", "net2");
        prediction.retrievePrediction(config, activity, "CARS", "ECOMMERCE");
        assertEquals("/rc?nuggn=net2&nuggsid=app2&nuggtg=CARS%2CECOMMERCE&tok=id-1", lastRequest("/rc"));
        prediction.retrievePrediction(config, activity, NuggAdPrediction.Content.NUGG_AD_TG_CONTENT_CARS,
                NuggAdPrediction.Style.NUGG_AD_TG_STYLE_NONE);
        // STYLE_NONE drops nuggtg entirely, even with CARS as the content.
        assertEquals("/rc?nuggn=net2&nuggsid=app2&tok=id-1", lastRequest("/rc"));
    }

    @Test
    public void surveyTheListenerDeclinesIsOfferedByTheSdkAndItsAnswerSendsFc() throws Exception {
        recorder.handlesSurvey = false;
        prediction.retrievePrediction(activity, "CARS", "ECOMMERCE");
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Taking part sends counter=99; declining sends counter=1, as checked further down.
        assertEquals("/fc?counter=99&tok=id-1", lastRequest("/fc"));
        // The yes button also started a view activity for the survey link.
        assertEquals(SURVEY + "tok=id-1", shadowOf(activity).getNextStartedActivity().getDataString());

        // Clearing the shadow makes the next wait see the new dialog, not the one already
        // answered.
        ShadowAlertDialog.reset();
        prediction.retrievePrediction(activity, "CARS", "ECOMMERCE");
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("/fc?counter=1&tok=id-1", lastRequest("/fc"));
    }

    @Test
    public void answerWithoutSurveyLinkStillReachesTheListener() throws Exception {
        // An answer without a "url" key still reaches onResponse, and onShowSurvey is never
        // called.
        StubServer.answer("/rc", 200, "{\"ct\":\"CARS\"}");
        prediction.retrievePrediction(activity, "CARS", "ECOMMERCE");
        idleUntil(() -> recorder.response != null);
        assertEquals("CARS", recorder.response.getString("ct"));
        assertNull(recorder.survey);
    }

    @Test
    public void limitedAdTrackingGivesPermissionDenied() throws Exception {
        Settings.Secure.putInt(activity.getContentResolver(), "limit_ad_tracking", 1);
        prediction.retrievePrediction(activity, "CARS", "ECOMMERCE");
        idleUntil(() -> recorder.permissionDenied);
        // With tracking limited, nothing is sent at all.
        assertTrue(StubServer.requests().isEmpty());
    }

    @Test
    public void badAnswerAndRefusedConnectionGiveOnError() throws Exception {
        StubServer.answer("/rc", 200, "no json");
        prediction.retrievePrediction(activity, "CARS", "ECOMMERCE");
        idleUntil(() -> recorder.error != null);
        // A body that does not parse gives JSONException; after the server stops, the refused
        // connection gives IOException.
        assertTrue(recorder.error instanceof org.json.JSONException);

        recorder.error = null;
        StubServer.stop();
        prediction.retrievePrediction(activity, "CARS", "ECOMMERCE");
        idleUntil(() -> recorder.error != null);
        assertTrue(recorder.error instanceof java.io.IOException);
    }

    @Test
    public void unapprovedDisclaimerShowsTheSdkDialogAndOnlyApprovalSends() throws Exception {
        recorder.handlesDisclaimer = false;
        prediction.retrievePrediction(activity, "CARS", "ECOMMERCE");
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The pause and the idle give background work time to send, so the empty log means nothing
        // was sent, not that nothing had arrived yet.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(StubServer.requests().isEmpty());
        assertFalse(LocalStorage.isDisclaimerApproved(activity));

        ShadowAlertDialog.reset();
        prediction.retrievePrediction(activity, "CARS", "ECOMMERCE");
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Confirms that the dialog shown is the disclaimer.
        assertEquals(activity.getString(R.string.nugg_disclaimer_message), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The approval is stored before the request goes out.
        assertTrue(LocalStorage.isDisclaimerApproved(activity));
        assertEquals("/rc?nuggn=2048&nuggsid=dmax_tv&nuggtg=CARS%2CECOMMERCE&tok=id-1", lastRequest("/rc"));
    }

    @Test
    public void utRequestsCarryTheirProducts() throws Exception {
        prediction.sendUT(activity, "a1", 2, 30);
        // products[a1] is sent with its brackets encoded and the value quantity,price; dpid=1024
        // is added.
        assertEquals("/ut?products%5Ba1%5D=2,30&dpid=1024&tok=id-1", lastRequest("/ut"));
        idleUntil(() -> recorder.utSuccess);

        prediction.sendUT(activity, new UTProduct[]{new UTProduct(null, 3, "b2"), new UTProduct(15, -1, "c3")});
        // A null price leaves just the quantity, "3", and a quantity of -1 leaves its part empty,
        // ",15".
        assertEquals("/ut?products%5Bb2%5D=3&products%5Bc3%5D=,15&dpid=1024&tok=id-1", lastRequest("/ut"));
        prediction.sendUT(activity, "d4");
        // An ID alone gives an empty value.
        assertEquals("/ut?products%5Bd4%5D=&dpid=1024&tok=id-1", lastRequest("/ut"));

        StubServer.stop();
        prediction.sendUT(activity, "a1", 1);
        // A refused connection reaches onError.
        idleUntil(() -> recorder.error != null);
    }
}
