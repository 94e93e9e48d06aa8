// Stand-in for Google AdMob's SDK entry point; this stand-in needs no set-up and reaches no network.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String applicationId) {
    }
}
