/*
 * Runs a touch-panel weighing screen. A tap on the counter image starts a loading animation and a
 * pressure session, and samples are turned into a weight that is shown, or answered with a range
 * warning, until the object is lifted or a 15-second watchdog ends the session. On AMAX and AMINI,
 * pmsgetPressureStart starts sampling through hidden PowerManager methods called by reflection,
 * and a PressureLoop thread posts messages to mHandler. Each message feeds force_Sum_array and the
 * staged weight_Output detector, whose stage lives in the static flag. On other phones the device
 * is opened through pmsNdtFunction, runnable_raw polls register data into g_raw_buf, and
 * runnable_show decodes it for zteweightalgorithm, using weightParameter read from the device
 * calibration or from preferences. pmsgetPressureEnd resets the session and the isClickOnce
 * preference that gates the next start, and g_finish stops the raw and show loops and blocks
 * device calls other than close.
 */
package com.vellalor.balance;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.format.Time;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.vellalor.balance.config.Config;
import com.vellalor.balance.service.SafeService;
import com.vellalor.balance.utils.ActivityStackManager;
import com.vellalor.balance.utils.LanguageUtils;
import com.vellalor.balance.utils.LogUtils;
import com.vellalor.balance.utils.PhoneModel;
import com.vellalor.balance.utils.SharedPreferencesUtils;
import com.vellalor.balance.utils.ToastUtils;
import com.vellalor.balance.utils.Utils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint({ "HandlerLeak", "NewApi" })
public class SplashActivity extends Activity {

	protected static final String TAG = "SplashActivity";
	static final String panelUp = "PU";
	static final String panelOverRange = "PO";
	@SuppressWarnings("all")
	private static final boolean isTest = false;
	// Length of the sliding window of per-sample force sums. weight_Output indexes backwards from
	// FORCE_SUM_LEN - 1, the newest sample, and count is capped at this value.
	private static int FORCE_SUM_LEN = 200;
	// STABLE_JITER_VAL is the exclusive bound on the difference between a sum and each neighbour
	// within the stability half-window. INTEGRAL_TH is the rise over the base that counts as an
	// object. onCreate raises INTEGRAL_TH to 80 on AMINI, and because the field is static the
	// raise lasts for the process.
	private static int STABLE_JITER_VAL = 15;
	private static int STABLE_WIN_LEN = 5;
	private static int INTEGRAL_TH = 40;
	// Shared results of the AMAX/AMINI detector: the base sum before placement, the settled rise
	// over it, and the settled sum. pmsgetPressureStart and pmsgetPressureEnd zero all three.
	static int g_weight_base = 0;
	static int g_weight_output = 0;
	static int g_weight_force = 0;
	// Placement is also detected when each of the newest FORCE_WIN_LEN slopes, each taken two
	// samples apart, is at least FORCE_SLP_TH.
	private static int FORCE_SLP_TH = 6;
	private static int FORCE_WIN_LEN = 3;
	// Sliding windows filled by force_Sum_array: one sum per sample, and the four channel readings
	// per sample in order, so channel c of sum index i sits at i * 4 + c. initArr keeps both full,
	// so the index arithmetic never runs short.
	private static ArrayList<Integer> g_a_force_sum = new ArrayList<Integer>(FORCE_SUM_LEN);
	private static ArrayList<Integer> g_a_force_sum_rawdata = new ArrayList<Integer>();
	// Detector stage read by mHandler and passed to weight_Output. 0 waits for placement, 1 waits
	// for the reading to settle and 2 waits for removal. 3 is the initial value and the value
	// pmsgetPressureEnd sets, and it matches no stage.
	private static int flag = 3;
	private Context context;
	private int countNum;

	// Parameters of zteweightalgorithm. alpha is the lag in samples over which arrJudge
	// differences are taken, touchThd is the fall that marks a press, and releaseThd is the rise
	// that marks release.
	private static int alpha = 15;
	private static int touchThd = 30;
	private static int releaseThd = 30;
	// AMAX result fields. final_result is the number checked against the 50 to 500 range. avResult
	// and multResult are the two estimates from weight_Output that appear in the debug text.
	private int final_result = 0;
	private int avResult = 0;
	private int multResult = 0;
	// Per-channel readings of the AMAX/AMINI path. basedata holds the readings before placement,
	// afterBaseData those at the settled point and temp_weight their difference. lastresult keeps
	// the difference from the previous completed weighing for the debug text.
	private int[] basedata = new int[4];
	private int[] temp_weight = new int[4];
	private int[] afterBaseData = new int[4];
	private int[] lastresult = new int[4];
	private int lastSum = 0;
	// Coefficients that weight_Output last used, after any values stored in preferences have
	// replaced the live ones.
	private int readK1 = 0;
	private int readK2 = 0;
	private int readK3 = 0;
	private int readK4 = 0;
	// Readings recorded from placement until the settle point, one entry per message, kept
	// index-aligned with maxSumData, which holds the four-channel sum. pmsgetPressureEnd clears
	// them.
	private ArrayList<Integer> fullData_1 = new ArrayList<Integer>();
	private ArrayList<Integer> fullData_2 = new ArrayList<Integer>();
	private ArrayList<Integer> fullData_3 = new ArrayList<Integer>();
	private ArrayList<Integer> fullData_4 = new ArrayList<Integer>();
	private ArrayList<Integer> maxSumData = new ArrayList<Integer>();

	// Latest raw array from pmsgetPressure. weight_Output records channels 0 to 3 from it.
	int[] data_fresh = new int[4];
	Time beginTM = new Time();
	Time endTM = new Time();

	PowerManager mPower;

	TextView mUnit;
	TextView mHint;
	ImageView countTV;
	ImageView mImageView;
	TextView showResult;
	TextView debugTV;
	Button mButton;
	SensorManager mSensorManager;

	// Register bytes written by runnable_raw through GetRawData and decoded by runnable_show. Both
	// are posted to handlers created on the main thread, so a decode never runs in the middle of a
	// read.
	private byte[] g_raw_buf = new byte[100];
	// Set when a session ends on phones other than AMAX and AMINI. It stops runnable_raw and
	// runnable_show and makes pmsNdtFunction return -2 for every mode except FUNC_DEVICE_CLOSE.
	// pmsgetPressureStart clears it.
	boolean g_finish;

	// Mode codes passed to pmsNdtFunction. This class uses the open, close, register-write and
	// register-read modes.
	final int FUNC_NONE = 0;
	final int FUNC_GET_HALLIB_VERSION = 1;
	final int FUNC_DEVICE_OPEN = 2;
	final int FUNC_DEVICE_CLOSE = 3;
	final int FUNC_IIC_WRITE = 4;
	final int FUNC_IIC_READ = 5;
	final int FUNC_CALIBRATION_ONE_DOT = 6;
	final int FUNC_GET_DOT_STATUS = 7;
	final int FUNC_GET_COORDS = 8;
	final int FUNC_GET_PARAMETER = 9;
	final int FUNC_SET_PARAMETER = 10;
	final int FUNC_SET_DOT_END = 11;
	final int FUNC_SET_DOT_START = 12;
	final int FUNC_GET_DOT_XY = 13;

	// pmr2f is the weighted calibration sum computed by getWeightParameter. weightParameter is the
	// scale that runnable_show multiplies forces by, and it comes from preferences or from
	// getWeightParameter.
	int pmr2f = 0;
	double weightParameter = 0;
	// On AMAX, pmsgetPressure switches to adjusted output when the second or third channel changes
	// by more than this between consecutive readings and the earlier reading exceeds 900.
	private int ADJUST_PARAMETER = 1100;
	// Created during construction on the main thread, so the watchdog, the end runnable and the
	// posted start request all run there.
	private Handler handler = new Handler();

	int offset = 0;
	int objectWeight = 0;
	boolean frist = true;
	// Keeps PressureLoop posting. pmsgetPressureStart sets it on AMAX and AMINI, and the removal
	// stage and every end path clear it.
	boolean isRun = false;
	private boolean isFindDatumMark = false;
	// Makes PressureLoop skip its wait on the first iteration. Start and end reset it.
	private boolean b1 = false;
	boolean isFristGetResult = false;
	boolean isOutOfRange = false;
	// Last four readings per channel for the AMAX filter in pmsgetPressure, oldest first, with
	// -9999 marking an empty slot. y_i_1 holds the previous adjusted output of each channel.
	private int sensor1_saved[] = new int[] { -9999, -9999, -9999, -9999 };
	private int sensor2_saved[] = new int[] { -9999, -9999, -9999, -9999 };
	private int sensor3_saved[] = new int[] { -9999, -9999, -9999, -9999 };
	private int sensor4_saved[] = new int[] { -9999, -9999, -9999, -9999 };
	private int[] y_i_1 = new int[] { -9999, -9999, -9999, -9999 };
	// pmsgetPressure latches isNeedAdjustRawData once a jump is seen, and only pmsgetPressureEnd
	// clears it. frist_adjust selects the slope-based first adjustment.
	boolean isNeedAdjustRawData = false;
	boolean frist_adjust = true;
	// Registered only on AMINI. onBackPressed, exitApp and onDestroy each unregister it inside a
	// try block, because unregistering a receiver a second time throws.
	private ScreenLockReceiver mScreenLockReceiver = new ScreenLockReceiver();

	Handler handler_CountTV = new Handler();

	// Loading-step runnable that advances progressNum on each run and reposts itself every 600 ms
	// until step 4. At step 4 it shows the ready screen, plays the loading sound and resets
	// progressNum to 0. Unlike MyCount.onTick, it posts the raw and show loops for every model.
	Runnable runnable_CountTV = new Runnable() {

		@Override
		public void run() {
			try {
				progressNum++;
				if (progressNum == 1) {
					Log.v("SplashActivity", "progressNum ===============1 ");
					mImageView.setBackgroundResource(R.drawable.load3);
					String language = Utils.language(context);
					LanguageUtils.switchPic(countTV, showResult, language);
					countTV.setClickable(false);
					showResult.setText(R.string.loading);
					showResult.setVisibility(View.VISIBLE);
				} else if (progressNum == 2){
					Log.v("SplashActivity", "progressNum ===============2 ");
					mImageView.setBackgroundResource(R.drawable.load4);
					String language = Utils.language(context);
					LanguageUtils.switchPic(countTV, showResult, language);
					countTV.setClickable(false);
					showResult.setText(R.string.loading);
					showResult.setVisibility(View.VISIBLE);
				}else if (progressNum == 3){
					Log.v("SplashActivity", "progressNum ===============3 ");
					mImageView.setBackgroundResource(R.drawable.load5);
					String language = Utils.language(context);
					LanguageUtils.switchPic(countTV, showResult, language);
					countTV.setClickable(false);
					showResult.setText(R.string.loading);
					showResult.setVisibility(View.VISIBLE);
				}else if (progressNum == 4) {
					LogUtils.v("SplashActivity", "progressNum ===============4 ");
					mImageView.setBackgroundResource(R.drawable.panel);
					countTV.setBackgroundResource(R.drawable.panel_ready);
					countTV.setClickable(false);
					showResult.setText(R.string.ready_weighting);
					 MediaPlayer mp = MediaPlayer.create(context, R.raw.loading_finish);
					 mp.start();
					 if (PhoneModel.getPhoneModel().equals(PhoneModel.AMAX)) {
						 AMAXMyCountFlag = true;
					 }
					handler_raw.post(runnable_raw);
					handler_show.post(runnable_show);
				}
				LogUtils.v("SplashActivity", "progressNum = " + progressNum);
					if (progressNum == 4) {
						handler_CountTV.removeCallbacks(runnable_CountTV);
						progressNum = 0;
					} else {
						handler_CountTV.postDelayed(this, 600);
					}
			}catch (Exception e) {
				e.printStackTrace();
			}
		
		}
	};
	// Loading step shared by MyCount and runnable_CountTV. The tap handler, MyCount.onFinish and
	// pmsgetPressureEnd reset it to 0.
	int progressNum = 0;
	// Set at loading step 4 on AMAX so that MyCount.onFinish does not play the loading sound a
	// second time. Start and end clear it.
	boolean AMAXMyCountFlag = false;
	private long exitTime = 0;

