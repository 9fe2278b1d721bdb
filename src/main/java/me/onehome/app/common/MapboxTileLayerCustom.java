/*
 * Mapbox tile layer built from a map id that always reports 512-pixel tiles.
 */
package me.onehome.app.common;

import com.mapbox.mapboxsdk.tileprovider.tilesource.MapboxTileLayer;

public class MapboxTileLayerCustom extends MapboxTileLayer {

	public MapboxTileLayerCustom(String mapId) {
		super(mapId);
	}

	@Override
	public int getTileSizePixels() {
		return 512;
	}
}
