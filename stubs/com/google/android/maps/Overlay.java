// Stand-in for the Google Maps v1 add-on (com.google.android.maps): something MapView draws on top
// of the map, once with shadow == true and once with shadow == false.
package com.google.android.maps;

import android.graphics.Canvas;

public abstract class Overlay {

	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}
}
