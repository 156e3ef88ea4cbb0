/*
 * Two independent checks: whether the camera can be opened right now, and whether both camera and
 * audio-recording permissions are granted. isPermission uses the Context given to the constructor.
 */
package com.elvavik.zksmart.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;

/**
 * 检查摄像头是否可用及是否有拍摄权限
 */
public class CheckCamera {

	private Context context;

	public CheckCamera() {
	}

	public CheckCamera(Context context) {
		this.context = context;
	}

	/** 能否打开摄像头 */
	@SuppressWarnings("deprecation")
	public boolean isCameraCanUse() {
		Camera camera = null;
		// An absent or busy camera makes open throw or return null; both count as unusable.
		try {
			camera = Camera.open();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (camera == null) {
			return false;
		}
		// Released at once, so the check does not keep holding the camera.
		camera.release();
		return true;
	}

	/** 是否有摄像头与录音权限 */
	public boolean isPermission() {
		return context.checkCallingOrSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
				&& context.checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
	}
}
