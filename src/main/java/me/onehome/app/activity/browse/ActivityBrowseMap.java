/*
 * Shows one house location on either a Baidu or a Mapbox map, chosen by the mapType extra, with a
 * marker at house_latlng. init calls switchCountry, which runs exactly one loader. That loader
 * creates its map view, inserts it at index 0 of the frame, then centres and marks the house.
 * im_op_position animates back to the stored point. Only the Baidu view receives the forwarded
 * pause, resume and destroy calls.
 */
package me.onehome.app.activity.browse;

import android.util.Log;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.mapbox.mapboxsdk.events.ScrollEvent;
import com.mapbox.mapboxsdk.events.ZoomEvent;
import com.mapbox.mapboxsdk.overlay.Marker;
import com.spatialdev.osm.OSMMap;
import com.spatialdev.osm.model.JTSModel;

import me.onehome.app.R;
import me.onehome.app.activity.ActivityBase;
import me.onehome.app.common.MapboxTileLayerCustom;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_browse_map)
public class ActivityBrowseMap extends ActivityBase {
    @Extra
    boolean mapType;// true：百度地图  false：MapBox地图
    @Extra
    double[] house_latlng;

    @ViewById
    FrameLayout fl_map_view;

    /**
     * Only the fields of the chosen map are filled and the others stay null, which is why
     * im_op_position and the lifecycle methods check for null.
     */
    MapView mBdMapView;
    BaiduMap mBaiduMap;
    LatLng mBdLatLng;

    com.mapbox.mapboxsdk.views.MapView mMbMapView;
    com.mapbox.mapboxsdk.geometry.LatLng mMbLatLng;

    @Click
    void backtrack() {
        finish();
    }

    @Click
    void im_op_position() {
        // Re-centres on the house with an animation, and does nothing if the matching map has not
        // been created.
        if (mapType) {
            if (mBdLatLng!= null && mBaiduMap != null) {
                MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLng(mBdLatLng);
                mBaiduMap.animateMapStatus(mapStatusUpdate);
            }
        } else {
            if (mMbLatLng != null && mMbMapView != null) {
                mMbMapView.getController().animateTo(mMbLatLng);
            }
        }
    }

    @AfterViews
    void init() {
        switchCountry();
    }

    protected void loadBaiduMap() {
        // The Baidu SDK must be initialised before its MapView is constructed.
        SDKInitializer.initialize(getApplicationContext());

        mBdMapView = new MapView(this);
        // Index 0 places the map beneath any other children of the frame.
        fl_map_view.addView(mBdMapView, 0, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        mBdLatLng = new LatLng(house_latlng[0], house_latlng[1]);

        BitmapDescriptor icon = BitmapDescriptorFactory
                .fromResource(R.drawable.ic_at_map_indicator);

        OverlayOptions mark = new MarkerOptions().position(mBdLatLng).icon(icon);

        mBaiduMap = mBdMapView.getMap();
        mBaiduMap.addOverlay(mark);

        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(mBdLatLng));
    }

    protected void loadMapBox() {
        mMbMapView = new com.mapbox.mapboxsdk.views.MapView(this);
        mMbMapView.setAccessToken("YOUR_MAPBOX_ACCESS_TOKEN");
        mMbMapView.setTileSource(new MapboxTileLayerCustom("YOUR_MAPBOX_MAP_ID"));
        fl_map_view.addView(mMbMapView, 0, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // The zoom limits come from the tile provider, so the user cannot zoom past what the tile
        // source serves.
        mMbMapView.setMinZoomLevel(mMbMapView.getTileProvider().getMinimumZoomLevel());
        mMbMapView.setMaxZoomLevel(mMbMapView.getTileProvider().getMaximumZoomLevel());

        mMbLatLng = new com.mapbox.mapboxsdk.geometry.LatLng(house_latlng[0], house_latlng[1]);
        mMbMapView.setCenter(mMbLatLng);
        // Mapbox opens at a fixed zoom of 13; the Baidu map keeps its default zoom and only
        // animates its centre.
        mMbMapView.setZoom(13);


        // The marker has an empty title and description and uses the same indicator drawable as
        // the Baidu marker.
        Marker marker = new Marker(mMbMapView, "", "", mMbLatLng);
        marker.blur();
        marker.setMarker(getResources().getDrawable(R.drawable.ic_at_map_indicator));
        mMbMapView.addMarker(marker);
        // Attaches the OSMMap subclass below, which receives this map's scroll and zoom events.
        MyMapEven myMapEven = new MyMapEven(mMbMapView, new JTSModel());
        mMbMapView.addListener(myMapEven);
    }

    protected void switchCountry() {
        if (mapType) {
            loadBaiduMap();
        } else {
            loadMapBox();
        }
    }

    @Override
    protected void onPause() {
        // The Baidu MapView needs the activity lifecycle forwarded to it; the Mapbox view receives
        // no such calls here.
        if (mBdMapView != null) {
            mBdMapView.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (mBdMapView != null) {
            mBdMapView.onResume();
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
// 退出时销毁百度地图视图
        if (mBdMapView != null) {
            mBdMapView.onDestroy();
            // Nulling the field makes any later null check skip the destroyed view.
            mBdMapView = null;
        }
        super.onDestroy();
    }

    /**
     * Passes scroll and zoom events to OSMMap first, then only writes log lines; onScroll logs an
     * extra line when the event is not marked as a user action.
     */
    class MyMapEven extends OSMMap{

        public MyMapEven(com.mapbox.mapboxsdk.views.MapView mapView, JTSModel jtsTileModel) {
            super(mapView, jtsTileModel);
        }

        @Override
        public void onScroll (ScrollEvent event) {
            super.onScroll(event);
            Log.e("onScroll", "onScroll");
            if (!event.getUserAction()) {
                Log.e("up", "up");
            }
        }

        @Override
        public void onZoom (ZoomEvent event) {
            super.onZoom(event);
            Log.e("onZoom", "onZoom");
        }
    }


}
