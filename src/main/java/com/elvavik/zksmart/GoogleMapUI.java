/*
 * Shows a Maps v1 view centred on latitude 0, longitude 0 at zoom 21, with one MyOverlay drawn at
 * that same point.
 */
package com.elvavik.zksmart;

import android.os.Bundle;
import android.view.Menu;
import android.view.Window;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.elvavik.zksmart.view.MyOverlay;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class GoogleMapUI extends MapActivity{
	private MapView mapView;
	private MapController mController;  
	private GeoPoint geoPoint;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Zksmart  zksmart=(Zksmart)this.getApplication();
		zksmart.addActivitys(GoogleMapUI.this);
		setContentView(R.layout.activity_google_map_ui);
		initView();
		
	}

	private void initView() {
		// Taps are disabled but the built-in zoom controls stay active, so the user can only zoom.
		mapView=(MapView)findViewById(R.id.MapView01);
		mapView.setStreetView(false);
		mapView.setEnabled(true);
		mapView.setClickable(false);
		mapView.setBuiltInZoomControls(true);
		mController=mapView.getController();
		// GeoPoint takes microdegrees, so (0,0) is the equator at the prime meridian.
		geoPoint=new GeoPoint(0,0);
		mController.animateTo(geoPoint);
		mController.setZoom(21);
		// The overlay receives the same point as the map centre, keeping the marker in the middle
		// of the view.
		MyOverlay overlay=new MyOverlay(geoPoint, GoogleMapUI.this);
		List<Overlay> list=mapView.getOverlays();
		list.add(overlay);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.google_map_ui, menu);
		return true;
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
