/*
 * Wraps one Command under the JSON key "Command" for MessageEnvelope's output.
 */
package com.quatano.common.android.businessobjects.messagecontext;

import com.google.gson.annotations.SerializedName;

public class Message {

    @SerializedName("Command")
    private Command command;

    public void setCommand(Command command) {
        this.command = command;
    }
}
