// Stand-in for the ad SDK's ad listener: the SDK calls onRewarded when an ad's reward is earned.
package com.gameexcellent.lib;

import com.gameexcellent.lib.ads.model.AdBase;

public abstract class AdListener {
    public void onRewarded(AdBase ad) {
    }
}
