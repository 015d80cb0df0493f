/*
 * Asks the package manager once for camera flash, microphone, front camera and back camera
 * support, keeps the answers in final fields and logs them. create always replaces the shared
 * instance, while getInstance builds one only when none exists, so contexts passed to it later are
 * ignored.
 */
package com.zaldalix.flimme.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

public class Features {
	/* Singleton Elemente */
	private static Features instance;

	public final boolean hasFlashlight;
	public final boolean hasMicrophone;
	public final boolean hasFrontCamera;
	public final boolean hasBackCamera;

	/**
	 * The constructor is public, so instances beyond the shared one can also be built; each one
	 * logs its features.
	 */
	public Features(Context context) {
		hasFlashlight = context.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA_FLASH);
		hasMicrophone = context.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_MICROPHONE);
		hasFrontCamera = context.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA_FRONT);
		// FEATURE_CAMERA stands for the back-facing camera.
		hasBackCamera = context.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA);
		
		logSystemFeatures();

	}

	/* Erzeugt eine neue Instanz des Singletons */
	public static void create(Context context) {
		instance = new Features(context);
	}

	/** Returns the shared instance, creating it if needed */
	public static Features getInstance(Context context) {
		if (instance == null) {
			instance = new Features(context);
		}
		return instance;
	}

	public void logSystemFeatures() {
		Log.d("", "System Features:" 
				+ "\nFlashlight\t\t" + hasFlashlight
				+ "\nMicrophone\t\t" + hasMicrophone
				+ "\nFrontcamera\t\t" + hasFrontCamera
				+ "\nBackcamera\t\t" + hasBackCamera 
				+ "\n");
	}

}
