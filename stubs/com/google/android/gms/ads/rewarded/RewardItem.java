// Stand-in for Google Mobile Ads' reward: every unit gives the same one.
package com.google.android.gms.ads.rewarded;

public class RewardItem {
    public int getAmount() {
        return 10;
    }

    public String getType() {
        return "coins";
    }
}
