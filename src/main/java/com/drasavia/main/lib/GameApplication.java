/*
 * Application subclass that installs MultiDex right after the base context is attached, so classes
 * in secondary dex files can be loaded.
 */
package com.drasavia.main.lib;

import android.content.Context;
import android.support.multidex.MultiDex;

import com.gameexcellent.lib.BaseApplication;

public class GameApplication extends BaseApplication {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }
}
