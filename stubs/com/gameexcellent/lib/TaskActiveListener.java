// Stand-in for the ad SDK's offer-reward listener.
package com.gameexcellent.lib;

import android.content.Context;

public interface TaskActiveListener {
    void onReward(Context context, int rewardAmount);
}
