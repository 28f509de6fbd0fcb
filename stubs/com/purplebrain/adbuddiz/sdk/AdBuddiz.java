/*
 * Stand-in for the AdBuddiz ad service, which is outside code and is not rebuilt here.
 * It shows no ads: it only logs each call so that the app's own code runs.
 */
package com.purplebrain.adbuddiz.sdk;

import android.app.Activity;
import android.util.Log;

public final class AdBuddiz {

    public static void cacheAds(Activity activity) {
        Log.i("AdBuddiz", "stand-in: no ads to cache");
    }

    public static void showAd(Activity activity) {
        Log.i("AdBuddiz", "stand-in: no ad shown");
    }
}
