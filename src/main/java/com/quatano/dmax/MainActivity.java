/*
 * Starts the TV app's web front end: on create it installs a crash dialog, picks the server URL
 * from device type and package name, initializes the base activity, adds two JavaScript bridges
 * and sends the launcher deep-link declaration. On devices that ClientManager.isAmazonDevice
 * reports, a deep-link intent's URI is URL-decoded and, when its query asks for InitContext in
 * VideoContext, turned into a MessageEnvelope string carrying VideoId, ChannelUnid and ExternalId.
 * That string becomes the launch parameter on create, or is sent to the application manager for
 * later intents. Player state names are mapped to base-class video callbacks, the server is
 * checked with OkHttp, and consent management starts when the page reports ready.
 */
package com.quatano.dmax;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.quatano.cmp.CMP;
import com.quatano.common.android.MekBaseActivity;
import com.quatano.common.android.businessobjects.messagecontext.Command;
import com.quatano.common.android.businessobjects.messagecontext.Message;
import com.quatano.common.android.businessobjects.messagecontext.MessageEnvelope;
import com.quatano.common.android.managers.ClientManager;
import com.quatano.common.android.media.MekMediaPlayer;
import com.quatano.freewheel.FreewheelJSInterface;
import com.onetrust.otpublishers.headless.Public.OTPublishersHeadlessSDK;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class MainActivity extends MekBaseActivity {
    static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Created in onCreate and used by videoEventReciever to show the video on READY and hide it on
     * ENDED.
     */
    private FreewheelJSInterface javaScriptInterfaceFreewheel;


    private static final String DEEPLINKTAG = "Deeplink-Catalog";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Show an error dialog and exit on any uncaught exception
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            // The dialog is posted to the UI thread from a separate thread, so it is queued and
            // shown once the main looper runs again below.
            new Thread() {
                @Override
                public void run() {
                    MainActivity.this.runOnUiThread(() -> {

                        try {
                            String message = MainActivity.this.getApplicationContext().getString(R.string.appError);
                            String alertDialogOk = MainActivity.this.getApplicationContext().getString(R.string.alertDialogOk);

                            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                            builder.setMessage(message)
                                            .setCancelable(false)
                                            .setPositiveButton(alertDialogOk, (dialog, id) -> System.exit(0));
                            AlertDialog alert = builder.create();
                            alert.show();
                        }
                        catch (Exception e)
                        {
                            // If the dialog cannot be built or shown, the process ends at once
                            // instead.
                            Log.e(TAG, String.format("onServiceException ERROR %s", e.getMessage()));
                            System.exit(0);
                        }
                    });
                }
            }.start();
            // An exception on the main thread has ended its loop. The thread loops again here, so
            // that the dialog posted above is shown.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                Looper.loop();
            }
        });

        super.setVideoCompatibilityMode(true);
        String packageName = getPackageName();
        // The device type picks which set of server URLs applies; the package name then picks the
        // brand.
        if (ClientManager.isAmazonDevice()) {
            useFireTVConfiguration(packageName);
        }
        else
        {
            useAndroidTVConfiguration(packageName);
        }

        super.initializeApp();
        setPlayer(MekMediaPlayer.class);

        // "Android" and "AndroidFreewheel" are the global object names under which the page
        // reaches these interfaces.
        javaScriptInterface = new ExtendedJSInterface(this);
        webView.addJavascriptInterface(javaScriptInterface, "Android");
        javaScriptInterfaceFreewheel = new FreewheelJSInterface(this);
        webView.addJavascriptInterface(javaScriptInterfaceFreewheel, "AndroidFreewheel");

        // The app_name id is looked up by name at runtime; if it is missing, getIdentifier returns
        // 0 and getString throws Resources.NotFoundException.
        int applicationNameId = getResources().getIdentifier("@string/app_name", null, packageName);
        String applicationName = getString(applicationNameId);

        ClientManager.setApplicationName(applicationName);
        ClientManager.setPackageName(packageName);

        // Sent on every create, whatever the device type.
        DeeplinkFactory deeplinkFactory = new DeeplinkFactory(getApplicationContext());
        deeplinkFactory.registerDeeplinkPossibilities();
        // Only here is the launch intent turned into a start message; a null or empty result
        // leaves the launch parameter unset.
        if ( ClientManager.isAmazonDevice()) {
            String message = createDeeplinkingMessage(getIntent());
            if (!TextUtils.isEmpty(message)) {
                super.setLaunchParameter(message);
            }
        }
    }

    /**
     * Only logs how the URI would look forwarded in a launcher VIEW intent as the "intentToFwd"
     * extra; the intent is never sent. Below API 22 the older toURI form is used, since
     * URI_ALLOW_UNSAFE exists only from API 22.
     */
    private void logAmazonIntentFormat(Uri uri)
    {
        if (uri == null) {
            Log.w(DEEPLINKTAG, "Uri is null or empty.");
            return;
        }

        Intent intentUri = new Intent();
        intentUri.setAction(Intent.ACTION_VIEW);
        intentUri.setData(uri);

        Intent amazon_intent = new Intent(Intent.ACTION_VIEW, Uri.parse("amzns://apps/android?asin=ASIN_PLACEHOLDER"));
        if (Build.VERSION.SDK_INT < 22) {
            amazon_intent.putExtra("intentToFwd", intentUri.toURI());
            Log.i(DEEPLINKTAG, String.format("amazon_intent=: %s", amazon_intent.toURI()));
        }
        else {
            amazon_intent.putExtra("intentToFwd", intentUri.toUri(Intent.URI_ALLOW_UNSAFE));
            Log.i(DEEPLINKTAG, String.format("amazon_intent=: %s", amazon_intent.toUri(Intent.URI_ALLOW_UNSAFE)));
        }
    }

    /**
     * Package names ending in ".local" get fixed development URLs; others get resource URLs by
     * brand. The two brand checks run one after the other, so a name containing both "dmax" and
     * "tlc" ends with the tlc URL, and one containing neither sets no URL here.
     */
    private void useFireTVConfiguration(String packageName)
    {
        if (packageName.toLowerCase(Locale.GERMAN).endsWith(".local"))
        {
            if (packageName.toLowerCase(Locale.GERMAN).contains("dmax"))
            {
                setServerUrl("https://dev-server.example/Client_V3/index_1080p.Dmax.FireTV.html");
            }
            else
            {
                setServerUrl("http://192.168.2.181:10500/index_1080p.Tlc.FireTV.html");
            }
        }
        else
        {
            if (packageName.toLowerCase(Locale.GERMAN).contains("dmax"))
            {
                setServerUrl(getResources().getString(R.string.url_dmax_firetv));
            }
            if (packageName.toLowerCase(Locale.GERMAN).contains("tlc"))
            {
                setServerUrl(getResources().getString(R.string.url_tlc_firetv));
            }
        }
    }

    /**
     * Same choice as useFireTVConfiguration, with the Android TV pages and resources.
     */
    private void useAndroidTVConfiguration(String packageName)
    {
        if (packageName.toLowerCase(Locale.GERMAN).endsWith(".local"))
        {
            if (packageName.toLowerCase(Locale.GERMAN).contains("dmax"))
            {
                setServerUrl("http://192.168.2.21:280/index_1080p.Dmax.AndroidTV.html");
            }
            else
            {
                setServerUrl("http://192.168.2.21:280/index_1080p.Tlc.AndroidTV.html");
            }
        }
        else
        {
            if (packageName.toLowerCase(Locale.GERMAN).contains("dmax"))
            {
                setServerUrl(getResources().getString(R.string.url_dmax_androidtv));
            }
            if (packageName.toLowerCase(Locale.GERMAN).contains("tlc"))
            {
                setServerUrl(getResources().getString(R.string.url_tlc_androidtv));
            }
        }
    }

    /**
     * On these devices a recognised deep link goes straight to the running page through
     * sendMessageToApplicationManager and the base class never sees the intent; everything else
     * takes the base path.
     */
    @Override
    public void onNewIntent(Intent intent) {
        Log.i(DEEPLINKTAG, "OnNewIntentReceived");
        if(ClientManager.isAmazonDevice()) {
            String message = createDeeplinkingMessage(intent);
            if (!TextUtils.isEmpty(message)) {
                super.sendMessageToApplicationManager(message);
            }
            else
            {
                super.onNewIntent(intent);
            }
        }
        else {
            super.onNewIntent(intent);
        }
    }

    /**
     * Returns null when there is no intent or data or the URI cannot be decoded, "" when it is not
     * the expected command, and the envelope string otherwise; callers treat null and "" alike
     * through TextUtils.isEmpty.
     */
    private String createDeeplinkingMessage(Intent intent)
    {
        String result = null;

        Uri uri = null;
        if ( intent != null && intent.getData() != null) {
            uri = intent.getData();
        }

        if (uri != null)
        {
            try {
                Log.e(DEEPLINKTAG, uri.toString());
                // The whole URI is decoded once and parsed again, so
                // "?Name%3DInitContext%26Context%3DVideoContext" becomes a query with the two
                // parameters Name and Context. A malformed escape such as "%zz" makes decode throw
                // IllegalArgumentException, caught below.
                uri = Uri.parse(URLDecoder.decode(uri.toString(), "UTF-8"));
                if (uri != null) {
                    Log.i(DEEPLINKTAG, String.format("Create starting message from URI %s", uri));
                    result = convertUriToMessageString(uri);

                    logAmazonIntentFormat(uri);
                    Log.i(DEEPLINKTAG, result);
                }
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                // result stays null here, so callers fall back to normal launch or base intent
                // handling.
                Log.e(DEEPLINKTAG, String.format("Can't parse URI %s", uri));
            }
        }

        return result;
    }

    /**
     * Works in two steps: the player's state name becomes a numeric state, then that number picks
     * the callback. "STATE_ENDED" gives 1, which hides the video view and calls onVideoCompletion,
     * while IDLE and any unknown name do nothing.
     */
    @Override
    public void videoEventReciever(String event) {
        int value = -1;
        switch (event)
        {
            case "STATE_BUFFERING":
                value = 3;
                break;
            case "STATE_ENDED":
                value = 1;
                break;
            case "STATE_ERROR":
                value = 4;
                break;
            case "STATE_IDLE":
                value = 2;
                break;
            case "STATE_READY":
                value = 0;
                break;
            default:
                value = -1;
        }
        switch (value) {
            case 0: //mekVideoState 0 - READY
                javaScriptInterfaceFreewheel.videoShow();
                onVideoPrepared();
                break;
            case 1: //mekVideoState 1 - ENDED
                javaScriptInterfaceFreewheel.videoHide();
                onVideoCompletion();
                break;
            case 2: //mekVideoState 2 - IDLE
                break;
            case 3: //mekVideoState 3 - BUFFERING
                onVideoLoading();
                break;
            case 4: //mekVideoState 4 - ERROR
                onVideoError();
                break;
        }
    }

    /**
     * Accepts only a URI whose Name is exactly "InitContext" and whose Context is exactly
     * "VideoContext", matched case-sensitively, and returns "" for anything else. The three id
     * parameters are copied as they are, null when absent;
     * "?Name=InitContext&Context=VideoContext&VideoId=123" gives VideoId "123" and null for the
     * other two.
     */
    private String convertUriToMessageString(Uri uri)
    {
        if (uri == null)
        {
            return "";
        }
        // Every query parameter is logged before validation, so rejected links can be traced.
        Set<String> keys = uri.getQueryParameterNames();

        for (String key : keys)
        {
            String query = uri.getQueryParameter(key);
            Log.i(DEEPLINKTAG, String.format("Query parameter name: %s", key));
            Log.i(DEEPLINKTAG, String.format("Query parameter value: %s", query));
        }

        if ( uri.getQueryParameter("Name") == null || uri.getQueryParameter("Context") == null ||
                !uri.getQueryParameter("Name").equals("InitContext") || !uri.getQueryParameter("Context").equals("VideoContext") ) {
            return "";
        }

        String videoId = uri.getQueryParameter("VideoId");
        String channelUnid = uri.getQueryParameter("ChannelUnid");
        String externalId = uri.getQueryParameter("ExternalId");
        Log.i(DEEPLINKTAG, String.format("VideoId: %s", videoId));
        Log.i(DEEPLINKTAG, String.format("ChannelUnId: %s", channelUnid));
        Log.i(DEEPLINKTAG, String.format("ExternalId: %s", externalId));

        Map<String,String> values = new HashMap<>();
        values.put("VideoId", videoId);
        values.put("ChannelUnid", channelUnid);
        values.put("ExternalId", externalId);
        // Name and context are set to the same fixed values the check above demanded.
        Command command = new Command();
        command.setValues(values);
        command.setName("InitContext");
        command.setContext("VideoContext");
        Message message = new Message();
        message.setCommand(command);
        MessageEnvelope messageEnvelope = new MessageEnvelope();
        messageEnvelope.setMessage(message);
        String messageString = messageEnvelope.toString();
        Log.i(DEEPLINKTAG, messageString);

        return messageString;
    }

    /**
     * Sends an asynchronous GET with a new OkHttpClient. A network failure or a 404 or 500 status
     * shows the service-unavailable dialog, whose only button ends the process; any other status,
     * such as 503, counts as reachable. If building or enqueuing the request throws, for example
     * on a malformed URL, the error is logged and the process ends at once.
     */
    @Override
    public void checkServer(String url) {
        try {
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder().url(url).build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // OkHttp calls back on its own thread, so the dialog work is posted to the UI
                    // thread.
                    MainActivity.this.runOnUiThread(() -> {
                        String message = MainActivity.this.getString(R.string.serviceNotAvailable);
                        String alertDialogOk = MainActivity.this.getString(R.string.alertDialogOk);

                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                        builder.setMessage(message)
                                .setCancelable(false)
                                .setPositiveButton(alertDialogOk, (dialog, id) -> System.exit(0));
                        AlertDialog alert = builder.create();
                        alert.show();
                    });
                }

                @Override
                public void onResponse(Call call, Response response) {
                    if (response.code() == 404 || response.code() == 500) {
                        MainActivity.this.runOnUiThread(() -> {
                            String message = MainActivity.this.getString(R.string.serviceNotAvailable);
                            String alertDialogOk = MainActivity.this.getString(R.string.alertDialogOk);

                            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                            builder.setMessage(message)
                                    .setCancelable(false)
                                    .setPositiveButton(alertDialogOk, (dialog, id) -> System.exit(0));
                            AlertDialog alert = builder.create();
                            alert.show();
                        });
                    }
                    // Closed on every response path to release the connection, including ones that
                    // showed no dialog.
                    response.close();
                }
            });
        } catch (Exception e) {
            Log.e(TAG, String.format("onServiceException ERROR %s", Log.getStackTraceString(e)));

            System.exit(0);
        }
    }

    /**
     * Called from ExtendedJSInterface when the page reports "onAppReady"; each call creates a new
     * SDK instance for CMP.init.
     */
    public void startCmp() {
        CMP.init(this, new OTPublishersHeadlessSDK(this));
    }

    public String getGDPRString() {
        // Reads the IAB TCF consent string stored under "IABTCF_TCString" in the default
        // preferences, or "" when none is stored.
        return PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("IABTCF_TCString", "");
    }
}
