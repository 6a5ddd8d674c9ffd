package com.quatano.common.android.businessobjects.messagecontext;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * The message the page's application manager receives; toString gives its JSON.
 */
public class MessageEnvelope {

    @SerializedName("Message")
    private Message message;

    public void setMessage(Message message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
