/*
 * Map overlay that converts a fixed GeoPoint to screen pixels on every draw, so the dot follows
 * panning and zooming.
 */
package com.elvavik.zksmart.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

/**
 * 地图上的位置标记: 在 GeoPoint 处画一个红色圆点
 */
public class MyOverlay extends Overlay {

	private GeoPoint	geoPoint;
	private Paint		paint;
	private float		radius;

	public MyOverlay(GeoPoint geoPoint, Context context) {
		this.geoPoint = geoPoint;
		// Radius is 8 density-independent pixels, e.g. 16 px on a density-2.0 screen.
		radius = 8 * context.getResources().getDisplayMetrics().density;
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.RED);
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		super.draw(canvas, mapView, shadow);
		// The shadow pass draws nothing, so the dot is painted once per frame.
		if (shadow) {
			return;
		}
		Point point = mapView.getProjection().toPixels(geoPoint, new Point());
		canvas.drawCircle(point.x, point.y, radius, paint);
	}
}
