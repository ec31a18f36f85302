// Stand-in for Google Mobile Ads (not served by Maven Central): the error of a failed ad load.
// Ads never fail to load here, so nothing creates one.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {

    LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
