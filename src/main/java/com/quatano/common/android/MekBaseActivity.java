package com.quatano.common.android;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.quatano.common.android.bridge.PlatformBridge;
import com.quatano.common.android.bridge.VideoBridge;
import com.quatano.common.android.businessobjects.media.VideoContentItem;
import com.quatano.common.android.managers.ClientManager;
import com.quatano.common.android.media.IPlayer;
import com.quatano.common.android.platform.IPlatform;
import com.quatano.common.android.platform.PlatformAndroidTV;
import com.quatano.common.android.platform.PlatformFireTV;

public abstract class MekBaseActivity extends AppCompatActivity {

    private static final String TAG = MekBaseActivity.class.getSimpleName();
    /**
     * Set in initializeApp; getMekContext returns null before that.
     */
    private static Context applicationContext;
    private static String signalRSessionID;

    boolean survey;

    WebView popupWebView;// For multiple windows popups
    protected WebView webView;//our webview
    protected MekBaseJSInterface javaScriptInterface;

    private MediaSession mediaSession;
    private IPlatform platform;
    private ImageView imageView;
    private AudioManager audioManager;

    private boolean defaultKeyEvents = false;
    private boolean useIMAExtension = false;
    protected String serverUrl = "";
    private boolean logVideoToScreen;
    private boolean enableLoadingImage = true;
    private String usedJavaScriptPlayer = "ExoPlayer";

