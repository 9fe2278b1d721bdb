// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.MapView (not served by any registry).
// A plain view, not a map engine: it shows each marker's icon, placed around the centre.
package com.baidu.mapapi.map;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class MapView extends FrameLayout {
    // Pixels per degree, roughly a street-level zoom.
    private static final float SCALE = 100000f;
    private final BaiduMap map = new BaiduMap(this);

    public MapView(Context context) {
        super(context);
    }

    public BaiduMap getMap() {
        return map;
    }

    void showOverlays() {
        removeAllViews();
        for (OverlayOptions options : map.overlays) {
            if (!(options instanceof MarkerOptions)) {
                continue;
            }
            MarkerOptions marker = (MarkerOptions) options;
            if (marker.icon == null) {
                continue;
            }
            ImageView icon = new ImageView(getContext());
            icon.setImageResource(marker.icon.resId);
            if (map.center != null && marker.position != null) {
                icon.setTranslationX((float) (marker.position.longitude - map.center.longitude) * SCALE);
                icon.setTranslationY((float) (map.center.latitude - marker.position.latitude) * SCALE);
            }
            addView(icon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }
}