	static {
		// Fills both windows with zeros when the class loads, so weight_Output can index
		// FORCE_SUM_LEN entries before any real sample arrives.
		initArr(0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_main);
		context = this;
		ActivityStackManager.add(this);
		LogUtils.v("SplashActivity",
				"Build.MANUFACTURER = " + Build.MANUFACTURER + "    android.os.Build.MODEL = " + Build.MODEL);
		debugTV = (TextView) this.findViewById(R.id.debug_window);
		mImageView = (ImageView) findViewById(R.id.panel);
		if (mImageView != null) {
			mImageView.setClickable(false);
		}
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		mPower = (PowerManager) getSystemService(Context.POWER_SERVICE);
		showResult = (TextView) findViewById(R.id.result);
		showResult.setTextSize(24);
		mUnit = (TextView) findViewById(R.id.unit);
		mHint = (TextView) findViewById(R.id.hint);
		countTV = (ImageView) findViewById(R.id.counter);
		mButton = (Button) findViewById(R.id.reset);
		try {
			if (end != null) {
				handler.removeCallbacks(end);
			}
		} catch (Exception e) {
		}

		// When MainActivity.isZTEPtpFeature() is false, the error dialog is shown. It ends any
		// session, and its button closes every activity in ActivityStackManager.
		if (!MainActivity.isZTEPtpFeature()) {
			LogUtils.v("SplashActivity", "isZTEPtpFeature = true");
			showAlartWindow(R.string.error, R.string.is_ptp, R.string.sure);
		}
		// On other phones a background CheckTask opens and closes the device once and reports an
		// error if the open fails.
		if (!PhoneModel.getPhoneModel().equals(PhoneModel.AMINI) && !PhoneModel.getPhoneModel().equals(PhoneModel.AMAX)) {

			if (MainActivity.isZTEPtpFeature()) {
				new CheckTask().execute(0);
			}
		}
		LogUtils.v("SplashActivity", "onCreate onCreate");
		AMAXMyCountFlag = false;
		// AMINI needs a larger rise before weight_Output accepts a placement.
		if (PhoneModel.getPhoneModel().equals(PhoneModel.AMINI))

			INTEGRAL_TH = 80;
		SharedPreferences sp = getSharedPreferences("com.vellalor.balance", Context.MODE_PRIVATE);
		boolean first = sp.getBoolean("first", true);
		// Launches DialogActivity while the "first" preference is absent or true.
		if (first) {
			startActivity(new Intent(context, DialogActivity.class));
		}
		// isClickOnce gates the tap handler. True allows one start, which sets it to false until
		// an end path sets it true again.
		SharedPreferencesUtils.setParam(this, Config.isClickOnce, true);

		permissionAfterInit();
		
	}

