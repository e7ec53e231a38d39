// Stand-in for the ad SDK's application class: a plain Application.
package com.gameexcellent.lib;

import android.app.Application;

public class BaseApplication extends Application {
}
