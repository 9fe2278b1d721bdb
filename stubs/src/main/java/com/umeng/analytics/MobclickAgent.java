// Stand-in for Umeng analytics' com.umeng.analytics.MobclickAgent (not served by any registry).
// There is no analytics service here.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void updateOnlineConfig(Context context) {
    }
}
