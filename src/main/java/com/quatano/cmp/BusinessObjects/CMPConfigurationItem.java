/*
 * One vendor entry for Gson, whose capitalised JSON keys map onto lowercase public fields.
 */
package com.quatano.cmp.BusinessObjects;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CMPConfigurationItem {

    @SerializedName("Name")
    public String name;

    @SerializedName("ClientId")
    public String clientId;

    @SerializedName("VendorId")
    public String vendorId;

    /**
     * Gson leaves this false when the JSON omits the key.
     */
    @SerializedName("Enabled")
    public boolean enabled;

    @SerializedName("Platforms")
    public List<String> platforms;
}