	// Wires the tap handlers, the debug window, the keep-alive service and the AMINI screen-off
	// receiver. onCreate calls it last, after every view has been looked up.
	void permissionAfterInit() {
		mHint.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(context, AboutActivity.class);
				context.startActivity(mIntent);
			}
		});
		mButton.setVisibility(View.GONE);
		String language = Utils.language(this);
		LanguageUtils.switchPic(countTV, showResult, language);
		countTV.setOnClickListener(new OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				progressNum = 0;
				countTV.setClickable(false);
				LanguageUtils.switchPic(countTV, language);
				showResult.setText(R.string.loading);
				showResult.setVisibility(View.VISIBLE);

				// The preference check drops repeat taps while a session runs. The hardware start
				// is posted, so it runs after this click handler returns. On AMINI, endHardSensor
				// first stops any sampling still active.
				if ((Boolean) SharedPreferencesUtils.getParam(context, Config.isClickOnce, true)) {
					SharedPreferencesUtils.setParam(context, Config.isClickOnce, false);
					handler.post(new Runnable() {

						@Override
						public synchronized void run() {
							if (PhoneModel.getPhoneModel().equals(PhoneModel.AMINI)) {
								endHardSensor();
								pmsgetPressureStart(true);
							} else {
								pmsgetPressureStart(true);
							}

						}
					});


					mImageView.setBackgroundResource(R.drawable.load3);
					// Drives the loading images over 2 seconds in 400 ms ticks.
					new MyCount(2000, 400).start();
					// Lets mHandler play the result sound or show a range dialog only once per
					// session.
					isFristGetResult = true;
					mHint.setClickable(false);
					isOutOfRange = false;
				}

			}
		});
		if (PhoneModel.getPhoneModel().equals(PhoneModel.AMAX)
				|| PhoneModel.getPhoneModel().equals(PhoneModel.AMINI)) {
			// AMAX and AMINI start SafeService unless it is already running.
			if (!Utils.isServiceRunning(this, SafeService.class.getName())) {

				LogUtils.i("isServiceRunning", "isServiceRunning  ====  true");
				startService(new Intent(this, SafeService.class));
			}
		}

		mButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pmsgetPressureStart(true);
			}
		});
		// The "showDebugWindow" preference decides whether the sensor debug text is visible.
		if (context.getSharedPreferences("com.vellalor.balance", Context.MODE_PRIVATE).getBoolean("showDebugWindow",
				false)) {
			debugTV.setVisibility(View.VISIBLE);
		} else {
			debugTV.setVisibility(View.INVISIBLE);
		}
		if (PhoneModel.getPhoneModel().equals(PhoneModel.AMINI)) {
			IntentFilter mIntentFilter = new IntentFilter();
			mIntentFilter.addAction(Intent.ACTION_SCREEN_OFF);
			registerReceiver(mScreenLockReceiver, mIntentFilter);
		}

	}


	// Clears both windows and refills them with m: FORCE_SUM_LEN sums and four times as many
	// channel values, which is the layout weight_Output expects.
	private static void initArr(int m) {
		if (g_a_force_sum != null) {
			g_a_force_sum.clear();
			g_a_force_sum_rawdata.clear();
		}
		for (int z = 0; z < FORCE_SUM_LEN; z++) {

			g_a_force_sum.add(m);
		}
		for (int z = 0; z < FORCE_SUM_LEN * 4; z++) {
			g_a_force_sum_rawdata.add(m);
		}
	}

	// Needs a second call within 2 seconds of the first to end the session and finish. A call
	// outside that window only shows a toast and restarts the window.
	private void exitApp() {
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			ToastUtils.showShort(this, R.string.exit___);
			exitTime = System.currentTimeMillis();
		} else {
			pmsgetPressureEnd();
			LogUtils.i("hwy_diaoyong_end", "onBackPressed  \u8c03\u7528pmsgetPressureEnd");
			isRun = false;
			b1 = false;
			if (PhoneModel.getPhoneModel().equals(PhoneModel.AMINI)) {
				try {
					if (mScreenLockReceiver != null) {
						unregisterReceiver(mScreenLockReceiver);
					}
				} catch (Exception e) {
				}
			}
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		LogUtils.i("hwy_diaoyong_end", "onBackPressed  \u8c03\u7528pmsgetPressureEnd");
		// super.onBackPressed finishes the activity first, and the session end and the unregister
		// follow in the same call.
		super.onBackPressed();
		pmsgetPressureEnd();
		isRun = false;
		b1 = false;
		if (PhoneModel.getPhoneModel().equals(PhoneModel.AMINI)) {
			try {
				if (mScreenLockReceiver != null) {
					unregisterReceiver(mScreenLockReceiver);
				}
			} catch (Exception e) {
			}
		}
	}

	// Appends one sample to both windows, dropping the oldest entries when full, so their sizes
	// stay FORCE_SUM_LEN and FORCE_SUM_LEN * 4. It also counts real samples up to FORCE_SUM_LEN,
	// and weight_Output uses that count to avoid the zero padding. Readings 100, 120, 90 and 110
	// append the sum 420.
	public synchronized void force_Sum_array(int sensor1, int sensor2, int sensor3, int sensor4) throws Exception {
		int sum = sensor1 + sensor2 + sensor3 + sensor4;
		LogUtils.i("force_Sum_array", "sum = " + sum);
		if (g_a_force_sum != null && g_a_force_sum.size() >= FORCE_SUM_LEN)
			g_a_force_sum.remove(0);
		g_a_force_sum.add(sum);
		if (g_a_force_sum_rawdata != null && g_a_force_sum_rawdata.size() >= FORCE_SUM_LEN * 4) {
			g_a_force_sum_rawdata.remove(0);
			g_a_force_sum_rawdata.remove(0);
			g_a_force_sum_rawdata.remove(0);
			g_a_force_sum_rawdata.remove(0);
		}
		g_a_force_sum_rawdata.add(sensor1);
		g_a_force_sum_rawdata.add(sensor2);
		g_a_force_sum_rawdata.add(sensor3);
		g_a_force_sum_rawdata.add(sensor4);
		if (count < FORCE_SUM_LEN) {
			count++;
		}
	}

	// Runs one step of the detector stage named by g_weight_flag on the newest windows, where num
	// is the number of real samples. It returns xishu times g_weight_output, which is nonzero only
	// from the settle step until removal. Stage changes are written to the static flag and take
	// effect on the next call.
	public synchronized double weight_Output(int g_weight_flag, int num, int k1, int k2, int k3, int k4)
			throws Exception {
		int i;
		int stable_win_len;

		// Fewer than five samples cannot supply the three slopes taken two samples apart, so
		// nothing is evaluated.
		if (num < FORCE_WIN_LEN + 2) {
			return 0;
		}

		// The stability half-window shrinks when there are few samples: num 7 gives 3, and num 11
		// or more gives STABLE_WIN_LEN, 5.
		if ((num - 1) / 2 < STABLE_WIN_LEN) {
			stable_win_len = (num - 1) / 2;
		} else {
			stable_win_len = STABLE_WIN_LEN;
		}
		int delta0, delta1, delta2, delta3, delta4;

		if (g_weight_flag == 0) {
			Log.v("light", "\u627e\u781d\u7801\u653e\u4e0b\u548c\u653e\u4e0b\u524d\u7684\u5e73\u7a33\u70b9");
			// Rise over the last 2 * stable_win_len samples. With a half-window of 5 it compares
			// index 199 with index 189.
			delta3 = g_a_force_sum.get(FORCE_SUM_LEN - 1) - g_a_force_sum.get(FORCE_SUM_LEN - stable_win_len * 2 - 1);

			int force_cnt = 0;
			// The first slope below FORCE_SLP_TH resets the count and stops the loop, so all three
			// slopes must rise.
			for (i = 0; i < FORCE_WIN_LEN; i++) {
				delta0 = g_a_force_sum.get(FORCE_SUM_LEN - 1 - i) - g_a_force_sum.get(FORCE_SUM_LEN - 3 - i);
				if (delta0 < FORCE_SLP_TH) {
					force_cnt = 0;
					break;
				} else {
					force_cnt++;
				}
			}

			// Once placement is seen, the fresh readings are recorded on every call. The search
			// then walks backwards for the newest stable point that the newest sum exceeds by more
			// than INTEGRAL_TH.
			if ((force_cnt == FORCE_WIN_LEN) || (delta3 > INTEGRAL_TH)) {
				int stable_cnt = 0;
				Log.v("light", "\u781d\u7801\u5df2\u653e\u4e0b,\u6b63\u5728\u6d4b\u91cf");
				if (!PhoneModel.getPhoneModel().equals(PhoneModel.AMINI)) {
					showResult.setText(R.string.weighting_);
				}
				fullData_1.add(data_fresh[0]);
				fullData_2.add(data_fresh[1]);
				fullData_3.add(data_fresh[2]);
				fullData_4.add(data_fresh[3]);
				maxSumData.add(data_fresh[0] + data_fresh[1] + data_fresh[2] + data_fresh[3]);
				if (fullData_1.size() == 1) {
					beginTM.setToNow();
				}

				// The lowest i is FORCE_SUM_LEN - num + stable_win_len, so i - stable_win_len
				// never reaches below the oldest real sample. With num 200 and a half-window of 5,
				// i runs from 194 down to 5.
				for (i = FORCE_SUM_LEN - stable_win_len - 1; i >= FORCE_SUM_LEN - num + stable_win_len; i--) {
					for (int kk = 1; kk <= stable_win_len; kk++) {
						delta1 = g_a_force_sum.get(i) - g_a_force_sum.get(i + kk);
						delta2 = g_a_force_sum.get(i) - g_a_force_sum.get(i - kk);
						delta4 = g_a_force_sum.get(FORCE_SUM_LEN - 1) - g_a_force_sum.get(i);
						if (Math.abs(delta1) < STABLE_JITER_VAL && Math.abs(delta2) < STABLE_JITER_VAL
								&& (delta4 > INTEGRAL_TH)) {
							stable_cnt++;
						} else {
							stable_cnt = 0;
							break;
						}
					}
					// stable_cnt reaches stable_win_len only if every neighbour passed, because
					// any failure resets it to 0 and breaks out. The base is the mean of the three
					// sums around i, and the channel readings at i become basedata.
					if (stable_cnt == stable_win_len) {
						Log.v("light", "\u627e\u5230\u781d\u7801\u653e\u4e0b\u524d\u7684\u5e73\u7a33\u70b9");
						g_weight_flag = 1;
						stable_cnt3 = 0;
						flag = 1;
						g_weight_base = (int) ((g_a_force_sum.get(i) + g_a_force_sum.get(i - 1)
								+ g_a_force_sum.get(i + 1)) / 3.0f);
						basedata[0] = g_a_force_sum_rawdata.get(i * 4);
						basedata[1] = g_a_force_sum_rawdata.get(i * 4 + 1);
						basedata[2] = g_a_force_sum_rawdata.get(i * 4 + 2);
						basedata[3] = g_a_force_sum_rawdata.get(i * 4 + 3);
						break;
					}
				}
				// No stable point found: take the base from just past the end of the search window
				if (i == FORCE_SUM_LEN - num + stable_win_len - 1) {

					if (g_weight_flag == 0) {
						stable_cnt3 = 0;
						flag = 1;
						g_weight_base = (int) ((g_a_force_sum.get(i) + g_a_force_sum.get(i - 1)
								+ g_a_force_sum.get(i + 1)) / 3.0f);
						basedata[0] = g_a_force_sum_rawdata.get(i * 4);
						basedata[1] = g_a_force_sum_rawdata.get(i * 4 + 1);
						basedata[2] = g_a_force_sum_rawdata.get(i * 4 + 2);
						basedata[3] = g_a_force_sum_rawdata.get(i * 4 + 3);
					}
				}

			}
		} else if (g_weight_flag == 1) {
			// Each call records the readings and tests the point stable_win_len samples back, so
			// that point has stable_win_len neighbours on both sides. stable_cnt3 counts calls in
			// this stage, and the test waits until it reaches stable_win_len.
			if (PhoneModel.getPhoneModel().equals(PhoneModel.AMINI)) {
				showResult.setText(R.string.weighting_);
			}
			Log.v("light", "\u781d\u7801\u5df2\u653e\u4e0b\u627e\u5e73\u7a33\u70b9");
			fullData_1.add(data_fresh[0]);
			fullData_2.add(data_fresh[1]);
			fullData_3.add(data_fresh[2]);
			fullData_4.add(data_fresh[3]);
			maxSumData.add(data_fresh[0] + data_fresh[1] + data_fresh[2] + data_fresh[3]);
			Log.i("g_weight_flag", "g_weight_flag == 1");

			int stable_cnt1 = 0;
			delta3 = g_a_force_sum.get(FORCE_SUM_LEN - 1 - stable_win_len) - g_weight_base;
			afterBaseData[0] = g_a_force_sum_rawdata.get((FORCE_SUM_LEN - 1 - stable_win_len) * 4);
			afterBaseData[1] = g_a_force_sum_rawdata.get((FORCE_SUM_LEN - 1 - stable_win_len) * 4 + 1);
			afterBaseData[2] = g_a_force_sum_rawdata.get((FORCE_SUM_LEN - 1 - stable_win_len) * 4 + 2);
			afterBaseData[3] = g_a_force_sum_rawdata.get((FORCE_SUM_LEN - 1 - stable_win_len) * 4 + 3);
			// Per-channel rise at the candidate point, recomputed on each call. It keeps its last
			// value after the stage ends and feeds the AMAX estimate and lastresult.
			temp_weight[0] = afterBaseData[0] - basedata[0];
			temp_weight[1] = afterBaseData[1] - basedata[1];
			temp_weight[2] = afterBaseData[2] - basedata[2];
			temp_weight[3] = afterBaseData[3] - basedata[3];
			stable_cnt3++;
			if (delta3 > INTEGRAL_TH && stable_cnt3 >= stable_win_len) {
				for (i = 1; i <= stable_win_len; i++) {
					delta1 = g_a_force_sum.get(FORCE_SUM_LEN - 1 - stable_win_len) - g_a_force_sum
							.get(FORCE_SUM_LEN - 1 - stable_win_len + i);
					delta2 = g_a_force_sum.get(FORCE_SUM_LEN - 1 - stable_win_len) - g_a_force_sum
							.get(FORCE_SUM_LEN - 1 - stable_win_len - i);
					if (Math.abs(delta1) < STABLE_JITER_VAL && Math.abs(delta2) < STABLE_JITER_VAL) {
						stable_cnt1++;
					} else {
						stable_cnt1 = 0;
						break;
					}
				}
			}

			// Settled: the rise delta3 becomes g_weight_output, and flag moves to 2.
			if (stable_cnt1 == stable_win_len) {
				Log.v("light", "\u627e\u5230\u4e86\u781d\u7801\u653e\u4e0b\u540e\u5e73\u7a33\u70b9");
				isFindDatumMark = true;
				flag = 2;
				stable_cnt3 = 0;
				g_weight_output = delta3;
				g_weight_force = g_a_force_sum.get(FORCE_SUM_LEN - 1 - stable_win_len);
				endTM.setToNow();
				Log.v("last", "end");
			}

		} else if (g_weight_flag == 2) {
			Log.v("light", "\u627e\u781d\u7801\u62ff\u6389");
			// Removal is a fall of the newest sum, over stable_win_len samples, by more than half
			// the settled rise. For a rise of 300, a delta3 below -150 qualifies.
			delta3 = g_a_force_sum.get(FORCE_SUM_LEN - 1) - g_a_force_sum.get(FORCE_SUM_LEN - 1 - stable_win_len);
			Log.v("SplashActivity", "g_weight_flag == 2");
			Log.v("SplashActivity", "delta3 = " + delta3);
			Log.v("SplashActivity", "-g_weight_output * = " + (-g_weight_output) * 0.5);
			if (delta3 < (-g_weight_output) * 0.5) {
				Log.v("light", "\u781d\u7801\u5df2\u62ff\u6389");
				Log.v("SplashActivity", "\u781d\u7801\u5df2\u62ff\u6389");
				Log.v("SplashActivity", "delta3 = " + delta3);
				Log.v("SplashActivity", "-g_weight_output * 0.8 = " + (-g_weight_output));
				g_weight_output = 0;
				// Setting isRun to false stops PressureLoop. When a range dialog has already
				// handled the result, isOutOfRange skips the end here, and the dialog's delayed
				// end resets the screen instead.
				isRun = false;
				if (!isOutOfRange) {
					Log.v("SplashActivity", "end fama");
					pmsgetPressureEnd();
				}

				lastresult[0] = temp_weight[0];
				lastresult[1] = temp_weight[1];
				lastresult[2] = temp_weight[2];
				lastresult[3] = temp_weight[3];
				lastSum = temp_weight[1] + temp_weight[2] + temp_weight[3] + temp_weight[0];

			}

		}

		// The first call that finds no stored "xishu" saves the live coefficients and their sum
		// divided by 400. Every later call, in this and later sessions, uses the stored values, so
		// the first session's coefficients stay in force. Coefficients 100, 100, 100 and 100 give
		// xishu 1.
		SharedPreferences sp = context.getSharedPreferences("com.vellalor.balance", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		float xishu = (k1 + k2 + k3 + k4) / 400f;
		Log.v("SplashActivity",
				"xishu raw data = " + k1 + "  " + k2 + "  " + k3 + " " + k4 + "  " + xishu);
		if (sp.contains("xishu")) {
			xishu = sp.getFloat("xishu", 0.5f);
			k1 = sp.getInt("k1", 50);
			k2 = sp.getInt("k2", 50);
			k3 = sp.getInt("k3", 50);
			k4 = sp.getInt("k4", 50);
		} else {
			editor.putFloat("xishu", xishu);
			editor.putInt("k1", k1);
			editor.putInt("k2", k2);
			editor.putInt("k3", k3);
			editor.putInt("k4", k4);
			editor.commit();
		}
		// avResult is the returned estimate. multResult weights each channel rise by its own
		// coefficient and divides by 100 in integer arithmetic: rises 100, 80, 70 and 50 with
		// every coefficient 50 give 150.
		double weight = xishu * g_weight_output;
		avResult = (int) weight;
		if (weight > 0) {
			Log.v("SplashActivity", "weight kaishi = " + weight);
			weight = (temp_weight[0] * k1 + temp_weight[1] * k2 + temp_weight[2] * k3 + temp_weight[3] * k4) / 100;
			multResult = (int) weight;
		}
		readK1 = k1;
		readK2 = k2;
		readK3 = k3;
		readK4 = k4;
		Log.v("SplashActivity", "weight = " + weight);
		return avResult;

	}

	// count is the number of real samples in the windows, capped at FORCE_SUM_LEN. stable_cnt3
	// counts calls in stage 1.
	private int count = 0;
	int stable_cnt3 = 0;
	String fileName = "log1_";

	// Reads one raw array by calling PowerManager.pmsndtStressGet through reflection, and returns
	// null on any exception. On AMAX the first four calls only fill the history slots and return
	// null, so no sample reaches the detector until four readings exist.
	private int[] pmsgetPressure() {
		int[] arr = null;
		try {
			Class<PowerManager> powerManagerClass = PowerManager.class;
			Method mMethod = powerManagerClass.getMethod("pmsndtStressGet");
			mMethod.setAccessible(true);
			Object obj = mMethod.invoke(mPower);
			// A result whose string form is "-1" shows a toast and ends the session. Such a result
			// is not an int array, so the cast below throws and the catch returns null.
			if (obj != null && obj.toString().equals("-1")) {
				Toast.makeText(context, R.string.is_ptp, Toast.LENGTH_SHORT).show();
				pmsgetPressureEnd();
			}
			arr = (int[]) obj;

			if (PhoneModel.getPhoneModel().equals(PhoneModel.AMAX)) {

				// With all four slots full, each channel's history shifts left and the newest
				// reading goes into slot 3.
				if (sensor1_saved[3] != -9999) {
					sensor1_saved[0] = sensor1_saved[1];
					sensor1_saved[1] = sensor1_saved[2];
					sensor1_saved[2] = sensor1_saved[3];
					sensor1_saved[3] = arr[0];
					sensor2_saved[0] = sensor2_saved[1];
					sensor2_saved[1] = sensor2_saved[2];
					sensor2_saved[2] = sensor2_saved[3];
					sensor2_saved[3] = arr[1];
					sensor3_saved[0] = sensor3_saved[1];
					sensor3_saved[1] = sensor3_saved[2];
					sensor3_saved[2] = sensor3_saved[3];
					sensor3_saved[3] = arr[2];
					sensor4_saved[0] = sensor4_saved[1];
					sensor4_saved[1] = sensor4_saved[2];
					sensor4_saved[2] = sensor4_saved[3];
					sensor4_saved[3] = arr[3];
				
					Log.v("isNeedAdjustRawData", "sensor2_saved[1] = " + sensor2_saved[1]
							+ "  sensor2_saved[2] = " + sensor2_saved[2]);

					// Only the second and third channels are tested, and the test compares slots 1
					// and 2, which lag one reading behind the newest.
					if (sensor2_saved[1] > 900 && Math.abs(sensor2_saved[1] - sensor2_saved[2]) > ADJUST_PARAMETER) {
						isNeedAdjustRawData = true;
					}
					if (sensor3_saved[1] > 900 && Math.abs(sensor3_saved[1] - sensor3_saved[2]) > ADJUST_PARAMETER) {
						isNeedAdjustRawData = true;
					}
					if (isNeedAdjustRawData) {
						// First adjusted output: slot 1 plus 1500 plus the mean of the slopes
						// before and after the jump. Slots 900, 910, 2200 and 2205 give 910 + 1500
						// + 7.5, which the cast turns into 2417.
						if (frist_adjust) {
							arr[0] = (int) (sensor1_saved[1] + 1500
									+ ((sensor1_saved[1] - sensor1_saved[0]) + (sensor1_saved[3] - sensor1_saved[2]))
									/ 2.0);
							arr[1] = (int) (sensor2_saved[1] + 1500
									+ ((sensor2_saved[1] - sensor2_saved[0]) + (sensor2_saved[3] - sensor2_saved[2]))
									/ 2.0);
							arr[2] = (int) (sensor3_saved[1] + 1500
									+ ((sensor3_saved[1] - sensor3_saved[0]) + (sensor3_saved[3] - sensor3_saved[2]))
									/ 2.0);
							arr[3] = (int) (sensor4_saved[1] + 1500
									+ ((sensor4_saved[1] - sensor4_saved[0]) + (sensor4_saved[3] - sensor4_saved[2]))
									/ 2.0);

							y_i_1[0] = arr[0];
							y_i_1[1] = arr[1];
							y_i_1[2] = arr[2];
							y_i_1[3] = arr[3];
							frist_adjust = false;
						} else {
							// Later outputs add the size of the newest step to the previous
							// output, so they never decrease. After 2417, a new reading of 2215
							// that follows 2205 gives 2427. The array from the call is overwritten
							// in place.
							arr[0] = y_i_1[0] + Math.abs(sensor1_saved[3] - sensor1_saved[2]);
							arr[1] = y_i_1[1] + Math.abs(sensor2_saved[3] - sensor2_saved[2]);
							arr[2] = y_i_1[2] + Math.abs(sensor3_saved[3] - sensor3_saved[2]);
							arr[3] = y_i_1[3] + Math.abs(sensor4_saved[3] - sensor4_saved[2]);
							y_i_1[0] = arr[0];
							y_i_1[1] = arr[1];
							y_i_1[2] = arr[2];
							y_i_1[3] = arr[3];
						}

					}

				} else {
					if (sensor1_saved[0] == -9999) {
						sensor1_saved[0] = arr[0];
						sensor2_saved[0] = arr[1];
						sensor3_saved[0] = arr[2];
						sensor4_saved[0] = arr[3];
					} else if (sensor1_saved[1] == -9999) {
						sensor1_saved[1] = arr[0];
						sensor2_saved[1] = arr[1];
						sensor3_saved[1] = arr[2];
						sensor4_saved[1] = arr[3];
					} else if (sensor1_saved[2] == -9999) {
						sensor1_saved[2] = arr[0];
						sensor2_saved[2] = arr[1];
						sensor3_saved[2] = arr[2];
						sensor4_saved[2] = arr[3];
					} else if (sensor1_saved[3] == -9999) {
						sensor1_saved[3] = arr[0];
						sensor2_saved[3] = arr[1];
						sensor3_saved[3] = arr[2];
						sensor4_saved[3] = arr[3];
					}
					// Priming readings are not passed on.
					arr = null;
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
			arr = null;
		}
		return arr;

	}


	@SuppressLint("NewApi")
	public synchronized int pmsgetPressureStart(boolean restartDetection) {
		int i = -1;
		if (!PhoneModel.getPhoneModel().equals(PhoneModel.AMAX)
				&& !PhoneModel.getPhoneModel().equals(PhoneModel.AMINI)) {
			try {
				g_finish = false;
				int[] info = new int[9];

				i = pmsNdtFunction(getApplicationContext(), FUNC_DEVICE_OPEN, info, 1, info, 1);

				if (i == -1) {
					String language = Utils.language(context);
					// Language "bo" gets the is_ptp message instead of is_weight.
					if (!"bo".equals(language)) {
						showAlartWindow(R.string.error, R.string.is_weight, R.string.sure);
					} else {
						showAlartWindow(R.string.error, R.string.is_ptp, R.string.sure);
					}
					return -1;
				}
				String weightParameterStr = (String) SharedPreferencesUtils.getParam(context, "weightParameter_value",
						"0");
				// A stored nonzero weightParameter is reused. "0", or a value that parses to 0,
				// starts WeightParameterTask to read the parameter from the device calibration in
				// the background.
				if (!weightParameterStr.equals("0")) {
					LogUtils.i("weightParameterDouble", "!weightParameterStr.equals(0)");
					double weightParameterDouble = Double.parseDouble(weightParameterStr);
					if (weightParameterDouble == 0) {
						new WeightParameterTask().execute(0);
						LogUtils.i("weightParameterDouble", "new WeightParameterTask().execute(0);");
					} else {
						weightParameter = weightParameterDouble;
						LogUtils.i("weightParameterDouble", "weightParameter = weightParameterDouble;  " + weightParameter);
					}
				} else {
					LogUtils.i("weightParameterDouble", "weightParameterStr.equals(0)");
					new WeightParameterTask().execute(0);
				}
				// Removing before posting leaves a single watchdog pending, and it ends the
				// session after 15 seconds.
				handler.removeCallbacks(delay);
				handler.postDelayed(delay, 15000);
			} catch (Exception e) {
				// Only an open failure shows the dialog here. After any other exception the method
				// still returns 0.
				if (i == -1) {
					String language = Utils.language(context);
					if (!"bo".equals(language)) {
						showAlartWindow(R.string.error, R.string.is_weight, R.string.sure);
					} else {
						showAlartWindow(R.string.error, R.string.is_ptp, R.string.sure);

					}
					return -1;
				}
				
			}
			i = 0;
		} else {

			// All AMAX/AMINI measurement state is zeroed before sampling starts. flag moves to 0
			// only when restartDetection is true.
			if (restartDetection) {
				flag = 0;
				Log.v("flag", "true");
			}
			AMAXMyCountFlag = false;
			b1 = false;
			count = 0;
			stable_cnt3 = 0;
			initArr(0);
			g_weight_base = 0;
			g_weight_output = 0;
			g_weight_force = 0;
			Method mMethod;
			try {
				Class<PowerManager> powerManagerClass = PowerManager.class;
				// The int result of pmsndtStressStart decides success. A null or non-Integer
				// result throws on the cast or unboxing and counts as -1.
				mMethod = powerManagerClass.getMethod("pmsndtStressStart");
				mMethod.setAccessible(true);
				Object obj = mMethod.invoke(mPower);
				if (null != obj)
					LogUtils.v("pmsgetPressureStart", "getPressureStart = " + obj.toString());
				i = (Integer) obj;
			} catch (Exception e) {
				e.printStackTrace();
				i = -1;
			}

			if (i != -1) {
				LogUtils.v("SplashActivity", "pmsgetPressureStart true");
				isRun = true;
				handler.removeCallbacks(delay);
				// PressureLoop runs until isRun goes false, which the removal stage,
				// showAlartWindow and pmsgetPressureEnd do, among others.
				new Thread(new PressureLoop()).start();
				handler.postDelayed(delay, 15000);
			} else {

				// A start failure shows a non-cancelable dialog whose button closes every activity
				// in ActivityStackManager.
				final Dialog dialog = new Dialog(context, R.style.myDialog);
				dialog.setContentView(R.layout.mf_traffic_dialog);
				TextView title = (TextView) dialog.findViewById(R.id.alertTitle);
				TextView message = (TextView) dialog.findViewById(R.id.describeLabel);
				title.setText(R.string.error);
				message.setText(R.string.is_ptp);
				Window window = dialog.getWindow();
				window.setGravity(Gravity.CENTER);
				window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				Button button = (Button) dialog.findViewById(R.id.button);
				button.setText(R.string.sure);
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						ActivityStackManager.finish();
					}
				});
				dialog.setCancelable(false);
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			}
		}
		return i;
	}

	// Ends the session for the current model. On other phones it sets g_finish, waits 300 ms,
	// closes the device and returns 0, and end resets the screen 150 ms later. On AMAX and AMINI
	// it resets the screen and every detector field at once, then stops sampling through
	// pmsndtStressEnd and returns that call's result, or -1.
	public synchronized int pmsgetPressureEnd() {
		if (!PhoneModel.getPhoneModel().equals(PhoneModel.AMAX)
				&& !PhoneModel.getPhoneModel().equals(PhoneModel.AMINI)) {

			progressNum = 0;
			try {
				handler.removeCallbacks(delay);
				// Setting g_finish first stops runnable_raw and runnable_show at their next run
				// and makes pmsNdtFunction refuse every mode except close.
				g_finish = true;
				SystemClock.sleep(300);

				int[] buf = new int[] { 0 };
				pmsNdtFunction(getApplicationContext(), FUNC_DEVICE_CLOSE, buf, 1, buf, 0);
				LogUtils.i("FUNC_DEVICE_CLOSE", "pmsgetPressureEnd     FUNC_DEVICE_CLOSE");

			} catch (Exception e) {
				e.printStackTrace();
			}
			if (end != null) {
				handler.postDelayed(end, 150);
			}

			return 0;
		} else {

			progressNum = 0;
			handler.removeCallbacks(delay);
			mUnit.setVisibility(View.INVISIBLE);
			mImageView.setBackgroundResource(R.drawable.panel);
			countTV.setVisibility(View.VISIBLE);
			String language = Utils.language(this);
			LanguageUtils.switchPic(countTV, language);
			showResult.setVisibility(View.VISIBLE);
			showResult.setText(R.string.start_Balance);
			mHint.setClickable(true);
			isFindDatumMark = false;
			AMAXMyCountFlag = false;
			// flag 3 keeps weight_Output idle until the next start sets it to 0. The -9999 slots
			// restart the four-reading priming in pmsgetPressure.
			flag = 3;
			g_weight_base = 0;
			g_weight_output = 0;
			g_weight_force = 0;
			isRun = false;
			b1 = false;
			fullData_1.clear();
			fullData_2.clear();
			fullData_3.clear();
			fullData_4.clear();
			maxSumData.clear();
			isNeedAdjustRawData = false;
			frist_adjust = true;
			sensor1_saved[0] = -9999;
			sensor2_saved[0] = -9999;
			sensor3_saved[0] = -9999;
			sensor4_saved[0] = -9999;
			sensor1_saved[1] = -9999;
			sensor2_saved[1] = -9999;
			sensor3_saved[1] = -9999;
			sensor4_saved[1] = -9999;
			sensor1_saved[2] = -9999;
			sensor2_saved[2] = -9999;
			sensor3_saved[2] = -9999;
			sensor4_saved[2] = -9999;
			sensor1_saved[3] = -9999;
			sensor2_saved[3] = -9999;
			sensor3_saved[3] = -9999;
			sensor4_saved[3] = -9999;
			y_i_1[0] = -9999;
			y_i_1[1] = -9999;
			y_i_1[2] = -9999;
			y_i_1[3] = -9999;

			objectWeight = 0;

			// Re-enables the tap handler.
			SharedPreferencesUtils.setParam(context, Config.isClickOnce, true);
			Class<PowerManager> powerManagerClass = PowerManager.class;
			Method mMethod;
			try {
				mMethod = powerManagerClass.getMethod("pmsndtStressEnd");
				mMethod.setAccessible(true);
				Object i = mMethod.invoke(mPower, null);
				LogUtils.i("pmsgetPressureEnd", "getPressureEnd = " + i.toString());
				return (Integer) i;
			}catch (Exception e) {
				e.printStackTrace();
			} finally {
				// countTV becomes clickable again even when the stop call fails.
				countTV.setClickable(true);
			}

			return -1;

		}

	}

	// Stops hardware sampling through pmsndtStressEnd without touching the UI or detector state.
	// Exceptions are only printed.
	private void endHardSensor() {
		Class<PowerManager> powerManagerClass = PowerManager.class;
		Method mMethod;
		try {
			mMethod = powerManagerClass.getMethod("pmsndtStressEnd");
			mMethod.setAccessible(true);
			mMethod.invoke(mPower, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	// Posts one message to mHandler per iteration while isRun is true. The first message is sent
	// at once, and each later one follows a 50 ms wait on this object's monitor, which run holds
	// because it is synchronized. The sensor reads and detection then run in mHandler on the main
	// thread.
	class PressureLoop implements Runnable {
		
		@Override
		public synchronized void run() {
			while (isRun) {
				Message message = new Message();
				mHandler.sendMessage(message);
				if (b1) {
					try {
						wait(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				b1 = true;
			}
		}
	}

	// Handles each PressureLoop tick: it reads a sample, appends it, runs weight_Output for the
	// current stage and, once objectWeight is positive, turns it into final_result and shows it or
	// a range dialog. Arrays of 15 or fewer entries are skipped, because indexes up to 15 are
	// read. Entries 4 to 7 go to weight_Output as the coefficients.
	public Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			int[] arr = pmsgetPressure();

			if (arr != null && arr.length > 15) {
				LogUtils.i("qwqwqwqwqwqwqwqwqwqwq", " end = " + System.currentTimeMillis());

				LogUtils.i("wwceshiyalishuzu", "arr.length = " + arr.length);
				data_fresh = arr;
				try {
					force_Sum_array(arr[0], arr[1], arr[2], arr[3]);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The debug text compares the current readings with basedata, afterBaseData and
				// temp_weight, shows each difference's change from the previous weighing, and
				// shows the live coefficients next to the ones used.
				debugTV.setText(
						"\u4f20\u611f\u5668\u8bfb\u6570  arr[0] = " + arr[0] + "  arr[1] = " + arr[1] + "  arr[2] = "
								+ arr[2] + "  arr[3] = " + arr[3] + "\n\u653e\u524darr[0] = "
								+ basedata[0] + "  arr[1] = " + basedata[1] + "  arr[2] = "
								+ basedata[2] + "  arr[3] = " + basedata[3] + "\n\u653e\u540earr[0] = "
								+ afterBaseData[0] + "  arr[1] = " + afterBaseData[1] + "  arr[2] = "
								+ afterBaseData[2] + "  arr[3] = " + afterBaseData[3] + "\n\u5dee\u503c arr[0] = "
								+ temp_weight[0] + "(" + (temp_weight[0] - lastresult[0])
								+ ")  arr[1] = " + temp_weight[1] + "("
								+ (temp_weight[1] - lastresult[1]) + ")  arr[2] = "
								+ temp_weight[2] + "(" + (temp_weight[2] - lastresult[2])
								+ ")  arr[3] = " + temp_weight[3] + "("
								+ (temp_weight[3] - lastresult[3]) + ")\nSum = "
								+ (temp_weight[0] + temp_weight[1] + temp_weight[2]
										+ temp_weight[3])
								+ "(" + lastSum + ")\n\u5b9e\u65f6(\u56fa\u5b9a)\u7cfb\u6570 k1 = "
								+ arr[4] + "(" + readK1 + ")  k2 = "
								+ arr[5] + "(" + readK2 + ")  k3 = "
								+ arr[6] + "(" + readK3 + ") k4 =" + arr[7] + "(" + readK4
								+ ")");

				LogUtils.i("ceshiyalishuzu", "arr[0] = " + arr[0] + "  arr[1] = " + arr[1] + "  arr[2] = "
						+ arr[2] + "  arr[3] = " + arr[3] + "  arr[4] = " + arr[4] + "  arr[5] = " + arr[5]
						+ "  arr[6] = " + arr[6] + "  arr[7] = " + arr[7] + "  arr[8] = " + arr[8] + "  arr[9] = "
						+ arr[9] + "  arr[10] = " + arr[10] + "  arr[11] = " + arr[11] + "  arr[12] = " + arr[12]
						+ "  arr[13] = " + arr[13] + "  arr[14] = " + arr[14] + "  arr[15] = " + arr[15]);
				LogUtils.i("11xisu11", "11xisu11 ssssss  = " + (arr[4] + arr[5] + arr[6] + arr[7]));
				LogUtils.i("11xisu11", "11xisu11 = " + (arr[4] + arr[5] + arr[6] + arr[7]) / 400d);

				try {
					// Any exception in the detector counts as no reading.
					objectWeight = (int) weight_Output(flag, count, arr[4], arr[5], arr[6], arr[7]);
				} catch (Exception e) {
					e.printStackTrace();
					objectWeight = 0;
				}

			}
			Log.v("SplashActivity", "\u781d\u7801 = " + objectWeight);
			// Zero or a negative value means there is no settled reading yet, and the display is
			// left unchanged.
			if (objectWeight <= 0) {
				super.handleMessage(msg);
			} else {
				debugTV.setText(
						debugTV.getText() + "\n \u7cfb\u6570\u5e73\u5747\u7b97\u6cd5\u7ed3\u679c  " + avResult
								+ " \u7cfb\u6570\u5355\u72ec\u7b97\u6cd5\u7ed3\u679c " + multResult);
				if (PhoneModel.getPhoneModel().equals(PhoneModel.AMAX)) {
					// A detector result of 999 is treated as too large, and no estimate is
					// computed.
					if (objectWeight == 999) {
						
						if (isFristGetResult) {
							isFristGetResult = false;
							isOutOfRange = true;
							handler.removeCallbacks(delay);
							final Dialog dialog = new Dialog(context, R.style.myDialog);
							dialog.setContentView(R.layout.mf_traffic_dialog);
							TextView title = (TextView) dialog.findViewById(R.id.alertTitle);
							TextView message = (TextView) dialog.findViewById(R.id.describeLabel);
							title.setText(R.string.alive_upate_tips);
							message.setText(R.string.object_too_large);
							Window window = dialog.getWindow();
							window.setGravity(Gravity.CENTER);
							window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
							Button button = (Button) dialog.findViewById(R.id.button);
							button.setText(R.string.sure);
							button.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if (dialog != null && dialog.isShowing()) {
										dialog.dismiss();
									}
									showResult.setVisibility(View.INVISIBLE);
									handler.postDelayed(delay, 1500);
								}
							});
							dialog.show();
							dialog.setCanceledOnTouchOutside(false);
						}
						super.handleMessage(msg);
						return;
						
					} else {
						
						int mid = 0;
						int tag_max = 0;
						int max = -5000;
						// Finds the largest recorded sum. The >= keeps the last index on ties, and
						// if every sum is below -5000, mid stays 0.
						for (int i = 0; i < maxSumData.size(); i++) {
							if (maxSumData.get(i) >= max) {
								max = maxSumData.get(i);
								mid = i;
								tag_max = i;
							}
						}
						// mid moves halfway from the peak to the last recorded sample, rounding
						// down. A peak at index 10 among 21 samples gives 10 + 5 = 15.
						mid = (int) (mid + (maxSumData.size() - mid - 1) / 2.0);
						int midSum = 0;
						// Averages five samples around mid when both pairs of neighbours exist,
						// otherwise uses mid alone. midSum stays 0 when no samples were
						// recorded.
						if (mid + 2 < fullData_1.size() && mid - 2 >= 0) {

							midSum = fullData_1.get(mid) + fullData_2.get(mid) + fullData_3.get(mid)
									+ fullData_4.get(mid) - basedata[0] - basedata[1] - basedata[2] - basedata[3];
							midSum += fullData_1.get(mid + 1) + fullData_2.get(mid + 1)
									+ fullData_3.get(mid + 1) + fullData_4.get(mid + 1) - basedata[0] - basedata[1]
									- basedata[2] - basedata[3];
							midSum += fullData_1.get(mid + 2) + fullData_2.get(mid + 2)
									+ fullData_3.get(mid + 2) + fullData_4.get(mid + 2) - basedata[0] - basedata[1]
									- basedata[2] - basedata[3];
							midSum += fullData_1.get(mid - 1) + fullData_2.get(mid - 1)
									+ fullData_3.get(mid - 1) + fullData_4.get(mid - 1) - basedata[0] - basedata[1]
									- basedata[2] - basedata[3];
							midSum += fullData_1.get(mid - 2) + fullData_2.get(mid - 2)
									+ fullData_3.get(mid - 2) + fullData_4.get(mid - 2) - basedata[0] - basedata[1]
									- basedata[2] - basedata[3];
							midSum = (int) (midSum / 5.0);

						} else if (fullData_1.size() > 0 && fullData_2.size() > 0 && fullData_3.size() > 0
								&& fullData_4.size() > 0) {

							midSum = fullData_1.get(mid) + fullData_2.get(mid) + fullData_3.get(mid)
									+ fullData_4.get(mid) - basedata[0] - basedata[1] - basedata[2] - basedata[3];
						}

						int baseSum = basedata[0] + basedata[1] + basedata[2] + basedata[3];
						int endSum = temp_weight[0] + temp_weight[1] + temp_weight[2] + temp_weight[3];
						int totalk = readK1 + readK2 + readK3 + readK4;
						// Estimates from the averaged peak rise midSum and the settled rise
						// endSum. targetLine extrapolates 3 * midSum - 2 * endSum and
						// scales it by the coefficient sum over 400. For midSum 320, endSum
						// 300 and coefficients summing to 400, this gives 360.
						int targetf = midSum * midSum / endSum;
						float targetF2 = targetf * totalk / 400.0f;
						int targetLine = 3 * midSum - 2 * endSum;
						float targetLineF1 = targetLine * totalk / 400.0f;

						debugTV.setText(debugTV.getText() + "\n\u4e8c\u6b21\u62df\u5408 " + targetf + "(" + targetF2
								+ ")  \u7ebf\u6027\u62df\u5408 "
								+ targetLine + "(" + targetLineF1 + ")" + "\n baseSum =" + baseSum + "  midSum ="
								+ midSum + " maxSum=" + (max - baseSum) + " mid =" + mid + " tag_max ="
								+ tag_max + " lenth = " + maxSumData.size() + "  time = " + ((endTM.hour - beginTM.hour)
										* 3600 + (endTM.minute - beginTM.minute) * 60 + (endTM.second - beginTM.second))
								+ "\u79d2");
						// The extrapolated line value is used unless the averaged peak rise is
						// below the settled rise endSum, in which case the detector's own estimate
						// is kept.
						final_result = (int) targetLineF1;
						if (midSum < (temp_weight[0] + temp_weight[1] + temp_weight[2] + temp_weight[3])) {
							final_result = objectWeight;
						}

					}

				}

				else if (PhoneModel.getPhoneModel().equals(PhoneModel.AMINI)) {
					// AMINI scales the detector result by 17/24 and then by 31/34. objectWeight
					// 200 gives 141.67, then 129.17, which is truncated to 129.
					final_result = (int) (objectWeight * 17 / 24.0f * 31.0f / 34.0f);
				} else {
					// On other models the error dialog is shown. It ends the session, and its
					// button closes every activity in ActivityStackManager.
					showAlartWindow(R.string.error, R.string.is_ptp, R.string.sure);
				}

				// Results from 50 to 500 are shown. Removing delay keeps the reading on screen
				// until the removal stage or another end path resets it. The sound plays only for
				// the first result of the session.
				if (final_result >= 50 && final_result <= 500) {
					handler.removeCallbacks(delay);
					showResult.setVisibility(View.VISIBLE);
					showResult.setText(final_result + "");
					mUnit.setVisibility(View.VISIBLE);
					countTV.setBackgroundResource(R.drawable.panel_show_result);
					if (isFristGetResult) {
						MediaPlayer mp = MediaPlayer.create(context, R.raw.show_result);
						mp.start();
						mp.setOnCompletionListener(MediaPlayer::release);
						isFristGetResult = false;
						isOutOfRange = false;
					}

				}
				// Too-large and too-light results show one dialog per session. isOutOfRange stops
				// the removal stage from ending the session itself. The dialog's button hides the
				// result and lets delay end the session 1.5 seconds later.
				if (final_result > 500) {
					if (isFristGetResult) {
						isFristGetResult = false;
						isOutOfRange = true;
						handler.removeCallbacks(delay);
						final Dialog dialog = new Dialog(context, R.style.myDialog);
						dialog.setContentView(R.layout.mf_traffic_dialog);
						TextView title = (TextView) dialog.findViewById(R.id.alertTitle);
						TextView message = (TextView) dialog.findViewById(R.id.describeLabel);
						title.setText(R.string.alive_upate_tips);
						message.setText(R.string.object_too_large);
						Window window = dialog.getWindow();
						window.setGravity(Gravity.CENTER);
						window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
						Button button = (Button) dialog.findViewById(R.id.button);
						button.setText(R.string.sure);
						button.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (dialog != null && dialog.isShowing()) {
									dialog.dismiss();
								}
								showResult.setVisibility(View.INVISIBLE);
								handler.postDelayed(delay, 1500);
							}
						});
						dialog.show();
						dialog.setCanceledOnTouchOutside(false);
					}

				}
				// A final_result of 0 or below falls through all three range checks and leaves the
				// display unchanged.
				if (final_result < 50 && final_result > 0) {
					if (isFristGetResult) {
						isFristGetResult = false;
						isOutOfRange = true;
						handler.removeCallbacks(delay);
						final Dialog dialog = new Dialog(context, R.style.myDialog);
						dialog.setContentView(R.layout.mf_traffic_dialog);
						TextView title = (TextView) dialog.findViewById(R.id.alertTitle);
						TextView message = (TextView) dialog.findViewById(R.id.describeLabel);
						title.setText(R.string.alive_upate_tips);
						message.setText(R.string.object_too_light);
						Window window = dialog.getWindow();
						window.setGravity(Gravity.CENTER);
						window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
						Button button = (Button) dialog.findViewById(R.id.button);
						button.setText(R.string.sure);
						button.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (dialog != null && dialog.isShowing()) {
									dialog.dismiss();
								}
								showResult.setVisibility(View.INVISIBLE);
								handler.postDelayed(delay, 1500);
							}
						});
						dialog.show();
						dialog.setCanceledOnTouchOutside(false);
					}
				}
				super.handleMessage(msg);
			}
		}
	};

	// Restores the idle screen and re-enables the tap handler. pmsgetPressureEnd posts it 150 ms
	// after closing the device, and each view is null-checked before use.
	Runnable end = new Runnable() {

		@Override
		public void run() {
			if (mUnit != null)
				mUnit.setVisibility(View.INVISIBLE);
			try {
				if (mImageView != null) {
					mImageView.setBackgroundResource(R.drawable.panel);
				}
			} catch (Exception e) {
				Log.e("eexception11", e.toString());
			}

			if (countTV != null) {
				countTV.setVisibility(View.VISIBLE);
				countTV.setClickable(true);
				LanguageUtils.switchPic(countTV, Utils.language(SplashActivity.this));
			}

			if (showResult != null) {
				showResult.setVisibility(View.VISIBLE);
				showResult.setText(R.string.start_Balance);
			}
			if (mHint != null)
				mHint.setClickable(true);
			SharedPreferencesUtils.setParam(context, Config.isClickOnce, true);

		}
	};
	// Watchdog posted at start. Unless a shown result or a range dialog removes it, the session
	// ends 15 seconds later. Dismissing a range dialog posts it again with a 1.5-second delay.
	Runnable delay = new Runnable() {

		@Override
		public void run() {
			LogUtils.v("SplashActivity", "postDelayed ");
			LogUtils.i("hwy_diaoyong_end", "15s delay \u8c03\u7528pmsgetPressureEnd");
			pmsgetPressureEnd();
		}
	};

	// Probes the device off the main thread by opening it, waiting 100 ms and closing it. The open
	// result decides whether onPostExecute shows the error dialog, which ends the session and
	// whose button closes the app.
	private class CheckTask extends AsyncTask<Integer, Integer, Integer> {

		@Override
		protected Integer doInBackground(Integer... params) {

			int i = -1;

			try {
				int[] info = new int[9];
				i = pmsNdtFunction(getApplicationContext(), FUNC_DEVICE_OPEN, info, 1, info, 1);

			} catch (Exception e) {
				i = -1;
				e.printStackTrace();
			}
			LogUtils.v("SplashActivity", "onCreate  i = " + i);
			try {
				SystemClock.sleep(100);
				int[] buf = new int[] { 0 };
				pmsNdtFunction(getApplicationContext(), FUNC_DEVICE_CLOSE, buf, 1, buf, 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return i;
		}

		@Override
		protected void onPostExecute(Integer result) {

			if (result == -1) {
				String language = Utils.language(context);
				if (!"bo".equals(language)) {
					showAlartWindow(R.string.error, R.string.is_weight, R.string.sure);

				} else {
					showAlartWindow(R.string.error, R.string.is_ptp, R.string.sure);

				}
			}
			super.onPostExecute(result);
		}

	}

	// Drives the loading animation. Each tick advances progressNum, and the fourth tick switches
	// to the ready screen and, on phones other than AMAX and AMINI, starts the raw and show loops.
	class MyCount extends CountDownTimer {

		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@SuppressLint("NewApi")
		@Override
		public void onFinish() {
			LogUtils.v("SplashActivity", "onFinish     = " + progressNum);
			if (progressNum != 0) {
				mImageView.setBackgroundResource(R.drawable.panel);
				countTV.setBackgroundResource(R.drawable.panel_ready);
				countTV.setClickable(false);
				mImageView.setClickable(false);
				if (PhoneModel.getPhoneModel().equals(PhoneModel.AMAX) && !AMAXMyCountFlag) {
					MediaPlayer mp = MediaPlayer.create(context, R.raw.loading_finish);
					mp.start();
					mp.setOnCompletionListener(MediaPlayer::release);
				}
				progressNum = 0;
				LogUtils.v("SplashActivity", "onFinish     = " + progressNum);
			}
		}

		@SuppressLint("NewApi")
		@Override
		public void onTick(long millisUntilFinished) {
		

			// Steps 1 to 3 swap the loading images, and step 4 shows the ready screen.
			progressNum++;
			if (progressNum == 1) {
				mImageView.setBackgroundResource(R.drawable.load3);
				String language = Utils.language(context);
				LanguageUtils.switchPic(countTV, showResult, language);
				countTV.setClickable(false);
				showResult.setText(R.string.loading);
				showResult.setVisibility(View.VISIBLE);
			} else if (progressNum == 2){
				mImageView.setBackgroundResource(R.drawable.load4);
				String language = Utils.language(context);
				LanguageUtils.switchPic(countTV, showResult, language);
				countTV.setClickable(false);
				showResult.setText(R.string.loading);
				showResult.setVisibility(View.VISIBLE);
			}else if (progressNum == 3){
				Log.v("SplashActivity", "progressNum ===============3 ");
				mImageView.setBackgroundResource(R.drawable.load5);
				String language = Utils.language(context);
				LanguageUtils.switchPic(countTV, showResult, language);
				countTV.setClickable(false);
				showResult.setText(R.string.loading);
				showResult.setVisibility(View.VISIBLE);
			}else if (progressNum == 4) {
				mImageView.setBackgroundResource(R.drawable.panel);
				countTV.setBackgroundResource(R.drawable.panel_ready);
				countTV.setClickable(false);
				showResult.setText(R.string.ready_weighting);
				 MediaPlayer mp = MediaPlayer.create(context, R.raw.loading_finish);
				 mp.start();
				 mp.setOnCompletionListener(MediaPlayer::release);
				 if (PhoneModel.getPhoneModel().equals(PhoneModel.AMAX)) {
					 AMAXMyCountFlag = true;
				 }
				// AMAX and AMINI sample through PressureLoop and never set g_finish, so the raw
				// and show loops run only on the other phones.
				if (!PhoneModel.getPhoneModel().equals(PhoneModel.AMAX)
						&& !PhoneModel.getPhoneModel().equals(PhoneModel.AMINI)) {
					handler_raw.post(runnable_raw);
					handler_show.post(runnable_show);
				}
			}
			Log.v("SplashActivity", "progressNum = " + progressNum);
		}
	}

	@Override
	protected void onDestroy() {
		if (!PhoneModel.getPhoneModel().equals(PhoneModel.AMAX)
				&& !PhoneModel.getPhoneModel().equals(PhoneModel.AMINI) && g_finish == false) {
			try {
				g_finish = true;
				SystemClock.sleep(1000);
				int[] buf = new int[] { 0 };
				pmsNdtFunction(getApplicationContext(), FUNC_DEVICE_CLOSE, buf, 1, buf, 0);
				LogUtils.i("FUNC_DEVICE_CLOSE", "onDestroy     FUNC_DEVICE_CLOSE");

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (PhoneModel.getPhoneModel().equals(PhoneModel.AMINI)) {
			try {
				unregisterReceiver(mScreenLockReceiver);
			} catch (Exception e) {
			}
		}

		super.onDestroy();
	}

	// State of zteweightalgorithm. arrJudge and arrRaw hold the last storeCount weighted sums, and
	// the findpeak lists collect samples while a press is followed. bTouch marks a detected press
	// and bOutForce a found peak.
	private int storeCount = 50;
	private List<Integer> arrRaw = new ArrayList<Integer>();
	private List<Integer> arrJudge = new ArrayList<Integer>();
	// Weights for the nine values that runnable_show builds, eight channels and a time gap. Both
	// arrays select channels 1, 2, 5 and 6 and give the time gap weight 0.
	private int[] wJudge = { 0, 1, 1, 0, 0, 1, 1, 0, 0 };
	private int[] wCalc = { 0, 1, 1, 0, 0, 1, 1, 0, 0 };

	private int basevalue = 0;
	private int peakvalue = 0;

	private List<Integer> findpeakjudgelist = new ArrayList<Integer>();
	private List<Integer> findpeakcalclist = new ArrayList<Integer>();

	private int maxframefindpeak = 600;
	private boolean bTouch = false;
	private boolean bOutForce = false;

	// Returns 100000 when there is nothing to report, the peak minus the base once a press levels
	// off, -2 on release after a peak, and -3 when no peak is found within maxframefindpeak
	// samples. Nothing is evaluated until storeCount samples have been seen.
	private int zteweightalgorithm(List<Integer> al) throws Exception {

		int dJudge = 0;
		for (int i = 0; i < al.size(); i++) {
			dJudge += al.get(i) * wJudge[i];
		}

		int dCalc = 0;
		for (int i = 0; i < al.size(); i++) {
			dCalc += al.get(i) * wCalc[i];
		}

		if (arrJudge.size() >= storeCount) {
			arrJudge.remove(0);
		}
		arrJudge.add(dJudge);

		if (arrRaw.size() >= storeCount) {
			arrRaw.remove(0);
		}
		arrRaw.add(dCalc);

		if (arrRaw.size() >= storeCount) {
			if (bTouch == false) {
				findpeakjudgelist.clear();
				findpeakcalclist.clear();
				peakvalue = 0;
				// A press is a fall over alpha samples at the three newest positions. With alpha
				// 15 and storeCount 50, index 49 against 35 must be below -15, 48 against 34 below
				// -30, and 47 against 33 below -15. The base is the mean of arrRaw at 35, 34 and
				// 33, taken before the fall.
				if (arrJudge.get(storeCount - 1) - arrJudge.get(storeCount - alpha) < -touchThd / 2
						&& arrJudge.get(storeCount - 2) - arrJudge.get(storeCount - alpha - 1) < -touchThd
						&& arrJudge.get(storeCount - 3) - arrJudge.get(storeCount - alpha - 2) < -touchThd / 2) {
					basevalue = (arrRaw.get(storeCount - alpha) + arrRaw.get(storeCount - alpha - 1)
							+ arrRaw.get(storeCount - alpha - 2)) / 3;

					bTouch = true;
					bOutForce = false;
					if (showResult != null) {
						showResult.setText(R.string.weighting_);
					}

				}
			}

			if (bTouch == true) {
				if (bOutForce == false) {
					// The first entry is added in the call that detected the press and is below
					// -touchThd, so the three-entry test fails on it before it can reach a
					// negative index. The peak is the newest weighted sum once three entries in a
					// row are above -touchThd.
					findpeakjudgelist.add(arrJudge.get(storeCount - 2) - arrJudge.get(storeCount - alpha - 1));
					findpeakcalclist.add(dCalc);

					if (findpeakjudgelist.get(findpeakjudgelist.size() - 1) > -touchThd
							&& findpeakjudgelist.get(findpeakjudgelist.size() - 2) > -touchThd
							&& findpeakjudgelist.get(findpeakjudgelist.size() - 3) > -touchThd) {
						bOutForce = true;
						peakvalue = findpeakcalclist.get(findpeakcalclist.size() - 1);
						findpeakjudgelist.clear();
						findpeakcalclist.clear();
						return peakvalue - basevalue;
					}

				}

				if (bOutForce == true) {
					// Release is a rise above releaseThd at the same three positions, after which
					// detection starts over.
					if (arrJudge.get(storeCount - 1) - arrJudge.get(storeCount - alpha) > releaseThd
							&& arrJudge.get(storeCount - 2) - arrJudge.get(storeCount - alpha - 1) > releaseThd
							&& arrJudge.get(storeCount - 3) - arrJudge.get(storeCount - alpha - 2) > releaseThd) {
						bTouch = false;
						bOutForce = false;
						findpeakjudgelist.clear();
						findpeakcalclist.clear();

						return -2;
					}
				}
				// The list grows only while no peak has been found, because finding one clears it.
				if (findpeakjudgelist.size() > maxframefindpeak) {
					bTouch = false;
					bOutForce = false;
					findpeakjudgelist.clear();
					findpeakcalclist.clear();
					basevalue = 0;
					peakvalue = 0;

					return -3;
				}

			}
		}

		return 100000;

	}


	// Maps a signed byte to 0 to 255: (byte) 0xF0, which is -16, gives 240.
	public int getUnsignedByte(byte data) {
		return (data & 0x0FF);
	}

	Handler handler_raw = new Handler();
	// Reads one register block into g_raw_buf and reposts itself every 10 ms until g_finish is
	// set.
	Runnable runnable_raw = new Runnable() {
		public void run() {
			try {
				GetRawData(g_raw_buf, 16);

				if (g_finish == false) {
					handler_raw.postDelayed(this, 10);
				} else {

					handler_raw.removeCallbacks(runnable_raw);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	// Calls PowerManager.pmsndtFunction by reflection on the context's power service and returns
	// its result. It returns -1 on any exception, and -2 without calling when g_finish is set and
	// the mode is not close. It shares the activity's monitor with the other synchronized methods,
	// so background calibration reads and main-thread calls run one at a time.
	public synchronized int pmsNdtFunction(Context ctx, int mode, int[] srcBuf, int srcOff, int[] dstBuf, int dstOff)
			throws Exception {
		int iRet = -1;
		LogUtils.v("SplashActivity", "Config.isG_finish() = " + g_finish);
		if (g_finish && mode != FUNC_DEVICE_CLOSE) {
			return -2;
		}

		try {
			Class<PowerManager> classType = PowerManager.class;

			Method mMethod = classType.getMethod("pmsndtFunction",
					int.class, srcBuf.getClass(), int.class, dstBuf.getClass(), int.class);
			mMethod.setAccessible(true);
			Object obj = mMethod.invoke(ctx.getSystemService(Context.POWER_SERVICE),
					mode, srcBuf, srcOff, dstBuf, dstOff);
			LogUtils.i("pmsNdtFunction", "(int) obj = " + ((Integer) obj).intValue());
			iRet = Integer.parseInt(String.valueOf(obj));

		} catch (Exception e) {
			e.printStackTrace();
			iRet = -1;
		}
		return iRet;
	}

	long t1 = 0;
	long tmp = 0;
	Handler handler_show = new Handler();
	// Runs every 10 ms while g_finish is clear. It decodes the eight values, appends the time gap
	// since the previous run and acts on the result of zteweightalgorithm: release or timeout ends
	// the session, and a force is scaled and then shown or answered with a range dialog.
	Runnable runnable_show = new Runnable() {

		@Override
		public void run() {

			try {
				if (g_finish == false) {

					int data;
					ArrayList<Integer> al = new ArrayList<Integer>();
					for (int i = 0; i < 8; i++)
					{
						// Little-endian 16-bit value in which the low byte is unsigned and the
						// high byte keeps its sign. Bytes 0x10 and 0xFF give -240, which is
						// negated to 240.
						data = (getUnsignedByte(g_raw_buf[i * 2]) | g_raw_buf[i * 2 + 1] << 8);
						al.add(-data);
					}

					t1 = System.currentTimeMillis();
					al.add((int) (t1 - tmp));
					tmp = t1;

					int forceInt = zteweightalgorithm(al);
					if (100000 != forceInt) {
						if (-2 == forceInt) {
							Log.i("forceInt", "\u79bb\u624b");
							pmsgetPressureEnd();
							LogUtils.i("hwy_diaoyong_end", "\u79bb\u624b \u8c03\u7528pmsgetPressureEnd");
						} else if (-3 == forceInt) {
							Log.i("forceInt", "\u8d85\u65f6");
							LogUtils.i("hwy_diaoyong_end", "\u8d85\u65f6 \u8c03\u7528pmsgetPressureEnd");
							pmsgetPressureEnd();

						} else {
							// xishuA2 stays 1, so f is the force times weightParameter: a force of
							// 300 with weightParameter 0.5 shows 150. Values below 50 or above
							// 1000 end the session and show a dialog that only dismisses.
							double f = forceInt * weightParameter * xishuA2;
							if ((int) f < 0) {
								showAlartWindowPmsgetPressureEnd(R.string.alive_upate_tips, R.string.object_too_light, R.string.sure);
							} else if ((int) f > 1000) {
								showAlartWindowPmsgetPressureEnd(R.string.alive_upate_tips, R.string.object_too_large, R.string.sure);
							} else if ((int) f < 50 && (int) f >= 0) {
								showAlartWindowPmsgetPressureEnd(R.string.alive_upate_tips, R.string.object_too_light, R.string.sure);
							} else {
								showResult.setText("" + (int) f);
								mUnit.setVisibility(View.VISIBLE);
								MediaPlayer mp = MediaPlayer.create(context, R.raw.show_result);
								mp.start();
								mp.setOnCompletionListener(MediaPlayer::release);
							}
						}
					}
					handler_show.postDelayed(this, 10);
				} else {
					handler_show.removeCallbacks(runnable_show);
				}
			} catch (Exception e) {
				// Any exception also ends the session, and the loop is not reposted.
				e.printStackTrace();
				pmsgetPressureEnd();
				LogUtils.i("hwy_diaoyong_end", "show\u5f02\u5e38 \u8c03\u7528pmsgetPressureEnd");
			}
		}
	};

	// Starts a read by writing 1 to register 0x80, then polls register 0x81 every millisecond
	// until it holds a nonzero byte count. It reads that many bytes from register 0x82 into buf
	// and writes 0 to 0x81. Exceptions are swallowed.
	public void GetRawData(byte[] buf, int size) throws Exception {
		byte[] wbuf = new byte[100];
		byte[] rbuf = new byte[100];

		try {
			wbuf[0] = 1;
			write_reg((byte) 0x80, wbuf, 1);

			read_reg((byte) 0x80, rbuf, 1);

			do {
				SystemClock.sleep(1);
				read_reg((byte) 0x81, rbuf, 1);
			} while (rbuf[0] == 0);
			int dataready = rbuf[0];
			read_reg((byte) 0x82, buf, dataready);
			wbuf[0] = 0;
			write_reg((byte) 0x81, wbuf, 1);

		} catch (Exception e) {
		}

	}

	// Requests a block of calibration values with register writes, whose register numbers here are
	// decimal. It waits for register 97 to report 10 values, polling every millisecond up to 30
	// times, then reads each value as an unsigned little-endian 16-bit number into data. It
	// returns 1 on timeout and 0 otherwise, and data needs room for 10 entries.
	int GetCalibrationInfo(int[] data, int size) throws Exception {

		byte[] reg = new byte[10];
		reg[0] = 0;
		write_reg((byte) 80, reg, 1);
		reg[0] = 6;
		write_reg((byte) 96, reg, 1);
		SystemClock.sleep(20);

		reg[0] = 0;
		write_reg((byte) 97, reg, 1);

		int Channel = 0;
		reg[0] = (byte) Channel;
		reg[1] = 0;
		write_reg((byte) 98, reg, 2);
		reg[0] = 0;
		reg[1] = 0;
		write_reg((byte) 99, reg, 2);

		reg[0] = 0x01;
		reg[1] = 0x00;
		write_reg((byte) 99, reg, 2);
		SystemClock.sleep(20);

		int datacnt = 0;
		while (true) {
			SystemClock.sleep(1);
			read_reg((byte) 97, reg, 1);
			if (datacnt >= 30) {
				return 1;
			} else if (reg[0] == 10) {
				break;
			}
			datacnt++;
		}
		int dataready = reg[0];
		// Each value is read as two bytes from consecutive registers starting at 101
		byte addr = 101;
		for (int i = 0; i < dataready; i++) {
			read_reg(addr, reg, 2);
			data[i] = getUnsignedByte(reg[1]) << 8 | getUnsignedByte(reg[0]);
			addr++;
		}
		reg[0] = 0;
		write_reg((byte) 97, reg, 1);

		return 0;
	}

	// Prefixes the data with the register number, packs the bytes four to an int with the lowest
	// byte first, and sends len + 1 bytes with FUNC_IIC_WRITE. For register 0x80 and one data byte
	// of 1, the first int is 0x180. Errors are swallowed.
	public void write_reg(byte reg, byte[] data, int len) throws Exception {
		try {
			int[] ret = new int[1];
			int[] iBuf = new int[25];
			int[] bufData = new int[100];

			len = Math.min(len, 100);

			bufData[0] = (reg & 0xFF);
			for (int i = 0; i < len; i++)
				bufData[i + 1] = data[i] & 0xFF;

			LogUtils.v("ndtService", String.format("write_reg=%x,%x,%x,%x", bufData[0], bufData[1], bufData[2],
					bufData[3]));

			// len / 4 + 1 ints cover the len + 1 bytes: one int for up to three data bytes, and
			// two for four to seven.
			for (int i = 0; i < len / 4 + 1; i++) {
				iBuf[i] = bufData[i * 4] | bufData[i * 4 + 1] << 8 | bufData[i * 4 + 2] << 16
						| bufData[i * 4 + 3] << 24;

			}
			LogUtils.v("ndtService", String.format("write_reg=%x", iBuf[0]));
			pmsNdtFunction(getApplicationContext(), FUNC_IIC_WRITE, iBuf, len + 1, ret, 0);

		} catch (Exception e) {
		}
	}

	// Uses the same request sequence as GetCalibrationInfo with command 2. It waits up to three
	// polls for register 97 to read 1, then reads size bytes from register 98 into data, and
	// returns 1 on timeout.
	int GetCalibrationBook(byte[] data, int size) throws Exception {

		byte[] reg = new byte[10];
		reg[0] = 0;
		write_reg((byte) 80, reg, 1);
		reg[0] = 6;
		write_reg((byte) 96, reg, 1);
		SystemClock.sleep(20);

		reg[0] = 0;
		write_reg((byte) 97, reg, 1);
		int Channel = 0;
		reg[0] = (byte) Channel;
		reg[1] = 0;
		write_reg((byte) 98, reg, 2);
		reg[0] = 0;
		reg[1] = 0;
		write_reg((byte) 99, reg, 2);

		reg[0] = 0x02;
		reg[1] = 0x00;
		write_reg((byte) 99, reg, 2);
		SystemClock.sleep(20);

		int datacnt = 0;
		while (true) {

			SystemClock.sleep(1);
			read_reg((byte) 97, reg, 1);
			if (datacnt >= 3) {
				return 1;
			} else if (reg[0] == 1) {
				break;
			}
			datacnt++;
		}
		read_reg((byte) 98, data, size);
		reg[0] = 0;
		write_reg((byte) 97, reg, 1);

		return 0;
	}

	// Selects Channel, issues command 11 and polls register 0x81 every 10 ms, up to 100 times,
	// until it reports size * 2 bytes. It then decodes size unsigned little-endian 16-bit values.
	// It returns 1 when the count never matches, and the control registers are cleared either way.
	int GetCalibrationBookForChannel(int[] data, int size, int Channel) throws Exception {

		byte[] reg = new byte[200];

		reg[0] = 0;
		write_reg((byte) 0x80, reg, 1);

		reg[0] = 0;
		write_reg((byte) 0x81, reg, 1);

		reg[0] = (byte) Channel;
		write_reg((byte) 0x82, reg, 1);

		reg[0] = 0x01;
		write_reg((byte) 0x81, reg, 1);

		reg[0] = 11;
		write_reg((byte) 0x80, reg, 1);

		int ret = 0;
		int nverifytry = 0;
		do {
			SystemClock.sleep(10);
			read_reg((byte) 0x81, reg, 1);
			nverifytry++;
		} while (((reg[0] & 0xFF) != size * 2) && (nverifytry < 100));

		int dataready = reg[0];
		if (size * 2 == dataready) {
			read_reg((byte) 0x82, reg, dataready);
			for (int i = 0; i < size; i++) {
				data[i] = reg[i * 2 + 1] & 0xFF;
				data[i] <<= 8;
				data[i] += reg[i * 2] & 0xFF;
			}
		} else {
			if (dataready == 1) {
				LogUtils.v("GetCalibrationBookForChannel", "SaveCalibrationDataChannel: readback verify error.");
			} else {
				LogUtils.v("GetCalibrationBookForChannel",
						String.format("SaveCalibrationDataChannel: readback verify dataready error: %d", dataready));
			}
			ret = 1;
		}

		reg[0] = 0;
		write_reg((byte) 0x80, reg, 1);

		reg[0] = 0;
		write_reg((byte) 0x81, reg, 1);

		return ret;
	}

	// Sends the register number with FUNC_IIC_READ and len + 1 as the length. It then unpacks iBuf
	// with the lowest byte first and copies bytes 1 to len into val, skipping byte 0. Errors are
	// swallowed.
	public void read_reg(byte reg, byte[] val, int len) throws Exception {
		try {
			int[] ret = new int[1];
			int[] iBuf = new int[50];
			byte[] bufData = new byte[200];

			len = Math.min(len, 200);

			LogUtils.v("ndtService", String.format("read_reg len=%d", len));
			iBuf[0] = reg;
			pmsNdtFunction(getApplicationContext(), FUNC_IIC_READ, iBuf, len + 1, ret, 0);

			for (int i = 0; i < len / 4 + 1; i++) {
				bufData[i * 4 + 3] = (byte) (iBuf[i] >> 24);
				bufData[i * 4 + 2] = (byte) (iBuf[i] >> 16);
				bufData[i * 4 + 1] = (byte) (iBuf[i] >> 8);
				bufData[i * 4 + 0] = (byte) (iBuf[i] & 0xff);
				LogUtils.v("ndtService", String.format("read_reg=%x,%x,%x,%x", bufData[i * 4 + 0],
						bufData[i * 4 + 1], bufData[i * 4 + 2], bufData[i * 4 + 3]));
			}
			for (int i = 0; i < len; i++)
				val[i] = bufData[i + 1];

		} catch (Exception e) {
		}

	}

	// Derives weightParameter from the device calibration. It reads the calibration book, which is
	// only logged, and the 60-value book of each of eight channels. For the channels wCalc
	// selects, it sums values 26, 27, 32 and 33 into pmr2f and then divides -4 times info[8] by
	// pmr2f. It returns 1 when a read fails or pmr2f is 0, otherwise stores the value in
	// preferences and returns 0. info[8] 200 with pmr2f -1600 gives 0.5.
	private int getWeightParameter() throws Exception {
		Map<Integer, ArrayList<Integer>> m = new HashMap<Integer, ArrayList<Integer>>();
		byte[] data1 = new byte[200];

		int[] info = new int[10];
		int[] ibuf = new int[100];
		int i, j;
		String bookStr = "Info:";
		GetCalibrationBook(data1, 120);

		for (i = 0; i < 60; i++) {

			bookStr += String.format("%d ", (getUnsignedByte(data1[i * 2]) | data1[i * 2 + 1] << 8));
		}
		LogUtils.v("Calibration Info:", bookStr);
		bookStr += "\n";

		for (i = 0; i < 8; i++) {
			bookStr += String.format("Calibration book%d:", i);
			ArrayList<Integer> dataArray = new ArrayList<Integer>();
			int winfo = GetCalibrationBookForChannel(ibuf, 60, i);
			if (1 == winfo)
				return 1;
			for (j = 0; j < 60; j++) {
				bookStr += String.format("%d ", ibuf[j]);
				dataArray.add(ibuf[j]);
			}

			m.put(i, dataArray);
			bookStr += "\n";
		}

		pmr2f = 0;
		for (int w = 0; w < m.size(); w++) {
			pmr2f += wCalc[w] * (m.get(w).get(26) + m.get(w).get(27) + m.get(w).get(32) + m.get(w).get(33));
		}

		LogUtils.v("pmr2f:", "pmr2f = " + pmr2f);
		if (0 == pmr2f) {
			return 1;
		}
		GetCalibrationInfo(info, 10);
		bookStr += String.format("\nweight:%d ", info[8]);
		weightParameter = -4 * (double) info[8] / pmr2f;

		if (0 != weightParameter && 0 != pmr2f) {
			SharedPreferencesUtils.setParam(context, "weightParameter_value", weightParameter + "");
		}
		LogUtils.v("pmr2f:", "info[8] = " + info[8]);
		LogUtils.v("pmr2f:", "weightParameter = " + weightParameter);
		LogUtils.v("bookCalibrationInfo:", bookStr);

		return 0;

	}

	// Runs getWeightParameter in the background. The result starts at 1, so an exception counts as
	// failure, and a failure shows the error dialog.
	class WeightParameterTask extends AsyncTask<Integer, Integer, Integer> {

		@Override
		protected Integer doInBackground(Integer... params) {
			int i = 1;

			try {
				i = getWeightParameter();

			} catch (Exception e) {
				e.printStackTrace();
			}
			return i;
		}

		@Override
		protected void onPostExecute(Integer result) {

			if (result == 1) {
				String language = Utils.language(context);
				if (!"bo".equals(language)) {
					showAlartWindow(R.string.error, R.string.is_weight, R.string.sure);
				} else {
					showAlartWindow(R.string.error, R.string.is_ptp, R.string.sure);
				}
			}
			super.onPostExecute(result);
		}

	}

	private double xishuA2 = 1;

	// Stops any session, then shows a non-cancelable dialog whose button closes every activity in
	// ActivityStackManager. Nothing is shown while the activity is finishing.
	private void showAlartWindow(int title, int message, int leftButton) {
		isRun = false;
		g_finish = true;
		pmsgetPressureEnd();
		if (this.isFinishing()) {
			return;
		}
		final Dialog dialog = new Dialog(context, R.style.myDialog);
		dialog.setContentView(R.layout.mf_traffic_dialog);
		TextView tv_title = (TextView) dialog.findViewById(R.id.alertTitle);
		TextView tv_message = (TextView) dialog.findViewById(R.id.describeLabel);
		tv_title.setText(title);
		tv_message.setText(message);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.CENTER);
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		Button button = (Button) dialog.findViewById(R.id.button);
		button.setText(leftButton);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				ActivityStackManager.finish();

			}
		});
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);

		if (!this.isFinishing()) {
			dialog.show();
		}

	}
	
	// Works like showAlartWindow, except that its button only dismisses the dialog and leaves the
	// app open.
	private void showAlartWindowPmsgetPressureEnd(int title, int message, int leftButton) {
		isRun = false;
		g_finish = true;
		pmsgetPressureEnd();
		if (this.isFinishing()) {
			return;
		}
		final Dialog dialog = new Dialog(context, R.style.myDialog);
		dialog.setContentView(R.layout.mf_traffic_dialog);
		TextView tv_title = (TextView) dialog.findViewById(R.id.alertTitle);
		TextView tv_message = (TextView) dialog.findViewById(R.id.describeLabel);
		tv_title.setText(title);
		tv_message.setText(message);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.CENTER);
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		Button button = (Button) dialog.findViewById(R.id.button);
		button.setText(leftButton);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}

			}
		});
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);

		if (!this.isFinishing()) {
			dialog.show();
		}
	}

	// When the screen turns off, AMINI stops hardware sampling. The UI and detector state are left
	// for the next end or start.
	public class ScreenLockReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (PhoneModel.getPhoneModel().equals(PhoneModel.AMINI)) {
				LogUtils.v("ScreenLockReceiver", "Screen Locked,pmsgetPressureEnd");
				endHardSensor();
			}
		}
	}

}
