package com.elvavik.zksmart;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

/** SOS: a shake records a 6-s video that is uploaded with sid, gwid and the phone's position. */
@RunWith(RobolectricTestRunner.class)
public class SosTest extends CloudTestBase {

	@Test
	public void shakeRecordsAndUploadsVideo() throws Exception {
		Zksmart.zksmart.editShare("SID", "sid-host-0001");
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// Robolectric offers no accelerometer by default, so one is added for the activity's
		// listener to receive events from.
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);

		Intent fromHome = new Intent(app, SosActivity.class).putExtra("gwid", "10");
		SosActivity sos = Robolectric.buildActivity(SosActivity.class, fromHome).setup().get();
		// A y reading of 25 beside gravity's 9.8 on z must count as a shake. Idling the main
		// looper then runs what the listener posted before the started activity is read.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[] { 0f, 25f, 9.8f }).build());
		shadowOf(Looper.getMainLooper()).idle();
		Intent record = shadowOf(sos).getNextStartedActivity();
		assertEquals("10", record.getStringExtra("gwid"));

		MediaRecorderActivity recorder = Robolectric.buildActivity(MediaRecorderActivity.class, record).setup().get();
		SurfaceView preview = recorder.findViewById(R.id.mrvideo);
		// Giving the preview a size is what lets the recorder begin.
		shadowOf(preview).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.OPAQUE, 480, 640);
		// The field is set once recording has started, and only then is there a path to write the
		// clip to.
		Wait.until(() -> ReflectionHelpers.getField(recorder, "file") != null);
		// the camera writes the clip at the recorder's output path
		byte[] clip = "sos clip bytes".getBytes("UTF-8");
		Files.write(Paths.get((String) ReflectionHelpers.getField(recorder, "file")), clip);

		// Waits for exactly one stored video and for the recorder to finish; the six seconds of
		// recording pass inside this wait.
		Wait.until(() -> videos().size() == 1 && recorder.isFinishing());
		JsonObject video = videos().get(0).getAsJsonObject();
		// The upload must carry member 1 for this SID, gwid 10 from the intent, and the phone's
		// position.
		assertEquals(1, video.get("member").getAsInt());
		assertEquals("10", video.get("gwid").getAsString());
		assertEquals("39.9", video.get("latitude").getAsString());
		assertEquals("116.4", video.get("longitude").getAsString());
		try (InputStream in = new URL("http://127.0.0.1" + video.get("url").getAsString()).openStream()) {
			assertArrayEquals(clip, in.readAllBytes());
		}
	}

	@Test
	public void failedUploadLeavesTheRecorderOpen() throws Exception {
		Zksmart.zksmart.editShare("SID", "sid-host-0001");
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
		Intent record = new Intent(app, MediaRecorderActivity.class).putExtra("gwid", "10");
		MediaRecorderActivity recorder = Robolectric.buildActivity(MediaRecorderActivity.class, record).setup().get();
		cloud.stop();
		SurfaceView preview = recorder.findViewById(R.id.mrvideo);
		shadowOf(preview).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.OPAQUE, 480, 640);
		Wait.until(() -> ReflectionHelpers.getField(recorder, "file") != null);
		Files.write(Paths.get((String) ReflectionHelpers.getField(recorder, "file")), "sos clip bytes".getBytes("UTF-8"));

		// the upload's progress dialog closes when the attempt is over
		Wait.until(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && !ShadowDialog.getLatestDialog().isShowing());
		assertFalse(recorder.isFinishing());
		cloud = Cloud.start();
	}

	@Test
	public void recordingGoesOnWhenThePreviewSurfaceIsDestroyed() throws Exception {
		MediaRecorderActivity recorder = startRecorder();
		Wait.until(() -> ReflectionHelpers.getField(recorder, "file") != null);
		// the user leaves the screen during the six seconds
		recorder.surfaceDestroyed(((SurfaceView) recorder.findViewById(R.id.mrvideo)).getHolder());
		// The clip is written after the surface is gone, and it must still be uploaded with the
		// recorder finishing.
		Files.write(Paths.get((String) ReflectionHelpers.getField(recorder, "file")), "sos clip bytes".getBytes("UTF-8"));
		Wait.until(() -> videos().size() == 1 && recorder.isFinishing());
	}

	@Test
	public void backInTheFirstSecondStartsNoRecording() throws Exception {
		MediaRecorderActivity recorder = startRecorder();
		// Back is pressed before the recording starts. After 1.5 seconds the file field must still
		// be null, so no recording began later.
		recorder.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(recorder.isFinishing());
		Thread.sleep(1500);
		assertNull(ReflectionHelpers.getField(recorder, "file"));
	}

	/** Opens the recorder for gateway 10 with its preview surface ready. */
	private static MediaRecorderActivity startRecorder() {
		Zksmart.zksmart.editShare("SID", "sid-host-0001");
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
		Intent record = new Intent(app, MediaRecorderActivity.class).putExtra("gwid", "10");
		MediaRecorderActivity recorder = Robolectric.buildActivity(MediaRecorderActivity.class, record).setup().get();
		SurfaceView preview = recorder.findViewById(R.id.mrvideo);
		shadowOf(preview).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.OPAQUE, 480, 640);
		return recorder;
	}

	private JsonArray videos() {
		synchronized (cloud.state()) {
			return cloud.state().getAsJsonArray("videos").deepCopy();
		}
	}
}
