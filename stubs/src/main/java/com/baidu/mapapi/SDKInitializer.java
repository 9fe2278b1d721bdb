// Stand-in for the Baidu map SDK's com.baidu.mapapi.SDKInitializer (not served by any registry).
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    public static void initialize(Context context) {
        // Nothing to set up: the stand-in map has no engine.
    }
}
