/*
 * Stand-in for the OneTrust headless SDK (not served by any registry). The answer of
 * OTPublishersHeadlessSDK.startSDK.
 */
package com.onetrust.otpublishers.headless.Public;

import com.onetrust.otpublishers.headless.Public.Response.OTResponse;

public interface OTCallback {
    void onSuccess(OTResponse otResponse);

    void onFailure(OTResponse otResponse);
}
