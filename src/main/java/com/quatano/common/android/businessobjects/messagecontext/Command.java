/*
 * A Gson data object for one command: its name, a context string and a map of string values,
 * written under the JSON keys Name, Context and Values.
 */
package com.quatano.common.android.businessobjects.messagecontext;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class Command {

    @SerializedName("Name")
    private String name;

    @SerializedName("Context")
    private String context;

    @SerializedName("Values")
    private Map<String, String> values;

    public void setName(String name) {
        this.name = name;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public void setValues(Map<String, String> values) {
        this.values = values;
    }
}
