// Stand-in for Umeng social's com.umeng.socialize.weixin.view.WXCallbackActivity (not served by any
// registry): the WeChat share callback screen, empty here.
package com.umeng.socialize.weixin.view;

import android.app.Activity;

public class WXCallbackActivity extends Activity {
}
