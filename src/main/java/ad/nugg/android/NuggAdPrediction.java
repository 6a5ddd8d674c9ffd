package ad.nugg.android;

import ad.nugg.android.Config.AdvertisingIdConfig;
import ad.nugg.android.Config.LocalStorage;
import ad.nugg.android.Config.PredictionConfig;
import ad.nugg.android.Tasks.RCPredictionTask;
import ad.nugg.android.Tasks.UTTask;
import ad.nugg.android.UI.NuggAdAlerts;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

/**
 * <h1>Nugg.ad Android SDK Library</h1>
 * The NuggAdPrediction class allows you to retrieve predictions and send UTs
 * using Nugg.ad's AI Targeting technology.
 *
 * <p><b>Note:</b> If the prediction task fails with an
 * {@code InterestBasedAdsDisabledException}, the listener's
 * {@code onPermissionDenied()} is called instead of {@code onError(Exception)}.
 * </p>
 *
 * To integrate the Nugg.ad's AI Targeting, you will have to write a class
 * implementing PredictionListener interface that can used to get callbacks from
 * JSON responses.<br>
 * You can then execute the tasks.
 */
@SuppressWarnings("unused")
public class NuggAdPrediction {
    /**
     * Every prediction and UT result is delivered to this listener. It is set only in the
     * constructor.
     */
    private PredictionListener mListener;

    /**
     * Class constructor.
     * @param listener The interface to use for callbacks
     */
    public NuggAdPrediction(PredictionListener listener) {
        mListener = listener;
    }

    /**
     * Retrieves a prediction from Nugg.ad's AI Targeting using RCPredictionTask
     * without additional arguments.
     * 
     * @param context A valid Activity Context.
     */
    public void retrievePrediction(final Context context) {
        retrievePrediction(context, null);
    }

    /**
     * Retrieves a prediction from Nugg.ad's AI Targeting using RCPredictionTask
     * with predictionConfig.
     *
     * @param predictionConfig A prediction config.
     * @param context       A valid Activity Context.
     */
    public void retrievePrediction(final PredictionConfig predictionConfig, Context context) {
        retrievePrediction(context, null, predictionConfig);
    }

    /**
     * Retrieves a prediction from Nugg.ad's AI Targeting using RCPredictionTask
     * along with additional arguments: {@code Content} and {@code Style}.
     * 
     * @param context A valid Activity Context.
     * @param content The {@code Content} enumerator.
     * @param style   The {@code Style} enumerator.
     */
    public void retrievePrediction(final Context context, final Content content,
                                   final Style style) {
        String arguments = null;
        // Arguments are sent only when both values are set. If either is NONE, arguments stay null
        // and the request carries no content or style. For example, CARS with ECOMMERCE gives
        // "CARS,ECOMMERCE".
        if (content != Content.NUGG_AD_TG_CONTENT_NONE && style != Style.NUGG_AD_TG_STYLE_NONE)
        {
            arguments = content.toString() + "," + style.toString();
        }

        retrievePrediction(context, arguments);
    }

    /**
     * Retrieves a prediction from Nugg.ad's AI Targeting using RCPredictionTask
     * along with additional arguments: {@code PredictionConfig}, {@code Content} and {@code Style}.
     *
     * @param predictionConfig A prediction config.
     * @param context       A valid Activity Context.
     * @param content       The {@code Content} enumerator.
     * @param style         The {@code Style} enumerator.
     */
    public void retrievePrediction(final PredictionConfig predictionConfig, final Context context, final Content content,
                                   final Style style) {
        String arguments = null;
        // Same rule as the overload without a config: if either value is NONE, null arguments are
        // passed along with the given config.
        if (content != Content.NUGG_AD_TG_CONTENT_NONE && style != Style.NUGG_AD_TG_STYLE_NONE)
        {
            arguments = content.toString() + "," + style.toString();
        }

        retrievePrediction(predictionConfig, context, arguments);
    }

    /**
     * Retrieves a prediction from Nugg.ad's AI Targeting using RCPredictionTask
     * along with additional arguments: content and style.
     *
     * @param context A valid Activity Context.
     * @param content A {@code String} - The given content.
     * @param style   A {@code String} - The given style.
     */
    public void retrievePrediction(final Context context, final String content,
                                   final String style) {
        // The two strings are always joined with a comma, with no check for empty values. Two
        // empty strings give "," and a null value becomes the text "null".
        retrievePrediction(context, content + "," + style);
    }

