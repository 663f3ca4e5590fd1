/*
 * Stand-in for ZTE's MiFavor widget library, which no package registry serves. MainActivity only
 * builds dialogs through AlertDialog.Builder, so this is the platform android.app.AlertDialog
 * Builder under ZTE's name.
 */
package com.zte.mifavor.widget;

import android.content.Context;

public class AlertDialog {

	public static class Builder extends android.app.AlertDialog.Builder {

		public Builder(Context context) {
			super(context);
		}
	}
}
