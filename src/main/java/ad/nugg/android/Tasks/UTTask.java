/*
 * Sends an array of UT products as a single ut request. Each product becomes an encoded
 * "products[data]" name whose value is AIDA and TTL joined by a comma, followed by '&'. dpid is
 * appended last, and NuggAdConfig then adds the domain, path and tok. The listener is told
 * onResponse for any HTTP response and onFailure for network or ID errors, so both products and
 * the listener must be non-null.
 */
package ad.nugg.android.Tasks;

import ad.nugg.android.Config.AdvertisingIdConfig;
import ad.nugg.android.Config.NuggAdConfig;
import ad.nugg.android.Config.PredictionConfig;
import ad.nugg.android.Network.ApiClient;
import ad.nugg.android.UTProduct;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.squareup.okhttp.Response;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;

/**
 * Task to send UT requests to Nugg
 */
public class UTTask extends AsyncTask<Void, Void, Void> {
    public interface UTTaskListener {
        void onResponse();
        void onFailure(Exception error);
    }

    private UTProduct[] products;
    private UTTaskListener listener;
    private WeakReference<Context> mWeakContext;

    public UTTask(Context context, UTProduct[] products, UTTaskListener listener) {
        this.listener = listener;
        this.products = products;
        mWeakContext = new WeakReference<Context>(context);
    }

    @Override
    protected Void doInBackground(Void... params) {
        Context context = mWeakContext.get();

        StringBuilder builder = new StringBuilder();
        String productTemplate;

        // An empty array leaves only the dpid parameter.
        for (UTProduct p: products) {
            productTemplate = "";
            // -1 means AIDA is omitted. Example: AIDA 5 and ttl "30" give "5,30"; AIDA -1 and ttl
            // "30" give ",30"; neither gives an empty value.
            if (p.getAIDA() != -1)
                productTemplate += Integer.toString(p.getAIDA());

            if (p.getTtl() != null)
                productTemplate += "," + p.getTtl();

            try {
                // Only the name is encoded; the value goes in raw. Example: data "x" gives
                // "products%5Bx%5D=5,30".
                builder.append(
                    URLEncoder.encode("products[" + p.getData() + "]", "UTF-8") +
                    "=" + productTemplate
                );
                // The trailing '&' is always followed by dpid, so the parameter string never ends
                // in '&'.
                builder.append("&");
            } catch (UnsupportedEncodingException e) {
                // An encoding failure drops only that product.
                Log.d("Nugg.ad", "Error encoding product param name: " + e);
                e.printStackTrace();
            }
        }

        final String dpidKey = "dpid=";
        NuggAdConfig config = new NuggAdConfig(context, null, new PredictionConfig(context));
        // dpid is written into params here and not by NuggAdConfig, whose two-argument
        // getUrlString adds only domain, path and tok.
        builder.append(dpidKey).append(config.getDataProviderId());

        try {
            String url = config.getUrlString("ut", builder.toString());
            Log.d("Nugg.ad", "UT URL: " + url);
            ApiClient client = new ApiClient(new ApiClient.ApiClientListener() {
                @Override
                public void onResponse(Response response) {
                    // Any HTTP status counts as success, since ApiClient reports only IOException
                    // as an error.
                    Log.d("Nugg.ad", "UT Success");
                    listener.onResponse();
                }

                @Override
                public void onError(Exception error) {
                    Log.d("Nugg.ad", "UT Fail");
                    listener.onFailure(error);
                }
            });
            client.execute(url);
        }
        catch (AdvertisingIdConfig.InterestBasedAdsDisabledException | GooglePlayServicesNotAvailableException e) {
            listener.onFailure(e);
            e.printStackTrace();
        }

        return null;
    }
}
