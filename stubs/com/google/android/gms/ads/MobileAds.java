// Stand-in for Google Mobile Ads' start-up: the stand-in ad service needs no set-up.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context) {
    }
}