    /**
     * Retrieves a prediction from Nugg.ad's AI Targeting using RCPredictionTask
     * along with additional arguments: content and style.
     *
     * @param predictionConfig A prediction config.
     * @param context   A valid Activity Context.
     * @param content   A {@code String} - The given content.
     * @param style     A {@code String} - The given style.
     */
    public void retrievePrediction(final PredictionConfig predictionConfig, final Context context, final String content,
                                   final String style) {
        // Same joining as the overload without a config, but the caller's PredictionConfig is
        // passed through instead of a default one.
        retrievePrediction(context, content + "," + style, predictionConfig);
    }
    private void retrievePrediction(final Context context, final String arguments) {
        // When no config is given, a default PredictionConfig is built from the context for each
        // request.
        retrievePrediction(context, arguments, new PredictionConfig(context));
    }

    /**
     * Retrieves a prediction from Nugg.ad's AI Targeting using RCPredictionTask
     * along with additional arguments: PredictionConfig, content, style.
     *
     * @param predictionConfig The given PredictionConfig.
     * @param context   A valid Activity Context.
     * @param arguments The given arguments.
     */
    private void retrievePrediction(final PredictionConfig predictionConfig, final Context context, final String arguments)
    {
        retrievePrediction(context, arguments, predictionConfig);
    }
    /**
     * Order is disclaimer check first, then the network task. A null context can still reach the
     * disclaimer branch, but no task is ever started without a context.
     */
    private void retrievePrediction(final Context context, final String arguments, PredictionConfig predictionConfig) {
        // Check whether or not the disclaimer dialog has already been approved
        if (!LocalStorage.isDisclaimerApproved(context)) {
            // If not - check to see whether or not the client handled that on their own
            if (!(mListener.onShowDisclaimerDialog()))
            {
                NuggAdAlerts.showDisclaimerDialog(context, new NuggAdAlerts.DisclaimerDialogListener() {
                    @Override
                    public void onComplete(Boolean approved) {
                        Log.d("Nugg.ad", "Disclaimer was shown and the user selected: " + approved);
                        if (approved) {
                            // The retry reuses the PredictionConfig passed to this call.
                            retrievePrediction(context, arguments, predictionConfig);
                        }
                    }
                });

                // No task starts while the dialog is open. Only an approving answer restarts the
                // request from the callback above. A declined answer ends it with no listener
                // callback.
                return;
            } else if (context == null)
                return;

            // This is reached only when the listener handled the disclaimer and the context is
            // non-null. Approval is stored before the task starts.
            LocalStorage.setDisclaimerApproved(context);
        }
        // With a null context nothing is sent and no listener method is called.
        if (context != null) {
            new RCPredictionTask(context, arguments, predictionConfig, new RCPredictionTask.RCPredictionTaskListener() {

                @Override
                public void onResponse(final JSONObject jsonResponse) {
                    // Callbacks reach the UI thread only for an Activity context. runOnUiThread
                    // runs at once when already on that thread and posts otherwise. With any other
                    // context the listener is called on the thread that invoked this callback.
                    if (context instanceof Activity) {
                        Activity activity = (Activity) context;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mListener.onResponse(jsonResponse);
                            }
                        });
                    } else {
                        mListener.onResponse(jsonResponse);
                    }
                }

                @Override
                public void onShowSurvey(final String surveyUrl) {
                    if (context == null) {
                        return;
                    }

                    // The listener is asked about the survey first; the library dialog shows only
                    // when it declines. Only an Activity context moves this to the UI thread.
                    if (mListener != null) {
                        if (context instanceof Activity) {
                            final Activity activity = (Activity) context;
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    boolean didShowSurvey = mListener.onShowSurvey(surveyUrl);
                                    if (!didShowSurvey) {
                                        NuggAdAlerts.showSurveyDialog(activity, surveyUrl);
                                    }
                                }
                            });
                        } else if (!mListener.onShowSurvey(surveyUrl)) {
                            NuggAdAlerts.showSurveyDialog(context, surveyUrl);
                        }
                    } else {
                        NuggAdAlerts.showSurveyDialog(context, surveyUrl);
                    }
                }

                @Override
                public void onFailure(final Exception e) {
                    Log.d("Nugg.ad", "Fail");
                    // Matching is by exact class, not instanceof. A subclass of
                    // InterestBasedAdsDisabledException goes to onError rather than
                    // onPermissionDenied.
                    if (e.getClass() == AdvertisingIdConfig.InterestBasedAdsDisabledException.class)
                        Log.d("Nugg.ad", "NOTE: DISABLED INTEREST");
                    if (context == null) {
                        return;
                    }
                    if (context instanceof Activity) {
                        Activity activity = (Activity) context;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The same exact-class rule decides between onPermissionDenied and
                                // onError, so both branches below must keep matching it.
                                if (e.getClass() == AdvertisingIdConfig.InterestBasedAdsDisabledException.class)
                                {
                                    mListener.onPermissionDenied();
                                } else {
                                    mListener.onError(e);
                                }
                            }
                        });
                    } else {
                        if (e.getClass() == AdvertisingIdConfig.InterestBasedAdsDisabledException.class)
                        {
                            mListener.onPermissionDenied();
                        } else {
                            mListener.onError(e);
                        }
                    }
                }
            })
            .execute();
        }
    }

    /**
     * Sends UTs to Nugg.ad's AI Targeting.
     *
     * @param context  A valid Context.
     * @param products An array containing instances of UTProduct.
     */
    public void sendUT(final Context context, UTProduct[] products) {
        if (context != null) {
            new UTTask(context, products, new UTTask.UTTaskListener() {

                @Override
                public void onResponse() {
                    if (context == null) {
                        return;
                    }
                    // Success is delivered on the UI thread only for an Activity context.
                    // Otherwise it is delivered on the thread that invoked this callback.
                    if (context instanceof Activity) {
                        Activity activity = (Activity) context;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mListener.onUTSuccess();
                            }
                        });
                    } else {
                        mListener.onUTSuccess();
                    }
                }

                @Override
                public void onFailure(final Exception e) {
                    if (context == null) {
                        return;
                    }
                    // UT failures are delivered through onError, using the same threading rule as
                    // success.
                    if (context instanceof Activity) {
                        Activity activity = (Activity) context;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mListener.onError(e);
                            }
                        });
                    } else {
                        mListener.onError(e);
                    }
                }
            })
            .execute();
        }
    }

    /**
     * Sends a single UT to Nugg.ad's AI Targeting.
     *
     * @param context  A valid Context.
     * @param id       The article ID.
     * @param quantity The article quantity.
     * @param price    The article price.
     */
    public void sendUT(final Context context, String id, Integer quantity, Integer price) {
        // UTProduct takes price first and id last, the reverse of this method's parameter order.
        // Keep the arguments in this order when editing.
        UTProduct product = new UTProduct(price, quantity, id);
        UTProduct[] items = new UTProduct[1];
        items[0] = product;

        // A single article is wrapped in a one-element array so it goes through the same task and
        // callbacks as a batch.
        sendUT(context, items);
    }

    /**
     * Sends a single UT to Nugg.ad's AI Targeting.
     *
     * @param context  A valid Context.
     * @param id       The article ID.
     * @param quantity The article quantity.
     */
    public void sendUT(final Context context, String id, Integer quantity) {
        // Price is left null when only id and quantity are known.
        sendUT(context, id, quantity, null);
    }

    /**
     * Sends a single UT to Nugg.ad's AI Targeting with a quantity of -1.
     *
     * @param context   A valid Context.
     * @param articleId The article ID.
     */
    public void sendUT(final Context context, String articleId) {
        // A single-article UT is sent with quantity -1 and a null price.
        sendUT(context, articleId, -1, null);
    }

    // RESPONSE LISTENER
    /**
     * An interface which should be implemented and passed to
     * NuggAdPrediction constructor to get callbacks from the prediction tasks.
     */
    public interface PredictionListener {
        /**
         * Called when a prediction retrieval returned a response.
         * @param jsonResponse The returned JSON response.
         */
        void onResponse(JSONObject jsonResponse);
        /**
         * Called when a survey should be shown. If this returns false,
         * a survey dialog is shown by the library.
         * @param surveyUrl The URL for the survey.
         * @return Whether or not the survey was handled by the client.
         */
        boolean onShowSurvey(String surveyUrl);
        /**
         * Called when the disclaimer has not been approved yet. If this returns
         * false, the library shows its own disclaimer dialog.
         *
         * @return Whether or not the client handled the disclaimer.
         */
        boolean onShowDisclaimerDialog();
        /**
         * An on permission denied response informing the client that they cannot perform a prediction because
         * interest-based ads are disabled.
         */
        void onPermissionDenied();
        /**
         * An error occurred while retrieving a prediction or sending UTs.
         * @param error Detailed error description.
         */
        void onError(Exception error);
        /**
         * UTs were sent successfully.
         */
        void onUTSuccess();
        /**
         * An error occurred when sending UTs to Nugg.ad servers.
         * @param error Detailed error description.
         */
        void onUTError(Exception error);
    }

    // The standard Listener class, if passed server responses can simply
    // be ignored
    @SuppressWarnings("EmptyMethod")
    public static class Listener implements PredictionListener {

        /**
         * The defaults do nothing. Both boolean hooks return false, so the library shows its own
         * survey and disclaimer dialogs.
         */
        @Override
        public void onResponse(JSONObject jsonResponse) {

        }

        @Override
        public boolean onShowSurvey(String surveyUrl) {
            // Override this if you want to use your own UI for showing the
            // survey
            return false;
        }

        /**
         * Overriding this to return true marks the disclaimer as approved without showing any
         * dialog.
         */
        @Override
        public boolean onShowDisclaimerDialog() {
            // Override this if you want to use own dialog
            return false;
        }

        @Override
        public void onPermissionDenied() {
            // Override this if you want to react to interest-based ads being disabled
        }

        @Override
        public void onError(Exception error) {
            // Override this if you care about errors, which have occurred
        }

        @Override
        public void onUTSuccess() {
            // Override this method if you care about UTs being sent
        }

        @Override
        public void onUTError(Exception error) {
            // Override this if you care about errors that have occurred sending UTs
        }
    }
    /**
     * The Content areas available.<br>
     * Use by passing one of these to retrievePrediction
     */
    public enum Content {
        /**
         * NONE has to stay in this enum. retrievePrediction compares against it to decide that no
         * arguments are sent.
         */
        NUGG_AD_TG_CONTENT_NONE,
        NUGG_AD_TG_CONTENT_CONSUMER_ELECTRONIC_AUDIO,
        NUGG_AD_TG_CONTENT_COMPUTER_HARDWARE,
        NUGG_AD_TG_CONTENT_COMPUTER_SOFTWARE_NON_GAMES,
        NUGG_AD_TG_CONTENT_CONSUMER_ELECTRONIC_COMPUTER,
        NUGG_AD_TG_CONTENT_HARDWARE_HARDWARE_EQUIPMENT,
        NUGG_AD_TG_CONTENT_DEVICES_NOTEBOOK,
        NUGG_AD_TG_CONTENT_DEVICES_PC,
        NUGG_AD_TG_CONTENT_DEVICES_TABLETS_GADGETS,
        NUGG_AD_TG_CONTENT_CELL_PHONE_EQUIPMENT,
        NUGG_AD_TG_CONTENT_CELL_PHONE_DEVICES,
        NUGG_AD_TG_CONTENT_CELL_PHONE,
        NUGG_AD_TG_CONTENT_PHOTO,
        NUGG_AD_TG_CONTENT_PHOTO_DEVICES,
        NUGG_AD_TG_CONTENT_PHOTO_EQUIPMENT,
        NUGG_AD_TG_CONTENT_CONSUMER_ELECTRONIC_TV,
        NUGG_AD_TG_CONTENT_CONSUMER_ELECTRONIC_TV_EQUIPMENT,
        NUGG_AD_TG_CONTENT_CONSUMER_ELECTRONIC,
        NUGG_AD_TG_CONTENT_DATING,
        NUGG_AD_TG_CONTENT_ENTERTAINMENT_CHAT,
        NUGG_AD_TG_CONTENT_ENTERTAINMENT_HOROSCOPE,
        NUGG_AD_TG_CONTENT_LOTTERY,
        NUGG_AD_TG_CONTENT_ENTERTAINMENT_HUMOUR,
        NUGG_AD_TG_CONTENT_LOTTERY_SPORTS_BETTING,
        NUGG_AD_TG_CONTENT_ENTERTAINMENT_QUIZ,
        NUGG_AD_TG_CONTENT_ENTERTAINMENT,
        NUGG_AD_TG_CONTENT_EROTIC,
        NUGG_AD_TG_CONTENT_BEAUTY_AND_CARE,
        NUGG_AD_TG_CONTENT_FASHION,
        NUGG_AD_TG_CONTENT_FASHION_FASHION_MEN,
        NUGG_AD_TG_CONTENT_FASHION_FASHION_WOMEN,
        NUGG_AD_TG_CONTENT_HEALTH,
        NUGG_AD_TG_CONTENT_HEALTH_PSYCHOLOGY,
        NUGG_AD_TG_CONTENT_FASHION_AND_BEAUTY,
        NUGG_AD_TG_CONTENT_FAMILY_KIDS,
        NUGG_AD_TG_CONTENT_FAMILY,
        NUGG_AD_TG_CONTENT_COOKING,
        NUGG_AD_TG_CONTENT_FURNITURE,
        NUGG_AD_TG_CONTENT_FURNISHING,
        NUGG_AD_TG_CONTENT_GARDEN,
        NUGG_AD_TG_CONTENT_GROCERIES,
        NUGG_AD_TG_CONTENT_HOME_IMPROVEMENT,
        NUGG_AD_TG_CONTENT_HOME_AND_GARDEN_HOUSEHOLD,
        NUGG_AD_TG_CONTENT_HOME_AND_GARDEN_INSURANCE,
        NUGG_AD_TG_CONTENT_HOME_AND_GARDEN_PETS,
        NUGG_AD_TG_CONTENT_RATES,
        NUGG_AD_TG_CONTENT_RATES_TELECOM,
        NUGG_AD_TG_CONTENT_RATES_MOBILE_PHONE,
        NUGG_AD_TG_CONTENT_RATES_LANDLINE_PHONE,
        NUGG_AD_TG_CONTENT_RATES_INTERNET_ACCESS,
        NUGG_AD_TG_CONTENT_RATES_ELECTRICITY,
        NUGG_AD_TG_CONTENT_RATES_GAS,
        NUGG_AD_TG_CONTENT_HOME_AND_GARDEN_ADVICE_AND_CONSULTING,
        NUGG_AD_TG_CONTENT_HOME_AND_GARDEN,
        NUGG_AD_TG_CONTENT_INFO_NEWS_ECONOMY,
        NUGG_AD_TG_CONTENT_INFO_NEWS_WARRANTS_AND_OPTIONS,
        NUGG_AD_TG_CONTENT_INFO_NEWS_CREDITS_AND_LOANS,
        NUGG_AD_TG_CONTENT_INFO_NEWS_FINANCE,
        NUGG_AD_TG_CONTENT_INFO_NEWS_KNOWLEDGE,
        NUGG_AD_TG_CONTENT_INFO_NEWS,
        NUGG_AD_TG_CONTENT_INFO_NEWS_POLITICS,
        NUGG_AD_TG_CONTENT_INFO_NEWS_REGIONAL,
        NUGG_AD_TG_CONTENT_INFO_NEWS_INTERNAL_POLICY,
        NUGG_AD_TG_CONTENT_INFO_NEWS_FOREIGN_POLICY,
        NUGG_AD_TG_CONTENT_INFO_NEWS_SOCIETY,
        NUGG_AD_TG_CONTENT_INFO_NEWS_SOCIETY_VIPS,
        NUGG_AD_TG_CONTENT_INFO_NEWS_SPORTS,
        NUGG_AD_TG_CONTENT_INFO_NEWS_MOTORSPORTS,
        NUGG_AD_TG_CONTENT_INFO_NEWS_BOXING,
        NUGG_AD_TG_CONTENT_INFO_NEWS_GOLF,
        NUGG_AD_TG_CONTENT_INFO_NEWS_TENNIS,
        NUGG_AD_TG_CONTENT_INFO_NEWS_TREND_SPORTS,
        NUGG_AD_TG_CONTENT_INFO_NEWS_FOOTBALL,
        NUGG_AD_TG_CONTENT_INFO_NEWS_FOOTBALL_LEAGUES,
        NUGG_AD_TG_CONTENT_INFO_NEWS_FOOTBALL_INTERNATIONAL,
        NUGG_AD_TG_CONTENT_INFO_NEWS_SPORT_OTHER,
        NUGG_AD_TG_CONTENT_ART,
        NUGG_AD_TG_CONTENT_WEATHER,
        NUGG_AD_TG_CONTENT_BOOKS_COMIC,
        NUGG_AD_TG_CONTENT_LIFESTYLE_AND_LEISURE_BOOKS,
        NUGG_AD_TG_CONTENT_COMPUTER_GAMES_CONSOLE,
        NUGG_AD_TG_CONTENT_COMPUTER_GAMES,
        NUGG_AD_TG_CONTENT_EDUCATION_UNIVERSITY,
        NUGG_AD_TG_CONTENT_EDUCATION_SCHOOL,
        NUGG_AD_TG_CONTENT_EDUCATION,
        NUGG_AD_TG_CONTENT_EVENTS,
        NUGG_AD_TG_CONTENT_GASTRONOMY_RESTAURANTS,
        NUGG_AD_TG_CONTENT_GASTRONOMY_CLUBBING,
        NUGG_AD_TG_CONTENT_GASTRONOMY,
        NUGG_AD_TG_CONTENT_MOVIES,
        NUGG_AD_TG_CONTENT_RADIO,
        NUGG_AD_TG_CONTENT_MUSIC_ROCK,
        NUGG_AD_TG_CONTENT_MUSIC_POP,
        NUGG_AD_TG_CONTENT_MUSIC_CLASSICAL_MUSIC,
        NUGG_AD_TG_CONTENT_MUSIC_HIPHOP,
        NUGG_AD_TG_CONTENT_MUSIC_MUSIC_INSTRUMENTS,
        NUGG_AD_TG_CONTENT_MUSIC_REGGAE,
        NUGG_AD_TG_CONTENT_MUSIC_ELECTRO,
        NUGG_AD_TG_CONTENT_MUSIC_BLUES_JAZZ,
        NUGG_AD_TG_CONTENT_MUSIC_AUDIO_BOOK,
        NUGG_AD_TG_CONTENT_MUSIC_SONGS_CHILDREN,
        NUGG_AD_TG_CONTENT_MUSIC,
        NUGG_AD_TG_CONTENT_SPORTS_EQUIPMENT,
        NUGG_AD_TG_CONTENT_SPORTS_ACCESSORIES,
        NUGG_AD_TG_CONTENT_SPORTS_EQUIPMENT_BIKE,
        NUGG_AD_TG_CONTENT_SPORTS_OUTDOOR,
        NUGG_AD_TG_CONTENT_LIFESTYLE_AND_LEISURE,
        NUGG_AD_TG_CONTENT_MARKET_PLACE_JOBS,
        NUGG_AD_TG_CONTENT_MARKET_PLACE_REAL,
        NUGG_AD_TG_CONTENT_MARKET_PLACE,
        NUGG_AD_TG_CONTENT_SERVICE_CUSTOMER_SERVICE,
        NUGG_AD_TG_CONTENT_SERVICE_DIRECTORIES,
        NUGG_AD_TG_CONTENT_SERVICE_OBLIGATORY,
        NUGG_AD_TG_CONTENT_TV_COMEDY,
        NUGG_AD_TG_CONTENT_TV_DRAMA,
        NUGG_AD_TG_CONTENT_TV_MYSTERY,
        NUGG_AD_TG_CONTENT_TV_HORROR,
        NUGG_AD_TG_CONTENT_TV_THRILLER,
        NUGG_AD_TG_CONTENT_TV_ACTION,
        NUGG_AD_TG_CONTENT_TV_SF_F,
        NUGG_AD_TG_CONTENT_TV_WESTERN,
        NUGG_AD_TG_CONTENT_TV_EROTIC,
        NUGG_AD_TG_CONTENT_TV_DOCUMENTARY,
        NUGG_AD_TG_CONTENT_TV_LIFESTYLE_MAGAZINES,
        NUGG_AD_TG_CONTENT_TV_SHOW,
        NUGG_AD_TG_CONTENT_TV_TALK_SHOWS,
        NUGG_AD_TG_CONTENT_TV_TV_PROGRAMME,
        NUGG_AD_TG_CONTENT_TV_TV_SERIES,
        NUGG_AD_TG_CONTENT_TV_SERIES_COMEDY,
        NUGG_AD_TG_CONTENT_TV_SERIES_WOMEN,
        NUGG_AD_TG_CONTENT_TV_SERIES_THRILLER,
        NUGG_AD_TG_CONTENT_TV_SERIES_MYSTERY,
        NUGG_AD_TG_CONTENT_TV_SERIES_DRAMA,
        NUGG_AD_TG_CONTENT_TV_SERIES_HORROR,
        NUGG_AD_TG_CONTENT_TV_SERIES_ACTION,
        NUGG_AD_TG_CONTENT_TV_SERIES_SF_F,
        NUGG_AD_TG_CONTENT_TV_SERIES_WESTERN,
        NUGG_AD_TG_CONTENT_TV_SERIES_EROTIC,
        NUGG_AD_TG_CONTENT_TELEVISION,
        NUGG_AD_TG_CONTENT_TRAVEL_ACCOMODATIONS,
        NUGG_AD_TG_CONTENT_TRAVEL_BOOKING,
        NUGG_AD_TG_CONTENT_TRAVEL_CAR_RENTAL,
        NUGG_AD_TG_CONTENT_TRAVEL_LAST_MINUTE,
        NUGG_AD_TG_CONTENT_TRAVEL_ROUTE_PLANNER,
        NUGG_AD_TG_CONTENT_TRAVEL_TICKETS,
        NUGG_AD_TG_CONTENT_TRAVEL_TRAVEL_PLANNING,
        NUGG_AD_TG_CONTENT_TRAVEL,
        NUGG_AD_TG_CONTENT_VEHICLES_CAMPMOBILES_AND_CARAVANS,
        NUGG_AD_TG_CONTENT_CARS,
        NUGG_AD_TG_CONTENT_CARS_CAR_SUPPLIES,
        NUGG_AD_TG_CONTENT_CARS_MARKETPLACE_FOR_CARS,
        NUGG_AD_TG_CONTENT_CARS_MARKETPLACE_NEW,
        NUGG_AD_TG_CONTENT_CARS_MARKETPLACE_USED,
        NUGG_AD_TG_CONTENT_CARS_VINTAGE_CARS,
        NUGG_AD_TG_CONTENT_VEHICLES_MOTOR_BIKE,
        NUGG_AD_TG_CONTENT_VEHICLES_UTILITY_VEHICLE;

        @Override
        @SuppressWarnings("StringReplaceAll")
        public String toString() {
            // Only the prefix is removed, so the value sent is the rest of the constant name. For
            // example, NUGG_AD_TG_CONTENT_CARS_VINTAGE_CARS becomes "CARS_VINTAGE_CARS". Renaming
            // a constant changes what is sent.
            String name = name().toUpperCase();
            name = name.replace("NUGG_AD_TG_CONTENT_", "");
            return name;
        }
    }
    /**
     * The Style areas available.<br>
     * Use by passing one of these to retrievePrediction
     */
    public enum Style {
        /**
         * NONE has to stay in this enum. retrievePrediction compares against it to decide that no
         * arguments are sent.
         */
        NUGG_AD_TG_STYLE_NONE,
        NUGG_AD_TG_STYLE_CLASSIFIED,
        NUGG_AD_TG_STYLE_ECOMMERCE,
        NUGG_AD_TG_STYLE_EDITORIAL_CONTENT,
        NUGG_AD_TG_STYLE_EDITORIAL_CONT_PICTURE,
        NUGG_AD_TG_STYLE_EDITORIAL_CONT_VIDEO,
        NUGG_AD_TG_STYLE_GENERATED,
        NUGG_AD_TG_STYLE_UGC_FORUM,
        NUGG_AD_TG_STYLE_UGC_IMAGES,
        NUGG_AD_TG_STYLE_UGC_VIDEO;

        @Override
        @SuppressWarnings("StringReplaceAll")
        public String toString() {
            // Only the prefix is removed. For example, NUGG_AD_TG_STYLE_UGC_VIDEO becomes
            // "UGC_VIDEO", so renaming a constant changes the value sent.
            String name = name().toUpperCase();
            name = name.replace("NUGG_AD_TG_STYLE_", "");
            return name;
        }
    }
}
