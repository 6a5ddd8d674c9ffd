/*
 * Holds the four identifiers used to build requests, either passed in directly or read from the
 * app's string resources; nothing changes them after construction.
 */
package ad.nugg.android.Config;

import ad.nugg.android.R;

import android.content.Context;
import android.content.res.Resources;

public class PredictionConfig {
    private String appId;
    private String domain;
    private String dataProviderId;
    private String networkId;

    /**
     * Values are stored as given, nulls included, and are later concatenated into URLs.
     */
    public PredictionConfig(String appId, String domain, String dataProviderId, String networkId) {
        this.appId = appId;
        this.domain = domain;
        this.dataProviderId = dataProviderId;
        this.networkId = networkId;
    }

    /**
     * Each getString throws Resources.NotFoundException if the host app's resources lack the
     * string, so all four must be defined.
     */
    public PredictionConfig(Context context) {
        Resources res = context.getResources();
        this.appId = res.getString(R.string.nugg_app_id);
        this.domain = res.getString(R.string.nugg_domain);
        this.dataProviderId = res.getString(R.string.nugg_data_provider_id);
        this.networkId = res.getString(R.string.nugg_networkid);
    }

    public String getAppId() {
        return this.appId;
    }

    public String getDomain() {
        return this.domain;
    }

    public String getDataProviderId() {
        return this.dataProviderId;
    }

    public String getNetworkId() {
        return this.networkId;
    }
}
