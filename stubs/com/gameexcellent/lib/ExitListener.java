// Stand-in for the ad SDK's exit-dialog listener.
package com.gameexcellent.lib;

public interface ExitListener {
    void onExit();

    void onNo();
}
