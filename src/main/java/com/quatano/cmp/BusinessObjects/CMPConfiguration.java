/*
 * Gson maps the JSON "Vendors" key onto this list of vendor entries.
 */
package com.quatano.cmp.BusinessObjects;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CMPConfiguration {

    @SerializedName("Vendors")
    public List<CMPConfigurationItem> vendors;
}
