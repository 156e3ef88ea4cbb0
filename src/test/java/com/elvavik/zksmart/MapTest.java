package com.elvavik.zksmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elvavik.zksmart.view.MyOverlay;
import com.google.android.maps.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** GoogleMapUI shows its map view with the position marker. */
@RunWith(RobolectricTestRunner.class)
public class MapTest {

	@Test
	public void mapOpensWithItsOverlay() {
		GoogleMapUI map = Robolectric.setupActivity(GoogleMapUI.class);
		MapView view = map.findViewById(R.id.MapView01);
		assertEquals(1, view.getOverlays().size());
		assertTrue(view.getOverlays().get(0) instanceof MyOverlay);
	}
}
