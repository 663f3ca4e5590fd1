/*
 * Runs the About screen: onCreate registers the activity with ActivityStackManager, puts the
 * getVersionName text on the version label, and wires the back image to onBackPressed. Taps on the
 * label are counted in a field so that every 28th tap shows getVersionCode in a toast. When isTest
 * is true, a touch listener on a view in the debug layout tracks peak pressure across events and
 * flips the showDebugWindow flag in the com.vellalor.balance preferences.
 */
package com.vellalor.balance;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.vellalor.balance.utils.ActivityStackManager;
import com.vellalor.balance.utils.ToastUtils;

@SuppressLint({"InflateParams", "ClickableViewAccessibility"})
public class AboutActivity extends Activity {

	protected static final String TAG = "AboutActivity";

	private ViewGroup viewGroup;
	private View debugView;
	//最大的按压压力值--用于进入debug调试模式
	private Float maxPressure = 0f;
	//默认为不是测试模式 --- 测试模式用户隐藏的彩蛋
	private boolean isTest = false;
	private int clickCount = 0 ;

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStackManager.add(this);
		setContentView(R.layout.activity_about);

		// Inflated with no parent, so this call does not attach the debug layout to the screen's
		// content.
		viewGroup = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.debug, null);
		if (isTest) {
			debugView = viewGroup.findViewById(R.id.debug_view);
			debugView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					Log.v(TAG, "event.getPressure() = " + event.getPressure());
					// Keeps the highest pressure seen across every event, not only the current
					// gesture, until a toggle resets it.
					if (maxPressure < event.getPressure()) {
						maxPressure = event.getPressure();
						Log.v(TAG, "maxPressure = " + maxPressure +"");
					}
					
					switch (event.getAction()) {
					case MotionEvent.ACTION_UP:
						// Checked on release. A press peaking at 0.8 flips the flag. One peaking
						// at 0.5 does nothing, and its peak carries over to the next gesture.
						if (maxPressure > 0.7) {
							SharedPreferences sp = v.getContext().getSharedPreferences("com.vellalor.balance", MODE_PRIVATE);
							SharedPreferences.Editor editor = sp.edit();
							if (sp.getBoolean("showDebugWindow", false)) {
								editor.putBoolean("showDebugWindow", false);
								Toast.makeText(v.getContext(), "debug模式已经关闭", Toast.LENGTH_SHORT).show();
							} else {
								editor.putBoolean("showDebugWindow", true);
								Toast.makeText(v.getContext(), "debug模式已经开启", Toast.LENGTH_SHORT).show();
							}
							// commit writes the flag synchronously. The reset below means the next
							// toggle needs a new firm press.
							editor.commit();
							maxPressure = 0f;
						}
						break;
					}
					return true;
				}
			});
		}
		// Any exception while setting up the version label is swallowed, so the back button below
		// is still wired.
		try {
			TextView version = (TextView) this.findViewById(R.id.version);
			version.setText(getVersionName());
			version.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					clickCount ++ ;
					// The counter returns to 0 after showing, so the toast appears on taps 28, 56
					// and so on.
					if (clickCount == 28) {
						ToastUtils.showShort(AboutActivity.this, getVersionCode() + "  " + "20160622 15:20");
						clickCount = 0 ;
					}
				}
			});
		}catch(Exception e) {

		}

		((ImageView) findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}



	/**
	 * 动作条的回调
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action bar home item closes this screen; other items get the default handling.
		if (item.getItemId()==android.R.id.home) {
			finish();
			return true;
		}else{
			return super.onOptionsItemSelected(item);
		}
	}

	private String getVersionName() {
		String version = "";

		try {
			PackageInfo pi = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			version = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// Gives an empty string when the lookup fails or the name is empty; otherwise the version
		// string resource is put in front of the name.
		if (version != null && !version.isEmpty()) {
			version = getString(R.string.version) + version;
		} else {
			version = "";
		}

		return version;
	}

	//版本号
	private int getVersionCode() {
		// Stays 0 when the package lookup fails.
		int versionCode = 0 ;

		try {
			PackageInfo pi = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			versionCode = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return versionCode;
	}
}
