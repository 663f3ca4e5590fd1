package com.vellalor.balance.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;

/**
 * Started on AMAX and AMINI phones. When the app's task is removed it ends the panel's stress
 * sampling, so the panel is not left running, and stops itself.
 */
public class SafeService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		try {
			PowerManager power = (PowerManager) getSystemService(Context.POWER_SERVICE);
			PowerManager.class.getMethod("pmsndtStressEnd").invoke(power);
		} catch (Exception e) {
			e.printStackTrace();
		}
		stopSelf();
		super.onTaskRemoved(rootIntent);
	}
}
