/*
 * Forwards verbose and info messages to Android's log only while Config.NEEDPRINTLOG is true, and
 * drops them otherwise.
 */
package com.vellalor.balance.utils;

import android.util.Log;

import com.vellalor.balance.config.Config;

public class LogUtils {

	public static void v(String tag, String msg) {
		if (Config.NEEDPRINTLOG) {
			Log.v(tag, msg);
		}
	}

	public static void i(String tag, String msg) {
		if (Config.NEEDPRINTLOG) {
			Log.i(tag, msg);
		}
	}
}
