// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.BaiduMap (not served by any registry).
// It keeps the overlays and the centre; its MapView draws them.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    final List<OverlayOptions> overlays = new ArrayList<OverlayOptions>();
    LatLng center;
    private final MapView mapView;

    BaiduMap(MapView mapView) {
        this.mapView = mapView;
    }

    public void addOverlay(OverlayOptions options) {
        overlays.add(options);
        mapView.showOverlays();
    }

    public void animateMapStatus(MapStatusUpdate update) {
        center = update.target;
        mapView.showOverlays();
    }
}
