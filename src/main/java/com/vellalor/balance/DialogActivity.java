/*
 * Shows a one-time intro screen. isFirstEnter reads the first flag from the com.vellalor.balance
 * preferences. While that flag is true, it lays out a language-specific intro page and start
 * button through LanguageUtils; otherwise the activity finishes at once. Releasing the start
 * button stores first as false and closes the screen, and pressing back before that finishes every
 * activity tracked by ActivityStackManager.
 */
package com.vellalor.balance;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.vellalor.balance.utils.ActivityStackManager;
import com.vellalor.balance.utils.LanguageUtils;
import com.vellalor.balance.utils.Utils;

public class DialogActivity extends Activity {

    private static final String TAG = "DialogActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStackManager.add(this);
        isFirstEnter();
        Log.v(TAG, "onCreate");
    }

    /**
	 * 判断是否是第一次进入
	 */
	private void isFirstEnter() {

	        final SharedPreferences sp = getSharedPreferences("com.vellalor.balance", MODE_PRIVATE);
	        boolean isfirst = sp.getBoolean("first", true);
	        //如果是第一次进入 --- 显示引导页 --- 不是第一次进入 直接关闭
	        if (isfirst) {

	            setContentView(R.layout.activity_splash);
	            ImageView introduce_view = (ImageView) findViewById(R.id.introduce_view);
	            final Button introduce_start = (Button) findViewById(R.id.introduce_start);
	            final String language = Utils.getLanguageEnv();
	            Log.i("_language_", "language = " + language);
	            LanguageUtils.switchPic(introduce_view, introduce_start, language);
	            introduce_start.setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					@SuppressLint("ClickableViewAccessibility")
					public boolean onTouch(View v, MotionEvent event) {
						// Both press and release set the pressed-style drawable through the View
						// overload. Returning true consumes every touch, so no click listener
						// would fire.
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							LanguageUtils.switchPic(v, language);
						} else if (event.getAction() == MotionEvent.ACTION_UP) {
							LanguageUtils.switchPic(v, language);
		                    // apply writes asynchronously; later starts read false and finish
		                    // immediately.
		                    sp.edit().putBoolean("first", false).apply();
		                    finish();
						}
						return true;
					}
				});
	            
	        } else {
	            finish();
	        }
	}

	@Override
	public void onBackPressed() {
		SharedPreferences sp = getSharedPreferences("com.vellalor.balance", MODE_PRIVATE);
	    boolean isfirst = sp.getBoolean("first", true);
	    // Back on the unfinished intro closes every tracked activity, not just this one, before
	    // the default back handling runs.
	    if (isfirst) {
			ActivityStackManager.finish();
		}
		super.onBackPressed();
	}
}
