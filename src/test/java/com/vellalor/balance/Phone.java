package com.vellalor.balance;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.util.DataSource;

/** Gives the Robolectric host a phone's identity, and reads what the screens show. */
final class Phone {

	static final String AMAX = "ZTE C2016";
	static final String AMINI = "ZTE B2016";
	static final String A2MINI = "ZTE B2017";
	static final String OTHER_ZTE = "ZTE A2017";

	/** A ZTE pressure-screen phone of the given model. */
	static void zte(String model) {
		ShadowBuild.setManufacturer("ZTE");
		ShadowBuild.setModel(model);
		ShadowSystemProperties.override("ro.build.PTP_Feature", "true");
		host();
	}

	/** Media info for any sound, since Robolectric decodes none; AsyncTasks run at once. */
	static void host() {
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo());
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	static CharSequence text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText();
	}

	static CharSequence text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText();
	}

	static int image(View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}
}
