/*
 * Toggles the camera's torch each time the toggle action arrives. The static camera field is the
 * only state and alone decides which way a start goes. When it is null, the camera is opened, set
 * to torch mode and previewed. Otherwise torch mode is cleared, the camera is released and the
 * service stops. Both branches broadcast the new state for the widget to redraw.
 */
package com.torvafen.widget;

import android.app.Service;
import android.content.Intent;
import android.hardware.Camera;
import android.os.IBinder;

/**
 * Switches the camera's torch for the flashlight button and tells the widget with
 * UPDATE_WIDGET_ON or UPDATE_WIDGET_OFF.
 */
public class LEDService extends Service {
	public static final String ACTION_TOGGLE_LED = "com.freek.ledwidget.LEDWidgetProvider.ACTION_TOGGLE_LED";

	/** The camera held while the torch is lit; null when it is out. */
	static Camera sCamera;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Starts with any other action, or with a null intent, change nothing.
		if (intent != null && ACTION_TOGGLE_LED.equals(intent.getAction())) {
			if (sCamera == null) {
				sCamera = Camera.open();
				Camera.Parameters params = sCamera.getParameters();
				params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
				sCamera.setParameters(params);
				sCamera.startPreview();
				sendBroadcast(new Intent(ControlWidget2Provider.UPDATE_WIDGET_ON));
			} else {
				Camera.Parameters params = sCamera.getParameters();
				params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				sCamera.setParameters(params);
				// The order is torch off, preview stopped, then release, and only then is the
				// field cleared, so the next start reopens the camera.
				sCamera.stopPreview();
				sCamera.release();
				sCamera = null;
				sendBroadcast(new Intent(ControlWidget2Provider.UPDATE_WIDGET_OFF));
				stopSelf();
			}
		}
		// The system does not recreate the service with a null intent after its process is killed.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
