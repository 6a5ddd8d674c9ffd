/*
 * Routes page calls made through doAction, matching the method name case-insensitively with a
 * German-locale lower-casing. "onAppReady" first starts consent management through
 * MainActivity.startCmp and then goes to the base class, "openCmp" opens the consent screen and
 * returns "", and every other name passes to MekBaseJSInterface unchanged.
 */
package com.quatano.dmax;

import android.webkit.JavascriptInterface;

import com.quatano.cmp.CMP;
import com.quatano.common.android.MekBaseJSInterface;

import java.util.Locale;

public class ExtendedJSInterface extends MekBaseJSInterface {
    private MainActivity activity;

    ExtendedJSInterface(MainActivity activity)
    {
        super(activity);
        this.activity = activity;
    }

    @Override
    @JavascriptInterface
    public String doAction(String method, String[] parameter) {
        switch (method.toLowerCase(Locale.GERMAN)) {

            case "onappready":
                activity.startCmp();
                // The base class gets the name in its canonical casing, whatever casing the page
                // used.
                return super.doAction("onAppReady", parameter);
            case "opencmp":
                CMP.openCmp();
                return "";
            default:
                return super.doAction(method, parameter);
        }
    }
}