    /**
     * Only these two changes act. A full or transient loss without ducking leaves the mute state
     * unchanged.
     */
    public AudioManager.OnAudioFocusChangeListener audioFocusChangeListener = focusChange -> {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                // Unmute when focus is regained
                getAudioManager().setStreamMute(AudioManager.STREAM_MUSIC, false);
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // Mute while another app may duck our audio
                getAudioManager().setStreamMute(AudioManager.STREAM_MUSIC, true);
                break;
        }
    };

    public boolean hasDefaultKeyEvents() {
        return defaultKeyEvents;
    }

    public void useDefaultKeyEvents(boolean defaultKeyEvents) {
        this.defaultKeyEvents = defaultKeyEvents;
    }

    public boolean getUseIMAExtension() {
        return useIMAExtension;
    }

    public void setUseIMAExtension(boolean useIMAExtension) {
        this.useIMAExtension = useIMAExtension;
    }

    public IPlatform getPlatform() {
        return this.platform;
    }

    public void setPlayer(Class<? extends IPlayer> playerClass) {
        try {
            // Needs a public no-argument constructor. On failure the error is only logged and the
            // bridge keeps its previous player.
            IPlayer player = playerClass.newInstance();
            player.init(this);
            VideoBridge.getInstance().setPlayer(player);
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }

    public WebView getWebView() {
        return webView;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public AudioManager getAudioManager() {
        return audioManager;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public void useLoadingImage(boolean enableLoadingImage) {
        this.enableLoadingImage = enableLoadingImage;
    }

    public boolean isLoadingImageUsed() {
        return enableLoadingImage;
    }

    public void setLaunchParameter(String launchParameter) {
        Log.e("LaunchData", launchParameter);
        // Before the interface exists the parameter is only logged and then dropped.
        if (javaScriptInterface != null) {
            javaScriptInterface.setLaunchParameter(launchParameter);
        }
    }

    public void sendMessageToApplicationManager(String message) {
        if (javaScriptInterface != null) {
            javaScriptInterface.sendMessageToApplicationManager(message);
        }
    }

    public static Context getMekContext() {
        return applicationContext;
    }

    public boolean isVideoCompatibilityModeEnabled() {
        // usedJavaScriptPlayer names the JavaScript object that receives video callbacks. Example:
        // the default gives javascript:ExoPlayer.onVideoComplete().
        return usedJavaScriptPlayer.equals("Player");
    }

    public void setVideoCompatibilityMode(boolean enableClassicPlayerSupport) {
        // Passing false never switches back to "ExoPlayer".
        if (enableClassicPlayerSupport) {
            usedJavaScriptPlayer = "Player";
        }
    }

    public String getUsedJavaScriptPlayer() {
        return usedJavaScriptPlayer;
    }

    public boolean isVideoLogEnabled() {
        return logVideoToScreen;
    }

    public void setLogVideoToScreen(boolean logVideoToScreen) {
        this.logVideoToScreen = logVideoToScreen;
    }

    public /*virtual*/ void initializeApp() {
        // requestWindowFeature must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Resources are looked up by name at runtime; the layout must provide activity_main,
        // loadingImage and webview.
        this.setContentView(this.getResources().getIdentifier("@layout/activity_main", null, getPackageName()));
        this.imageView = findViewById(this.getResources().getIdentifier("@id/loadingImage", null, getPackageName()));

        // Logic to set visibility of splash image on start of app
        if (isLoadingImageUsed())
            showLoadingImage();
        else if (getImageView() != null)
            runOnUiThread(this::hideLoadingImage);

        applicationContext = getApplicationContext();

        // Must exist before setupWebview, which registers it with the page.
        this.javaScriptInterface = new MekBaseJSInterface(MekBaseActivity.this);

        setupWebview();

        // setServerUrl must be called before initializeApp, since setupWebview already loaded
        // serverUrl.
        checkServer(serverUrl);

        // Gain audio focus
        this.getAudioFocus();

        // Record the initial key press time
        MekBaseKeyEvents.setLastKeyPressTime(System.currentTimeMillis());

        // Initialise based on platform
        initialisePlatform();
    }

    /**
     * Creates required platform instance, and always falls back on base Android TV platform
     *
     * Can be overridden to add other platforms when required
     */
    protected /*virtual*/ void initialisePlatform() {

        // TV Platforms
        if (ClientManager.isAmazonDevice()) {
            // mediaSession is usually still null here, because the session is created in a posted
            // message that only runs after this UI-thread call returns.
            this.platform = new PlatformFireTV(this, this.mediaSession);
        } else {
            this.platform = new PlatformAndroidTV(this, this.mediaSession);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The launch intent goes through the same path as later intents, so a second-screen ID
        // given at launch is also read.
        onNewIntent(this.getIntent());
        Log.i(TAG, "onCreate successful");
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Abandon audio focus
        if (this.audioManager != null) {
            this.audioManager.abandonAudioFocus(audioFocusChangeListener);
        }

        // platform is used without a null check; initializeApp must have run before the lifecycle
        // methods fire.
        platform.onPause();
        writeLog(Log.INFO, TAG, "onPause successful");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Gain audio focus
        this.getAudioFocus();

        platform.onResume();
        writeLog(Log.INFO, TAG, "onResume successful");
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Abandon audio focus
        if (this.audioManager != null) {
            this.audioManager.abandonAudioFocus(audioFocusChangeListener);
        }

        platform.onStop();
        writeLog(Log.INFO, TAG, "onStop successful");
    }

    @Override
    public void onVisibleBehindCanceled() {
        platform.onVisibleBehindCanceled();
        super.onVisibleBehindCanceled();
        writeLog(Log.INFO, TAG, "onVisibleBehindCanceled successful");
    }

    @Override
    protected void onStart() {
        // The platform hook runs before super.onStart, unlike onResume and onPause, where it runs
        // after.
        platform.onStart();
        super.onStart();
        writeLog(Log.INFO, TAG, "onStart successful");
    }

    @Override
    protected void onDestroy() {
        platform.onDestroy();
        super.onDestroy();
        writeLog(Log.INFO, TAG, "onDestroy successful");
        // The whole process ends after the activity is destroyed, so no state survives into a
        // later launch.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public void onRestart() {
        platform.onRestart();
        super.onRestart();
        writeLog(Log.INFO, TAG, "onRestart successful");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        platform.onWindowFocusChanged(hasFocus);
    }

    public void updateMediaMetadata() {
        platform.updateMediaMetadata();
    }

    protected void setupWebview() {

        webView = findViewById(this.getResources().getIdentifier("@id/webview", null, getPackageName()));

        //special webview settings
        webView.getSettings().setJavaScriptEnabled(true); //JavaScript of course is enabled, otherwise the web site wouldn't work
        webView.getSettings().setLoadWithOverviewMode(true); //The WebView loads pages in overview mode, that is, zoomed out to the maximum zoom level which fits on the screen
        webView.getSettings().setUseWideViewPort(true); //true = use the <meta name=viewport> tag in html
        webView.getSettings().setDomStorageEnabled(true); //also very important for HTML5!!!
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        webView.setBackgroundColor(0);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.setFocusableInTouchMode(false);
        webView.setFocusable(false);
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage cmsg) {
                Log.d("Console", String.format("%s", cmsg.message()));
                // Returning true stops WebView from also logging the message itself.
                return true;
            }

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                // Each window request replaces popupWebView, so only the latest popup is kept
                // here.
                popupWebView = new WebView(getMekContext()); //create new webview if url is opened in new window (this opens other new windows so there is no limit)

                popupWebView.getSettings().setJavaScriptEnabled(true);
                popupWebView.getSettings().setSupportZoom(true);
                popupWebView.getSettings().setBuiltInZoomControls(true);
                popupWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
                popupWebView.getSettings().setSupportMultipleWindows(true);

                // Handing the new view to the transport and sending resultMsg completes the window
                // request; returning true confirms a window was created.
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(popupWebView);
                resultMsg.sendToTarget();

                // Load further links inside the popup itself
                popupWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        view.loadUrl(url);
                        return true;
                    }
                });
                popupWebView.setVisibility(View.VISIBLE);
                // Hiding the main view makes key routing go to the popup.
                webView.setVisibility(View.INVISIBLE);

                popupWebView.setWebChromeClient(new WebChromeClient() {
                });
                RelativeLayout layout = (RelativeLayout) webView.getParent();
                popupWebView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                layout.addView(popupWebView);
                popupWebView.bringToFront();
                return true;
            }
        });

        //wait for web interface
        webView.setWebViewClient(new MekBaseWebViewClient());
        // The page reaches this object as the global "Android". It is registered before loadUrl so
        // the first page load already sees it.
        webView.addJavascriptInterface(this.javaScriptInterface, "Android");

        //load the given URL
        webView.loadUrl(serverUrl);
    }

    /**
     * Brings the loadingImage Imageview to the front
     */
    public void showLoadingImage() {
        imageView.bringToFront();
    }

    /**
     * Hides the loadingImage Imageview and shows the web view
     */
    public void hideLoadingImage() {
        imageView.setVisibility(View.GONE);
        if(getWebView() != null) {
            getWebView().setVisibility(View.VISIBLE);
            webView.bringToFront();
        }
    }

    /**
     * Event receiver for onVideoComplete
     *
     */
    protected void onVideoCompletion() {

        // Inform web app video has completed
        webView.post(() -> webView.loadUrl(String.format("javascript:%s.onVideoComplete()", usedJavaScriptPlayer)));
    }

    /**
     * Event receiver for onVideoLoading
     *
     */
    protected void onVideoLoading() {

        // Inform web application the video is still loading
        webView.post(() -> webView.loadUrl(String.format("javascript:%s.onVideoLoading()", usedJavaScriptPlayer)));
    }

    /**
     * Event receiver for  onVideoReady
     *
     */
    protected void onVideoPrepared() {

        // Inform web application video is ready for play back
        webView.post(() -> webView.loadUrl(String.format("javascript:%s.onVideoReady()", usedJavaScriptPlayer)));
    }

    protected void onVideoError() {

        // Inform web application video has failed to load
        webView.post(() -> webView.loadUrl(String.format("javascript:%s.onVideoError()", usedJavaScriptPlayer)));
    }

    public void videoEventReciever(String message) {
        // Unknown strings keep -1 and are ignored. IDLE is 2 and BUFFERING 3, and the cases below
        // follow that mapping.
        int number = -1;
        switch (message) {
            case "STATE_READY":
                number = 0;
                break;
            case "STATE_ENDED":
                number = 1;
                break;
            case "STATE_BUFFERING":
                number = 3;
                break;
            case "STATE_IDLE":
                number = 2;
                break;
            case "STATE_ERROR":
                number = 4;
                break;
        }

        switch (number) {
            case 0: // STATE_READY
                // The native video is shown before the page is told it is ready, and hidden before
                // it is told playback ended.
                VideoBridge.getInstance().videoShow();
                onVideoPrepared();
                break;
            case 1: // STATE_ENDED
                VideoBridge.getInstance().videoHide();
                onVideoCompletion();
                break;
            case 3: // STATE_BUFFERING
                onVideoLoading();
                break;
            case 2: // STATE_IDLE
                break;
            case 4: // STATE_ERROR
                onVideoError();
                break;
        }
    }

    /**
     * Gets AudioFocus and registers a MediaSession
     */
    private void getAudioFocus() {

        this.audioManager = (AudioManager) getApplication().getSystemService(Context.AUDIO_SERVICE);
        if (this.audioManager != null) {
            this.audioManager.requestAudioFocus(this.audioFocusChangeListener,
                    AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }

        // Register MediaSession for remote controls
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Run the media session setup on the main thread
                new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message inputMessage) {
                        super.handleMessage(inputMessage);

                        // Setup Media Session
                        // create the media session once; a later call sets the same one up again
                        if (mediaSession == null) {
                            mediaSession = new MediaSession(getBaseContext(), "MekBaseActivity");
                        }
                        if (ClientManager.isAndroidDevice()){
                            // Only Android devices get the session handed over here. Elsewhere the
                            // platform keeps what it got at construction. platform must be set by
                            // the time this message runs.
                            platform.setMediaSession(mediaSession);
                            platform.updateMediaMetadata();
                        }
                        mediaSession.setCallback(new MediaSession.Callback() {
                            @Override
                            public boolean onMediaButtonEvent(Intent mediaButtonIntent) {
                                writeLog(Log.DEBUG, TAG, "Media session callback");
                                return super.onMediaButtonEvent(mediaButtonIntent);
                            }
                        });
                        // Set flags and activate the mediasession
                        mediaSession.setFlags(MediaSession.FLAG_HANDLES_MEDIA_BUTTONS |
                                MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS);
                        mediaSession.setActive(true);

                        // Create playbackstate an set up available commands
                        PlaybackState state = new PlaybackState.Builder()
                                .setActions(PlaybackState.ACTION_PAUSE |
                                        PlaybackState.ACTION_PLAY |
                                        PlaybackState.ACTION_SKIP_TO_PREVIOUS |
                                        PlaybackState.ACTION_SKIP_TO_NEXT |
                                        PlaybackState.ACTION_PLAY_PAUSE |
                                        PlaybackState.ACTION_PLAY_FROM_MEDIA_ID)
                                .build();
                        mediaSession.setPlaybackState(state);
                    }
                }.sendEmptyMessage(0);
            }
        }).start();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Handle SignalRInformation - when app has opened for second screen application.
        writeLog(Log.DEBUG, TAG, "Check Intent for Second Screen SignalR session ID.");
        // Every new intent overwrites the stored ID, with null when the extra is missing.
        signalRSessionID = intent.getStringExtra("com.amazon.extra.DIAL_PARAM");
        writeLog(Log.INFO, TAG, String.format("Second Screen - SignalR session ID is: %s", signalRSessionID));
        if (signalRSessionID != null) {
            joinSignalR();
        }
    }

    public void joinSignalR() {
        // If webView is still null nothing runs, and the ID stays stored until a later call
        // succeeds.
        if (signalRSessionID != null && webView != null) {
            webView.post(() -> {

                String secondScreenClientAction;
                // "Player" mode expects joinSession; the default player expects connect.
                if (usedJavaScriptPlayer.equals("Player")) {
                    secondScreenClientAction = "javascript:SecondScreen.joinSession(\"%s\")";
                } else {
                    secondScreenClientAction = "javascript:SecondScreen.connect(\"%s\")";
                }
                // The ID comes from an intent extra and is placed inside a double-quoted
                // JavaScript literal, so it is escaped first.
                String callAction = String.format(secondScreenClientAction, escapeJavaScript(signalRSessionID));
                writeLog(Log.INFO, TAG, String.format("Second Screen - SignalR run action %s", callAction));
                webView.loadUrl(callAction);
                // Cleared after use, so a repeated call does not join the same session twice.
                signalRSessionID = null;
            });
        }
    }

    /**
     * Override to parse additional app specific parameters, defaults to none
     *
     * @param parameters default parameters from webview
     * @param videoContent video content object loaded in webview
     * @return parameters required for tracking
     */
    public String getAdditionalParameter(String[] parameters, VideoContentItem videoContent) {
        return "";
    }

    public abstract void checkServer(String serverUrl);

    public void setSurvey(boolean survey) {
        this.survey = survey;
    }

    public boolean hasSurvey() {
        return survey;
    }

    public void setOnScreenLog(boolean onScreenLog) {
        PlatformBridge.onScreenLog = onScreenLog;

    }

    /**
     * Routes logging message to either control to log in console, or onscreen
     *
     * @param logLevel Log level of the message as specified in the android.util.Log object
     * @param TAG      TAG to add to the message
     * @param message  message to write to logfile
     */
    public void writeLog(int logLevel, String TAG, String message) {
        // On-screen logging falls back to the console while no WebView exists.
        if (PlatformBridge.onScreenLog) {
            if (getWebView() != null) {
                writeToScreen(logLevel, TAG, message);
            } else {
                writeToConsole(logLevel, TAG, message);
            }
        } else {
            writeToConsole(logLevel, TAG, message);
        }
    }

    /**
     * Escapes a value so it can be placed inside a quoted JavaScript string literal
     *
     * @param value value to escape, may be null
     * @return escaped value, or null when value is null
     */
    static String escapeJavaScript(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes must be doubled first; otherwise the backslashes added for quotes would be
        // doubled again. Example: a"b becomes a\"b. Null stays null, and String.format then prints
        // the text null.
        return value.replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\"", "\\\"")
                .replace("\n", "\\n")
                .replace("\r", "\\r");
    }

    /**
     * Writes the logging message to the onscreen debugger, verbose messages are shown as debug
     *
     * @param logLevel Log level of the message as specified in the android.util.Log object
     * @param TAG      TAG to add to the message
     * @param message  message to write to logfile
     */
    private void writeToScreen(int logLevel, String TAG, String message) {
        // Values are escaped before use because they go inside single-quoted literals in the
        // script.
        String safeTag = escapeJavaScript(TAG);
        String safeMessage = escapeJavaScript(message);

        runOnUiThread(() -> {
            switch (logLevel) {
                case Log.WARN:
                    getWebView().loadUrl(String.format("javascript:Log.write('%s', Log.WARN,'%s' , null);", safeTag, safeMessage));
                    break;
                case Log.ERROR:
                    getWebView().loadUrl(String.format("javascript:Log.write('%s', Log.ERROR,'%s' , null);", safeTag, safeMessage));
                    break;
                case Log.INFO:
                    getWebView().loadUrl(String.format("javascript:Log.write('%s', Log.INFO,'%s' , null);", safeTag, safeMessage));
                    break;
                case Log.VERBOSE:
                // Verbose is shown as debug; any other level, such as ASSERT, is dropped.
                case Log.DEBUG:
                    getWebView().loadUrl(String.format("javascript:Log.write('%s', Log.DEBUG,'%s' , null);", safeTag, safeMessage));
                    break;
            }

        });
    }

    /**
     * Writes the logging messages to  java console
     *
     * @param logLevel Log level of the message as specified in the android.util.Log object
     * @param TAG      TAG to add to the message
     * @param message  message to write to logfile
     */
    private void writeToConsole(int logLevel, String TAG, String message) {

        // Levels not listed, such as ASSERT, are dropped.
        switch (logLevel) {
            case Log.WARN:
                Log.w(TAG, message);
                break;
            case Log.ERROR:
                Log.e(TAG, message);
                break;
            case Log.VERBOSE:
                Log.v(TAG, message);
                break;
            case Log.DEBUG:
                Log.d(TAG, message);
                break;
            case Log.INFO:
                Log.i(TAG, message);
                break;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // Override LifeCycle to default
        if (this.hasDefaultKeyEvents()) {
            return super.dispatchKeyEvent(event);
        } else {
            // OnKeyDown / OnKeyUp Events

            if (event.getAction() == KeyEvent.ACTION_DOWN)
                onKeyDown(event.getKeyCode(), event);

            if (event.getAction() == KeyEvent.ACTION_UP)
                onKeyUp(event.getKeyCode(), event);

            if (event.isLongPress())
                onKeyLongPress(event.getKeyCode(), event);
        }

        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Override Lifecycle to default
        if (this.hasDefaultKeyEvents())
            return super.onKeyDown(keyCode, event);

        // Keys go to the main page while it is visible, otherwise to the popup.
        if (webView.getVisibility() == View.VISIBLE) {
            return MekBaseKeyEvents.onKeyDown(webView, keyCode, event) || super.onKeyDown(keyCode, event);
        } else {
            return MekBaseKeyEvents.onKeyDown(popupWebView, keyCode, event) || super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        // Override Lifecycle to default
        if (this.hasDefaultKeyEvents())
            return super.onKeyUp(keyCode, event);

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.getVisibility() == View.VISIBLE) {

                Log.d("KeyPress", "onKeyUp");
                // Back on the main page is sent to the page as key code 4, the value of
                // KEYCODE_BACK, and never closes the activity here.
                webView.loadUrl(String.format(MekBaseKeyEvents.KEYFUNCTION, "4"));
                return true;
            }
            // With the main page hidden, Back closes the popup and shows the main page again.
            if (popupWebView != null) {
                popupWebView.setVisibility(View.INVISIBLE);
                webView.setVisibility(View.VISIBLE);
                webView.bringToFront();
                if (null != popupWebView) {
                    popupWebView.removeAllViews();
                    ViewGroup layout = (ViewGroup) popupWebView.getParent();
                    layout.removeView(popupWebView);
                    popupWebView.destroy();
                    popupWebView = null;
                }
                webView.setVisibility(View.VISIBLE);
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);

    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {

        // Override Lifecycle to default
        if (this.hasDefaultKeyEvents())
            return super.onKeyLongPress(keyCode, event);

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Tracking is ended only when both tracking and a player exist; the process then
            // exits.
            if (VideoBridge.getInstance().getVideoTracking() != null && VideoBridge.getInstance().getPlayer() != null){
                VideoBridge.getInstance().getVideoTracking().endTracking();
            }
            super.finish();
            System.exit(0);
        }
        return super.onKeyLongPress(keyCode, event);
    }
}
