/*
 * Turns a pressure-sensing screen into a scale. A tap starts sampling through a PowerManager
 * method reached by reflection. PressureLoop then posts a message about every 50 ms, and mHandler
 * handles each one on the main thread. The handler reads four sensor values plus four coefficients
 * and pushes their sum into a 200-slot sliding window (force_Sum_array). It then runs
 * weight_Output, a state machine keyed by the static flag: it finds the resting baseline before an
 * object is placed, the stable level after placement, and then the removal. getPhoneModel picks a
 * per-model correction, and a result is shown only inside 50..500; outside that range a dialog
 * appears. pmsgetPressureEnd resets all the shared state, and the delay runnable calls it as a 15
 * s timeout.
 */
package com.vellalor.balance;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.vellalor.balance.config.Config;
import com.vellalor.balance.service.SafeService;
import com.vellalor.balance.utils.SharedPreferencesUtils;
import com.vellalor.balance.utils.Utils;
import com.zte.mifavor.widget.AlertDialog;

import java.lang.reflect.Method;
import java.util.ArrayList;

@SuppressLint("HandlerLeak")
public class MainActivity extends Activity
{
	protected static final String TAG = "MainActivity";

	static final String panelUp = "PU";
	static final String panelOverRange = "PO";

	private final static boolean isTest = true;
	private Context context;
	/***********手机型号************/
	private static String AMAX = "Amax";
	private static String AMINI = "Amini";
	private static String A2MINI = "A2mini";

	private int countNum;
	/**************数据处理******************/
	private int final_result = 0; //最终证实结果
	private int avResult =0, multResult =0;
	/**
	 * Filled in weight_Output from g_a_force_sum_rawdata at 4*j..4*j+3, where j is the window
	 * index chosen as the pre-placement baseline.
	 */
	private int[] basedata = new int[4];  //放砝码前读数
	/**
	 * Recomputed on every find_datum_mark call as afterBaseData minus basedata, per sensor; the
	 * AMAX correction and multResult both read it.
	 */
	private int[] temp_weight = new int[4];//每个数据的差值
	private int[] afterBaseData = new int[4];  // 放下砝码后读数

	/**
	 * Copied from temp_weight when removal is detected, so the debug window can show how much each
	 * sensor changed against the previous weighing.
	 */
	private int[] lastresult = new int[4];  //上一次结果
	private int lastSum =0;
	/**
	 * Coefficients actually used by the last weight_Output call, taken either from the sample or
	 * from stored preferences; AMAX sums them as para.
	 */
	private int readK1 = 0, readK2 = 0, readK3 = 0, readK4 = 0;
	/**************调试信息*****************/
	TextView debugTV;  //显示设备的工作信息
	/**************功能变量*****************/

	/*--------------Layout----------------*/
	ImageView mImageView;
	Button mButton;
	ImageView countTV;

	Button end;
	TextView showResult;
	TextView mUnit;
	TextView mHint;

	Thread mThread;
	/*-----------Layout END----------------*/

	SensorManager mSensorManager;
	PowerManager mPower;
	/**
	 * Main-thread handler used to post the start call and to schedule or cancel the delay timeout.
	 */
	private Handler handler = new Handler();
	int offset = 0;
	int objectWeight = 0;
	boolean frist = true;
	/**
	 * Keeps PressureLoop running; it is set true only after a successful start and cleared on end,
	 * on removal and by showAlartWindow.
	 */
	boolean isRun = false;

	private boolean isFindDatumMark =false;
	/**
	 * Lets PressureLoop send its first message without waiting; it is reset to false on each start
	 * and end.
	 */
	private boolean	b1 =false;
	/**
	 * Set on the start tap and cleared on the first shown result or dialog, so the sound or dialog
	 * fires once per session.
	 */
	boolean isFristGetResult=false;
	/**
	 * While true, removal detection in weight_Output does not end the session; the dialog's OK
	 * handler ends it through the delay runnable instead.
	 */
	boolean isOutOfRange=false;
    /**
     * Four-deep history of raw readings per sensor, used only on AMAX: index 0 is the oldest and 3
     * the newest, and -9999 marks a slot not yet filled.
     */
    private int[] sensor1_saved ={-9999,-9999,-9999,-9999} ;
    private int[] sensor2_saved = {-9999,-9999,-9999,-9999} ;
    private int[] sensor3_saved = {-9999,-9999,-9999,-9999} ;
    private int[] sensor4_saved = {-9999,-9999,-9999,-9999} ;
    /**
     * Last adjusted output per sensor; the next adjusted value is built on it.
     */
    private int[] y_i_1={-9999,-9999,-9999,-9999};
  /************k值（反馈系数）微调*******/
    private  int ADJUST_PARAMETER = 1100;
    /**
     * Once set it stays true for the rest of the session; only pmsgetPressureEnd clears it.
     */
    boolean isNeedAdjustRawData =false;
    boolean frist_adjust =true;

     /**
      * Counts MyCount ticks to step the loading animation; onFinish sets it back to 0.
      */
     int progressNum =0;

	/**
	 * Created on the activity's thread, so every sample is processed on the main thread. A message
	 * reads one sample, updates the windows, runs weight_Output, then turns objectWeight into a
	 * per-model final_result and decides whether to show it.
	 */
	public Handler mHandler = new Handler()//压力屏高频返回值 每50ms处理一次
	{
		public void handleMessage(Message msg)
		{
			Log.v("MainActivity", "offset = " + offset);

			// Returns null on reflection failure and during the first four AMAX samples; then only
			// the result check below runs, using the previous objectWeight.
			int[] arr = pmsgetPressure();
			if (arr != null) {
				// At least 16 elements are needed because the log reads arr[15]. Indices 0-3 are
				// the sensor readings and 4-7 are the coefficients passed to weight_Output.
				if (arr.length > 15) {
					Log.i("qwqwqwqwqwqwqwqwqwqwq", " end = " + System.currentTimeMillis());
					Log.i("wwceshiyalishuzu", "arr.length = " + arr.length);
					// Keeps a reference to this sample; weight_Output reads data_fresh[0..3] when
					// it collects samples into the fullData lists.
					data_fresh = arr;
					//获取传感器读数
					try {
						// Must run before weight_Output so that window slot FORCE_SUM_LEN-1 holds
						// this sample.
						force_Sum_array(arr[0], arr[1], arr[2], arr[3]);
					} catch (Exception e) {
						e.printStackTrace();
					}

					debugTV.setText("传感器读数"
							+ "  arr[0] = " + arr[0] + "  arr[1] = " + arr[1] + "  arr[2] = " + arr[2] + "  arr[3] = " + arr[3]
							+ "\n放前arr[0] = " + basedata[0] + "  arr[1] = " + basedata[1] + "  arr[2] = " + basedata[2] + "  arr[3] = " + basedata[3]
							+ "\n放后arr[0] = " + afterBaseData[0] + "  arr[1] = " + afterBaseData[1] + "  arr[2] = " + afterBaseData[2] + "  arr[3] = " + afterBaseData[3]

					        + "\n差值 arr[0] = " + temp_weight[0] + "(" + "" + (temp_weight[0]-lastresult[0]) + ")"
							+ "  arr[1] = " + temp_weight[1] + "(" + (temp_weight[1]-lastresult[1]) + ")"
							+ "  arr[2] = " + temp_weight[2] + "(" + (temp_weight[2]-lastresult[2]) + ")"
							+ "  arr[3] = " + temp_weight[3] + "(" + (temp_weight[3]-lastresult[3]) + ")"

							+ "\nSum = " + (temp_weight[0]+temp_weight[1] +temp_weight[2]+temp_weight[3])+"("+(lastSum)+")"

							+ "\n实时(固定)系数 k1 = " + arr[4] + "(" + readK1 + ")" + "  k2 = " + arr[5] + "(" + readK2 + ")" + "  k3 = " + arr[6] + "(" + readK3 + ")" + " k4 =" + arr[7] + "(" + readK4 + ")"

					);
					Log.i("ceshiyalishuzu", "arr[0] = " + arr[0] + "  arr[1] = " + arr[1] + "  arr[2] = " + arr[2] + "  arr[3] = " + arr[3]
							+ "  arr[4] = " + arr[4] + "  arr[5] = " + arr[5] + "  arr[6] = " + arr[6] + "  arr[7] = " + arr[7] + "  arr[8] = " + arr[8]
							+ "  arr[9] = " + arr[9] + "  arr[10] = " + arr[10] + "  arr[11] = " + arr[11] + "  arr[12] = " + arr[12]
							+ "  arr[13] = " + arr[13] + "  arr[14] = " + arr[14] + "  arr[15] = " + arr[15]);
					Log.i("11xisu11", "11xisu11 ssssss  = " + (arr[4] + arr[5] + arr[6] + arr[7]));
					Log.i("11xisu11", "11xisu11 = " + ((arr[4] + arr[5] + arr[6] + arr[7]) / 400.0));
					try {
						// Passes the static flag and count, which is the number of samples since
						// start, capped at 200. The returned avResult stays 0 until a stable
						// post-placement level is found.
						objectWeight = (int) weight_Output(flag, count, arr[4], arr[5], arr[6], arr[7]);
					} catch (Exception e) {
						e.printStackTrace();
						objectWeight = 0;
					}
				}
			}
			Log.v("MainActivity", "砝码 = " + objectWeight);
			// Positive only between finding the stable level after placement and the removal,
			// which zeroes g_weight_output; the next call to weight_Output then returns 0.
			if(objectWeight>0)
			{
                debugTV.setText(debugTV.getText()+"\n 系数平均算法结果  "+avResult+" 系数单独算法结果 "+multResult);
				if(getPhoneModel().equals(AMAX))
				{
                    int midSum =0;
					// A weight_Output result of exactly 999 counts as over range: the dialog
					// appears once, and the message returns before any correction or display.
					if(objectWeight==999)
					{
                        if(isFristGetResult)	//判断是否首次显示结果
						{
                            isFristGetResult=false;
							isOutOfRange =true;
				      		handler.removeCallbacks(delay);
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setTitle("超出量程");
                            builder.setMessage("超出最大测量范围，请更换其它物体");
                            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int i) {
									showResult.setVisibility(View.INVISIBLE);
									handler.postDelayed(delay, 1500);
								}
                            });
                            builder.setCancelable(false);
                            builder.create().show();
						}
						super.handleMessage(msg);
                     return;
			       	}
                   // Finds the last index of the largest summed sample (>= keeps the latest tie),
                   // then sets mid halfway between that peak and the newest sample. Example: 11
                   // samples with the peak at 4 give mid = 4 + (int)(6/2.0) = 7.
                   int max = -5000;
                   int mid =0, tag_max =0;
                    for(int i=0; i<maxSumData.size(); i++)
                    {
                        if(maxSumData.get(i) >= max)
                        {
                            mid = tag_max = i;
                            max = maxSumData.get(i);
                        }
                    }
                    mid = tag_max + (int)((maxSumData.size() - tag_max - 1)/2.0);
                    // The fullData lists and maxSumData are appended together, so they share a
                    // length. With two neighbours on each side, midSum is the baseline-subtracted
                    // total averaged over mid-2..mid+2; otherwise it uses the single sample at
                    // mid, or 0 when nothing was collected.
                    if((mid+2<fullData_1.size()) && (mid-2>=0)){
                        midSum += fullData_1.get(mid) + fullData_2.get(mid) + fullData_3.get(mid)
                                + fullData_4.get(mid) - basedata[0] - basedata[1] - basedata[2] - basedata[3];
                        midSum += (fullData_1.get(mid + 1) + fullData_2.get(mid + 1) + fullData_3.get(mid + 1)
                                + fullData_4.get(mid + 1) - basedata[0] - basedata[1] - basedata[2] - basedata[3]);
                        midSum += (fullData_1.get(mid + 2) + fullData_2.get(mid + 2) + fullData_3.get(mid + 2)
                                + fullData_4.get(mid + 2) - basedata[0] - basedata[1] - basedata[2] - basedata[3]);
                        midSum += (fullData_1.get(mid - 1) + fullData_2.get(mid - 1) + fullData_3.get(mid - 1)
                                + fullData_4.get(mid - 1) - basedata[0] - basedata[1] - basedata[2] - basedata[3]);
                        midSum += (fullData_1.get(mid - 2) + fullData_2.get(mid - 2) + fullData_3.get(mid - 2)
                                + fullData_4.get(mid - 2) - basedata[0] - basedata[1] - basedata[2] - basedata[3]);
                        midSum = (int)(midSum / 5.0);
                    }
                    else{
                        if(fullData_1.size()>0 && fullData_2.size()>0 && fullData_3.size()>0 && fullData_4.size()>0) {
                            midSum = fullData_1.get(mid) + fullData_2.get(mid) + fullData_3.get(mid)
                                    + fullData_4.get(mid) - basedata[0] - basedata[1] - basedata[2] - basedata[3];
                        }
                        else {
                            midSum = 0;
                        }
                    }
                    int baseSum = basedata[0]+basedata[1]+basedata[2]+basedata[3];
                    int endSum = temp_weight[0]+temp_weight[1]+temp_weight[2]+temp_weight[3];
                    int para = readK1 + readK2 + readK3 + readK4;
                    int k=1;
                    debugTV.setText(debugTV.getText()+
                            "\n二次拟合 "+ (midSum*midSum)/endSum+"("+(midSum*midSum)/endSum*para/400f/k+")"+
                            "  线性拟合 "+ (midSum*3-endSum*2)+"("+(midSum*3-endSum*2)*para/400f/k+")"

                            +"\n baseSum ="+baseSum +"  midSum ="+midSum + " maxSum="+(max-baseSum) + " mid ="+mid + " tag_max ="+tag_max+" lenth = "+maxSumData.size()
                            +"  time = "+((endTM.hour-beginTM.hour)*3600+(endTM.minute-beginTM.minute)*60+(endTM.second-beginTM.second))+"秒"
					);
                    // Linear extrapolation scaled by the coefficient sum over 400. Example: midSum
                    // 300, endSum 280 and para 400 give (900-560)*400/400 = 340. When midSum is
                    // below the final total, objectWeight is used instead.
                    final_result = (int)(((midSum * 3 - endSum * 2) * para ) / 400f / k);
                    if(midSum < temp_weight[0]+temp_weight[1]+temp_weight[2]+temp_weight[3])
                    {
                        final_result = objectWeight/k;
                    }
                }
			    else if(getPhoneModel().equals(AMINI))
			{
				// Two fixed ratios applied in float and truncated. Example: 400*17/24 = 283.33,
				// then *31/34 = 258.
				final_result = (int)((objectWeight*17/24f)*31/34f);
			}
			else if(getPhoneModel().equals(A2MINI))
			{
				// A2MINI has no correction of its own and shows the weight_Output result.
				final_result = objectWeight;
			}
			else
			{
				// Unknown model: stops the loop and offers only an exit; final_result keeps its
				// previous value for the checks below.
				showAlartWindow();
			}

				// Valid range is 50..500 inclusive. Cancelling the delay stops the 15 s timeout,
				// so the value stays on screen until removal ends the session. The sound plays
				// only for the first result.
				if (final_result >=50 && final_result<=500) {
					handler.removeCallbacks(delay);
						showResult.setVisibility(View.VISIBLE);
						showResult.setText(""+final_result);
						showResult.setTextSize(30);
						mUnit.setVisibility(View.VISIBLE);
						mImageView.setBackground(getResources().getDrawable(R.drawable.panel_show_result));
						if(isFristGetResult) {
							MediaPlayer mp = MediaPlayer.create(context, R.raw.show_result);
							mp.start();
							mp.setOnCompletionListener(MediaPlayer::release);
							isFristGetResult = false;
							isOutOfRange = false;
						}
					}

                // Over range: the dialog appears once per session. Its OK hides the result and
                // ends the session 1.5 s later through delay; isOutOfRange stops removal detection
                // from ending it first.
                if (final_result >500) {
                    if(isFristGetResult){
						isFristGetResult=false;
						isOutOfRange =true;
						handler.removeCallbacks(delay);
						AlertDialog.Builder builder = new AlertDialog.Builder(context);
						builder.setTitle("超出量程");
						builder.setMessage("超出最大测量范围，请更换其它物体");
						builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialogInterface, int i) {
								showResult.setVisibility(View.INVISIBLE);
								handler.postDelayed(delay, 1500);
							}
						});
						builder.setCancelable(false);
						builder.create().show();
					}
                }
                 // Same dialog flow for 1..49; a final_result of 0 or below shows nothing.
                 if(final_result<50 && final_result>0){
                    if(isFristGetResult){
                        isFristGetResult=false;
						isOutOfRange =true;
				      	handler.removeCallbacks(delay);
						AlertDialog.Builder builder = new AlertDialog.Builder(context);
						builder.setTitle("物体太轻");
						builder.setMessage("重量太轻，请更换其它物体");
						builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialogInterface, int i) {
								showResult.setVisibility(View.INVISIBLE);
								handler.postDelayed(delay, 1500);
							}
						});
						builder.setCancelable(false);
						builder.create().show();
                    }
                 }



				super.handleMessage(msg);

			} else {
				super.handleMessage(msg);
				return;
			}
		}

	};

	/**
	 * Samples received since the last start, capped at FORCE_SUM_LEN. weight_Output uses it to
	 * keep its searches inside window slots that hold real data rather than initArr zeros.
	 */
	private int count = 0;

	/**
	 * Static, so it is shared by all instances; pmsgetPressureStart and pmsgetPressureEnd both
	 * reset it to 0.
	 */
	static int g_weight_base = 0;//基础重量（即当前所有压敏数据的平均值）
	static int g_weight_output = 0;//砝码重量差
	static int g_weight_force = 0;//基础合力

	/**
	 * Calls handled in find_datum_mark since the baseline was found; the stability test waits
	 * until it reaches stable_win_len.
	 */
	int stable_cnt3 = 0;//砝码放下后稳定点个数

	/*------------常量--------------*/
	private final static int finger_Down = 0;   //手指按下
	/**
	 * flag moves from finger_Down (0, set on start) to find_datum_mark (1, baseline found), then
	 * to find_weight_acquired (2, stable level found); weight_acquired_ok (3) is set only by
	 * pmsgetPressureEnd and makes weight_Output skip detection.
	 */
	private final static int find_datum_mark = 1;//找砝码放下判断基准后
	private final static int find_weight_acquired = 2;//找砝码拿掉
	private final static int weight_acquired_ok = 3;//砝码已拿掉


	String fileName = "log1_";

	/*-----------flag----------*/
	private static int flag = weight_acquired_ok;  // 砝码拿取情况

	/**
	 * Length of the sum window; the raw window holds four entries per slot, 800 in all.
	 */
	private static int FORCE_SUM_LEN = 200;

	private static int STABLE_JITER_VAL = 15;//每个稳定点允许的稳定抖动值
	private static int STABLE_WIN_LEN = 5; //砝码基础数据 稳定窗口长度
	private static int SLP_TH = 20; //砝码放下斜率阈值,用于识别砝码放下事件

	/**
	 * Minimum rise of the sum that counts as a placement; onCreate raises it to 80 for AMINI, and
	 * being static it stays at 80 for the process.
	 */
	private static int INTEGRAL_TH = 40;//砝码放下或拿掉积分阈值,用于识别砝码放下或拿掉事件

	/*--------------合力积分、斜率-----------*/
	private static int FORCE_SLP_TH = 6;
	/**
	 * Number of consecutive two-step slopes that must each be at least FORCE_SLP_TH to detect a
	 * placement; weight_Output also needs at least FORCE_WIN_LEN+2 samples.
	 */
	private static int FORCE_WIN_LEN = 3;

	/**
	 * Always exactly FORCE_SUM_LEN entries with the newest at index 199, so weight_Output can
	 * address fixed positions such as FORCE_SUM_LEN-1.
	 */
	private static ArrayList<Integer> g_a_force_sum = new ArrayList<>(FORCE_SUM_LEN); //存储atotal,拟合时反复用到
	/**
	 * Holds the four raw readings per sample in sensor order, so window slot j maps to entries
	 * 4*j..4*j+3.
	 */
	private static ArrayList<Integer> g_a_force_sum_rawdata = new ArrayList<>();

	static {
		// Fills both windows when the class loads, so the fixed indices are valid before any data
		// arrives.
		initArr(0);
	}

	/**
	 * Per-sensor readings collected from placement until the stable level; all four lists and
	 * maxSumData grow together and are cleared in pmsgetPressureEnd.
	 */
	private ArrayList<Integer> fullData_1 = new ArrayList<>();
	private ArrayList<Integer> fullData_2 = new ArrayList<>();
	private ArrayList<Integer> fullData_3 = new ArrayList<>();
	private ArrayList<Integer> fullData_4 = new ArrayList<>();
    private ArrayList<Integer> maxSumData = new ArrayList<>();
	/**
	 * Latest sample from pmsgetPressure; it starts as four zeros.
	 */
	int[] data_fresh = new int[4];


    /**
     * Set at the first collected sample and when the stable level is found; the debug window shows
     * the gap in seconds from hour, minute and second fields only.
     */
    Time beginTM = new Time();
    Time endTM = new Time();



	/**
	 * Clears both windows and refills them with value: 200 sums and 800 raw entries. Refilling
	 * keeps every fixed index in range before real samples arrive.
	 */
	private static void initArr(int value) {
	  if(g_a_force_sum!=null)
	  {
		  g_a_force_sum.clear();
          g_a_force_sum_rawdata.clear();
	  }
        for(int i=0; i<FORCE_SUM_LEN; i++)
        {
            g_a_force_sum.add(value);

        }
        for (int i = 0; i < FORCE_SUM_LEN * 4; i++) {
            g_a_force_sum_rawdata.add(value);
        }
	}

	/**
	 * Builds the layout for the detected model, wires the start tap, starts SafeService and sets
	 * debug window visibility.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
         // When the feature check fails, the exit dialog is shown, but onCreate still goes on to
         // build the layout behind it.
         if(!isZTEPtpFeature()) {
             Log.v("MainActivity", "isZTEPtpFeature = true");
             showAlartWindow();
         }

		// requestFeature must come before setContentView, which Android requires.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


		if(getPhoneModel().equals(AMAX)){
			setContentView(R.layout.activity_main_max);
		}else if(getPhoneModel().equals(AMINI)){
			setContentView(R.layout.activity_main_mini);
			INTEGRAL_TH = 80;
		}else if(getPhoneModel().equals(A2MINI)){
			setContentView(R.layout.activity_main_mini);
		}else{
			setContentView(R.layout.activity_main_max);
			showAlartWindow();
		}


		context = this;
		// isClickOnce guards against a second start: the start tap sets it false and
		// pmsgetPressureEnd sets it back to true.
		SharedPreferencesUtils.setParam(MainActivity.this, Config.isClickOnce, true);

		mImageView = (ImageView) findViewById(R.id.panel);
		mImageView.setClickable(false);

		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		mPower = (PowerManager) getSystemService(Context.POWER_SERVICE);

		showResult = (TextView) findViewById(R.id.result);
		mUnit = (TextView) findViewById(R.id.unit);
		mHint = (TextView) findViewById(R.id.hint);

		mHint.setOnClickListener(new View.OnClickListener() {
			@Override
			public void  onClick(View view) {
				Intent mIntent = new Intent(context,AboutActivity.class);
				context.startActivity(mIntent);
			}
		});

		mButton = (Button) findViewById(R.id.reset);
		mButton.setVisibility(View.GONE);
		end = (Button) findViewById(R.id.end);
		end.setText(R.string.start_Balance);

		countTV = (ImageView) findViewById(R.id.counter);

		// The counter disables itself, starts sampling, runs the 2.4 s loading animation and marks
		// the session as awaiting its first result; pmsgetPressureEnd makes it clickable again in
		// a finally block.
		countTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				countTV.setClickable(false);

				countTV.setBackground(getResources().getDrawable(R.drawable.button_click));
				showResult.setText(R.string.loading);
				showResult.setVisibility(View.VISIBLE);

				if ((boolean) SharedPreferencesUtils.getParam(context, Config.isClickOnce, true) == true) {
					SharedPreferencesUtils.setParam(MainActivity.this, Config.isClickOnce, false);
					// pmsgetPressureStart(true) resets flag to finger_Down and the windows before
					// the loop starts.
					handler.post(new Runnable() {
						public synchronized void run() {
							pmsgetPressureStart(true);
						}
					});

					mImageView.setBackground(getResources().getDrawable(R.drawable.load3));

					// A 2400 ms timer with 400 ms ticks; the third tick switches to the ready
					// panel.
					new MyCount(2400, 400).start();
					isFristGetResult = true;

					mHint.setClickable(false);
					isOutOfRange =false;
				}
			}
		});


		// Starts SafeService only if Utils reports it is not already running.
		if (!Utils.isServiceRunning(this, SafeService.class.getName())) {
			Log.i("isServiceRunning" , "isServiceRunning  ====  true");
			startService(new Intent(this, SafeService.class));
		}
		// The button is hidden (GONE), so this restart path is reachable only if the view becomes
		// visible again.
		mButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				pmsgetPressureStart(true);

			}
		});

		debugTV = (TextView) findViewById(R.id.debug_window);
        // Reads showDebugWindow from the com.vellalor.balance preferences file, default false;
        // onResume reads it again.
        boolean isDebug = context.getSharedPreferences("com.vellalor.balance", 0).getBoolean("showDebugWindow", false);
        if(isDebug)
        {
            debugTV.setVisibility(View.VISIBLE);
        }
        else
        {
            debugTV.setVisibility(View.INVISIBLE);
        }

	}

	/**
	 * Stops sampling and the loop, then ends the whole process rather than just finishing the
	 * activity.
	 */
	@Override
	public void onBackPressed()
	{
        super.onBackPressed();
     	  pmsgetPressureEnd();
		  isRun=false;
		  b1=false;
		  System.exit(0);
		  android.os.Process.killProcess(android.os.Process.myPid());

	}


	/**
	 * Appends the sample's sum and drops the oldest once the window is full, so its size stays at
	 * FORCE_SUM_LEN. The raw window drops four entries per sample, keeping the 4*j alignment.
	 * Example: three samples after a start give count 3, real sums in slots 197..199 and zeros
	 * below.
	 */
	public synchronized void force_Sum_array(int raw1, int raw2, int raw3, int raw4) throws Exception
	{
		int sum = raw1 + raw2 + raw3 + raw4;
		Log.i("force_Sum_array", "sum = " + sum);

		/*-----合力滑动窗口-----*/
		if (g_a_force_sum != null && g_a_force_sum.size() >= FORCE_SUM_LEN)
		{
			g_a_force_sum.remove(0);

		}

		g_a_force_sum.add(sum);

        if(g_a_force_sum_rawdata !=null && g_a_force_sum_rawdata.size() >= FORCE_SUM_LEN * 4)
        {
            g_a_force_sum_rawdata.remove(0);
            g_a_force_sum_rawdata.remove(0);
            g_a_force_sum_rawdata.remove(0);
            g_a_force_sum_rawdata.remove(0);
        }
        g_a_force_sum_rawdata.add(raw1);
        g_a_force_sum_rawdata.add(raw2);
        g_a_force_sum_rawdata.add(raw3);
        g_a_force_sum_rawdata.add(raw4);

		if (count < FORCE_SUM_LEN)
		{
			count++;
		}

		Log.i("xxcount", "count = " + count);
		Log.i("xxcount", g_a_force_sum.toString());
		Log.i("ffffffffxxcount", String.valueOf(g_a_force_sum.get(0)));

	}


	/**
	 * Runs one step of the detection state machine on the current window. g_weight_flag is a copy
	 * of flag, so each transition writes both. Returns avResult, (int)(g_weight_output *
	 * coefficient factor), which stays 0 until the stable post-placement level is found.
	 */
	public synchronized double weight_Output(int g_weight_flag, int num, int k1, int k2, int k3, int k4) throws Exception
	{
        // Fewer than five samples since start leave too few real slots for the slope checks, so
        // the method returns 0.
        if (num < FORCE_WIN_LEN + 2) {
            return 0;
        }
        int stable_cnt1 = 0, stable_cnt2 = 0, force_cnt = 0,stable_win_len = 0;

        // stable_win_len = min(STABLE_WIN_LEN, (num-1)/2); for example num 7 gives 3, and any num
        // of 11 or more gives 5.
        if (((num - 1) / 2) < STABLE_WIN_LEN) {
            stable_win_len = (num - 1) / 2;

        } else {
            stable_win_len = STABLE_WIN_LEN;
        }


        // 计算手指按下后的平稳点
        if (g_weight_flag == finger_Down) {
            int delta0, delta1, delta2, delta3, delta4;
            Log.v("light", "找砝码放下和放下前的平稳点");

            // 计算FORCE_SUM_LEN点附近平均斜率，判断是否符合阈值
            delta3 = g_a_force_sum.get(FORCE_SUM_LEN - 1 ) - g_a_force_sum.get(FORCE_SUM_LEN  - stable_win_len * 2 - 1);
            // Checks the two-step differences 199-197, 198-196 and 197-195; any one below
            // FORCE_SLP_TH resets force_cnt to 0.
            for (int i = 0; i < FORCE_WIN_LEN; ++i) {
                delta0 = g_a_force_sum.get(FORCE_SUM_LEN  - 1 - i) - g_a_force_sum.get(FORCE_SUM_LEN  - 3 - i);
                if (delta0 < FORCE_SLP_TH) {
                    force_cnt = 0;
                    break;
                } else {
                    force_cnt++;
                }
            }
            // Placement is detected either by a steady slope or by a total rise above INTEGRAL_TH;
            // from then on every call collects the current sample.
            if (force_cnt == FORCE_WIN_LEN || (delta3 > INTEGRAL_TH)) {
                Log.v("light", "砝码已放下,正在测量");
                if(!getPhoneModel().equals(AMINI))
                {
                    showResult.setText("正在测量中，请稍候");
                }

                fullData_1.add(data_fresh[0]);
                fullData_2.add(data_fresh[1]);
                fullData_3.add(data_fresh[2]);
                fullData_4.add(data_fresh[3]);
                maxSumData.add(data_fresh[0] + data_fresh[1] + data_fresh[2] + data_fresh[3]);
                if( fullData_1.size() == 1)
                {
                    beginTM.setToNow();
                }
			  //判断是否已放下砝码, 第一次找到最小和为平稳点作为压力基准平稳点

                Log.i("asasasasasasasasa", "delta3>INTEGRAL_TH          砝码已放下");

                // 从后往前寻找砝码放下前的平稳点
                int j;
                // Searches backward from slot 199-win-1 down to 200-num+win, so j-win never
                // reaches a zero-filled slot. A slot is stable when all win neighbours on each
                // side differ by less than STABLE_JITER_VAL and the newest sum exceeds it by more
                // than INTEGRAL_TH; the newest such slot wins.
                for (j = FORCE_SUM_LEN  - stable_win_len - 1; j >= FORCE_SUM_LEN  - num + stable_win_len; --j) {
                    stable_cnt2 = 0;
                    for (int i = 1; i <= stable_win_len; ++i) {
                        delta1 = g_a_force_sum.get(j) - g_a_force_sum.get(j + i);
                        delta2 = g_a_force_sum.get(j) - g_a_force_sum.get(j - i);

                        delta4 = g_a_force_sum.get(FORCE_SUM_LEN  - 1) - g_a_force_sum.get(j);
                        if (Math.abs(delta1) < STABLE_JITER_VAL && Math.abs(delta2) < STABLE_JITER_VAL && delta4>INTEGRAL_TH) {
                            stable_cnt2++;
                        } else {
                            stable_cnt2 = 0;
                            break;
                        }
                    }
                    // 找到平稳点
                    if (stable_cnt2 == stable_win_len) {
                        Log.v("light", "找到砝码放下前的平稳点");
                        Log.i("asasasasasasasasa", "stable_cnt2==STABLE_WIN_LEN     找到砝码放下前的平稳点作为压力的基值");
                        g_weight_flag = find_datum_mark;
                        stable_cnt3 = 0;
                        flag = find_datum_mark;
                        // The baseline is the average of sums at j-1, j and j+1; the raw readings
                        // at j become basedata.
                        g_weight_base = (int) ((g_a_force_sum.get(j) + g_a_force_sum.get(j - 1) + g_a_force_sum.get(j + 1)) / 3.0f);
                        basedata[0] = g_a_force_sum_rawdata.get(4 * j );
                        basedata[1] = g_a_force_sum_rawdata.get(4 * j + 1);
                        basedata[2] = g_a_force_sum_rawdata.get(4 * j + 2);
                        basedata[3] = g_a_force_sum_rawdata.get(4 * j + 3);

                        Log.i("asasasasasasasasa", "11111111g_weight_base = " + g_weight_base);

                        break;
                    }
                }
                // 未找到平稳点时以搜索范围之前的点作为基准
                if ((j == (FORCE_SUM_LEN  - num + stable_win_len - 1)) && g_weight_flag == finger_Down) {
                    stable_cnt3 = 0;
                    flag = find_datum_mark;
                    g_weight_base = (int) ((g_a_force_sum.get(j) + g_a_force_sum.get(j - 1) + g_a_force_sum.get(j + 1)) / 3.0f);

                    basedata[0] = g_a_force_sum_rawdata.get(4 * j );
                    basedata[1] = g_a_force_sum_rawdata.get(4 * j + 1);
                    basedata[2] = g_a_force_sum_rawdata.get(4 * j + 2);
                    basedata[3] = g_a_force_sum_rawdata.get(4 * j + 3);
                    Log.i("asasasasasasasasa", "222222222g_weight_base = " + g_weight_base);
                }
            }
        }
        // 计算放下砝码后最小平稳点
        else if (g_weight_flag == find_datum_mark) {
            // Checks slot 199-win so that win newer samples exist on its right for the stability
            // test; the per-sensor difference at that slot is refreshed on every call.
            int delta1, delta2, delta3;

            if(getPhoneModel().equals(AMINI))
			{
                showResult.setText("正在测量中，请稍候");
            }
            Log.v("light", "砝码已放下找平稳点");
            fullData_1.add(data_fresh[0]);
            fullData_2.add(data_fresh[1]);
            fullData_3.add(data_fresh[2]);
            fullData_4.add(data_fresh[3]);
            maxSumData.add(data_fresh[0] + data_fresh[1] + data_fresh[2] + data_fresh[3]);
            Log.i("g_weight_flag", "g_weight_flag == 1");

            delta3 = g_a_force_sum.get(FORCE_SUM_LEN - 1 - stable_win_len) - g_weight_base;
            afterBaseData[0] = g_a_force_sum_rawdata.get((FORCE_SUM_LEN - 1 - stable_win_len) * 4);
            afterBaseData[1] = g_a_force_sum_rawdata.get((FORCE_SUM_LEN - 1 - stable_win_len) * 4 + 1);
            afterBaseData[2] = g_a_force_sum_rawdata.get((FORCE_SUM_LEN - 1 - stable_win_len) * 4 + 2);
            afterBaseData[3] = g_a_force_sum_rawdata.get((FORCE_SUM_LEN - 1 - stable_win_len) * 4 + 3);
            temp_weight[0] = afterBaseData[0] - basedata[0];
            temp_weight[1] = afterBaseData[1] - basedata[1];
            temp_weight[2] = afterBaseData[2] - basedata[2];
            temp_weight[3] = afterBaseData[3] - basedata[3];
            stable_cnt3++;
            Log.i("asasasasasasasasa", "g_a_force_sum.get(FORCE_SUM_LEN - 1 - STABLE_WIN_LEN) = "
                    + String.valueOf(g_a_force_sum.get(FORCE_SUM_LEN - 1 - STABLE_WIN_LEN))
                    + "       g_weight_base = " + g_weight_base);
            Log.i("asasasasasasasasa", "delta3 = " + delta3 + "       stable_cnt3 = " + stable_cnt3);
            // Needs a rise above INTEGRAL_TH over the baseline and at least win calls since it was
            // found; then each of the win neighbours on both sides must stay within
            // STABLE_JITER_VAL.
            if (delta3 > INTEGRAL_TH && stable_cnt3 >= stable_win_len) {
                Log.i("asasasasasasasasa", "(delta3>INTEGRAL_TH)&&(stable_cnt3>=STABLE_WIN_LEN)");
                for (int i = 1; i <= stable_win_len; ++i) {
                    delta1 = g_a_force_sum.get(FORCE_SUM_LEN - 1 - stable_win_len) - g_a_force_sum.get(FORCE_SUM_LEN - 1 - stable_win_len + i);
                    delta2 = g_a_force_sum.get(FORCE_SUM_LEN - 1 - stable_win_len) - g_a_force_sum.get(FORCE_SUM_LEN - 1 - stable_win_len - i);
                    if (Math.abs(delta1) < STABLE_JITER_VAL && Math.abs(delta2) < STABLE_JITER_VAL) {
                        stable_cnt1++;
                    } else {
                        stable_cnt1 = 0;
                        break;
                    }
                }
            }
            Log.i("asasasasasasasasa", "stable_cnt1    =  " + stable_cnt1);
            // Stable level found: the rise becomes g_weight_output, which makes the return value
            // positive, and the state moves on to removal detection.
            if (stable_cnt1 == stable_win_len) {
                Log.v("light", "找到了砝码放下后平稳点");
                isFindDatumMark = true;
                Log.i("asasasasasasasasa", "stable_cnt1==STABLE_WIN_LEN");
                flag = find_weight_acquired;
                stable_cnt3 = 0;
                g_weight_output = delta3;//放上的基础合力
                g_weight_force = g_a_force_sum.get(FORCE_SUM_LEN  - 1 - stable_win_len);
                endTM.setToNow();
                Log.v("last", "end");
            }

        }
        // 计算砝码从传感器上拿起平稳点
        else if(g_weight_flag == find_weight_acquired){

            Log.v("light", "找砝码拿掉");
            int delta3;
            delta3 =g_a_force_sum.get(FORCE_SUM_LEN  - 1) - g_a_force_sum.get(FORCE_SUM_LEN  - 1 - stable_win_len);
            Log.v("MainActivity","g_weight_flag == 2");
            Log.v("MainActivity","delta3 = " + delta3);
            Log.v("MainActivity","-g_weight_output * = " + (-g_weight_output * 0.5));
            if (delta3 < (-g_weight_output * 0.5)) {
                Log.v("light", "砝码已拿掉");
                Log.v("MainActivity","砝码已拿掉");
                Log.v("MainActivity","delta3 = " + delta3);
                Log.v("MainActivity","-g_weight_output * 0.8 = " +  (-g_weight_output ));
                g_weight_output = 0;
                isRun=false;
                // When a range dialog is open, the session is left for its OK handler to end.
                if(!isOutOfRange) {
                    Log.v("MainActivity", "end fama");
                    pmsgetPressureEnd();
                }
                lastresult[0] =temp_weight[0];
                lastresult[1] =temp_weight[1];
                lastresult[2] =temp_weight[2];
                lastresult[3] =temp_weight[3];
                lastSum = temp_weight[1]+temp_weight[2]+temp_weight[3]+temp_weight[0];
            }
        }
        // Runs on every call. The first call ever stores k1..k4 and their sum over 400 in
        // preferences; later calls use only the stored values and ignore the sample's. Example:
        // four coefficients of 100 give a factor of 1.0.
        SharedPreferences sp =context.getSharedPreferences("com.vellalor.balance",0);
        SharedPreferences.Editor editor = sp.edit();
        float xisu = (float)(k1 + k2 + k3 + k4) / 400.0f;
        Log.v("MainActivity", "xishu raw data = " + k1 + "  " + k2 + "  "+ k3 + " " + k4 + "  " + xisu);
        if(sp.contains("xishu"))
        {
            xisu = sp.getFloat("xishu", 0.5f);
             k1 = sp.getInt("k1",50);
             k2 = sp.getInt("k2",50);
             k3 = sp.getInt("k3",50);
             k4 = sp.getInt("k4",50);
        }
        else
        {
            editor.putFloat("xishu", xisu);
            editor.putInt("k1",k1);
            editor.putInt("k2",k2);
            editor.putInt("k3",k3);
            editor.putInt("k4",k4);
            editor.commit();
        }
        // avResult truncates the scaled output. multResult uses integer arithmetic; for example,
        // differences {100,80,60,40} with each k at 50 give 14000/100 = 140.
        double weight = (g_weight_output)* xisu;
        avResult = (int)(weight);
        if(weight>0) {
            Log.v("MainActivity", "weight kaishi = " + weight);
            weight = ( (temp_weight[0] * k1) + (temp_weight[1] * k2) + (temp_weight[2] * k3) + (temp_weight[3] * k4) ) / 100 ;
            multResult = (int)(weight);
        }
        readK1 = k1;
        readK2 = k2;
        readK3 = k3;
        readK4 = k4;

        Log.v("MainActivity", "weight = " + weight);
        return avResult;
    }


	/**
	 * Calls a PowerManager method by reflection and returns the sample array, or null. A "-1"
	 * result shows a toast and ends the session; since that object is not an int[], the cast below
	 * throws and the catch returns null. A null result also ends in the catch.
	 */
	private int[] pmsgetPressure()
	{
		Method mMethod;
		int[] arr = null;
		Object obj;
		try {
			Class<PowerManager> sm = PowerManager.class;
			//获取PowerManager的pmsndtStressGet方法
			mMethod = sm.getMethod("pmsndtStressGet");
			mMethod.setAccessible(true);
			//调用PowerManager的pmsndtStressGet方法
			obj = mMethod.invoke(mPower);
			Log.i("sasasasasasasa","obj = " + obj);
			if (obj.toString().equals("-1"))
			{
				Toast.makeText(context, "称重出现错误，请重新开始", Toast.LENGTH_SHORT).show();
				pmsgetPressureEnd();
			}

			arr = (int[]) obj;
            // The adjustments below change the panel's array in place, and with it data_fresh.

            if(getPhoneModel().equals(AMAX)) {
                // On AMAX, once all four history slots are filled, each sample shifts the history
                // left and appends itself; until then the slots fill in order and the sample is
                // dropped (arr = null).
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


                    //平面下凹失真判断
                    Log.v("isNeedAdjustRawData", "sensor2_saved[1] = " + sensor2_saved[1] + "  sensor2_saved[2] = " + sensor2_saved[2]);

                    // Adjustment starts when sensor 2 or 3 has slot 1 above 900 and a jump of more
                    // than ADJUST_PARAMETER to slot 2.
                    if (sensor2_saved[1] > 900 && Math.abs(sensor2_saved[1] - sensor2_saved[2]) > ADJUST_PARAMETER) {
                        isNeedAdjustRawData = true;
                    }

                    if (sensor3_saved[1] > 900 && Math.abs(sensor3_saved[1] - sensor3_saved[2]) > ADJUST_PARAMETER ) {
                        isNeedAdjustRawData = true;
                    }



                    if (isNeedAdjustRawData) {
                        if (frist_adjust) {
                            // The first adjusted value is slot 1 plus 1500 plus the average of two
                            // one-step changes. Example: history {1000,1100,2400,2500} gives 1100
                            // + 1500 + (100+100)/2 = 2700.
                            arr[0] = (int) (sensor1_saved[1] + 1500 + (double) ((sensor1_saved[1] - sensor1_saved[0]) + (sensor1_saved[3] - sensor1_saved[2])) / 2);
                            arr[1] = (int) (sensor2_saved[1] + 1500 + (double) ((sensor2_saved[1] - sensor2_saved[0]) + (sensor2_saved[3] - sensor2_saved[2])) / 2);
                            arr[2] = (int) (sensor3_saved[1] + 1500 + (double) ((sensor3_saved[1] - sensor3_saved[0]) + (sensor3_saved[3] - sensor3_saved[2])) / 2);
                            arr[3] = (int) (sensor4_saved[1] + 1500 + (double) ((sensor4_saved[1] - sensor4_saved[0]) + (sensor4_saved[3] - sensor4_saved[2])) / 2);
                            y_i_1[0] = arr[0];
                            y_i_1[1] = arr[1];
                            y_i_1[2] = arr[2];
                            y_i_1[3] = arr[3];
                            frist_adjust = false;
                        } else {
                            // Later values add the absolute newest change to the previous output,
                            // so adjusted values never decrease while adjusting is on.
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

                    arr = null;
                }
            }

			return arr;

		} catch (Exception e) {
			e.printStackTrace();
			Log.i("pmsgetPressure", e.toString());
			return null;
		}

	}


	/**
	 * 开始读取压力数据
	 */
	public synchronized int pmsgetPressureStart( boolean restartDetection)
	{
        // Resets detection state and the windows, starts sampling by reflection, then launches
        // PressureLoop and a 15 s timeout. Returns the start result, or -1 on any failure.
        Log.i("qwqwqwqwqwqwqwqwqwqwq", " start = " + System.currentTimeMillis());
		Method mMethod;
		Class<PowerManager> sm = PowerManager.class;
        // With false, flag keeps its previous state instead of restarting at finger_Down.
        if (restartDetection) {
            flag = finger_Down;
            Log.v("flag", "true");
        }

        // Clears the window and counters before sampling so values from a previous session never
        // feed the next search.
        b1 = false;
        count = 0;
        stable_cnt3 = 0;
        initArr(0);
        g_weight_base = 0;
        g_weight_output = 0;
        g_weight_force = 0;
		int par;
		try
		{
			mMethod = sm.getMethod("pmsndtStressStart");
			mMethod.setAccessible(true);
			Object obj = mMethod.invoke(mPower);
			Log.v("MainActivity", "getPressureStart = " + obj.toString());
			par = (Integer) obj;
		} catch (Exception e)
		{
			e.printStackTrace();

			Log.v("MainActivity", e.toString());
			par = -1;
		}

		// isRun must be true before the thread starts, or the loop exits at once. Any pending
		// timeout is cancelled before a fresh 15 s one is scheduled.
		if(par !=-1)
		{

                Log.v("MainActivity", "pmsgetPressureStart true");
                isRun = true;

            handler.removeCallbacks(delay);
            new Thread(new PressureLoop()).start();
            handler.postDelayed(delay, 15000);
        }
			else
		{
				// Start failed: a non-cancelable dialog whose OK ends the process.
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("错误");
				builder.setMessage("请确认您的手机是否支持压力屏，如果支持压力屏您可能需要重启手机后才能使用称重应用");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int i) {
						System.exit(0);
                        android.os.Process.killProcess(android.os.Process.myPid());
					}
				});
                builder.setCancelable(false);
				builder.create().show();

		}	return par;

	}

	public synchronized int pmsgetPressureEnd()
	{
        // Cancels the timeout and restores the idle UI. Setting flag to weight_acquired_ok makes
        // weight_Output ignore any messages still queued.
        Log.i("MainActivity", "pmsgetPressureEnd");
        handler.removeCallbacks(delay);
        mUnit.setVisibility(View.INVISIBLE);
        countTV.setVisibility(View.VISIBLE);
		countTV.setBackground(getResources().getDrawable(R.drawable.button));
        mImageView.setBackground(getResources().getDrawable(R.drawable.panel));
		showResult.setVisibility(View.VISIBLE);
		showResult.setText(R.string.start_Balance);
		showResult.setTextSize(24);


		mHint.setClickable(true);


		Method mMethod;
		Class<PowerManager> sm = PowerManager.class;

		isFindDatumMark = false;

		flag = weight_acquired_ok;  // 砝码拿取情况
		g_weight_base = 0;//基础重量（即当前所有压敏数据的平均值）
		g_weight_output = 0;//砝码重量差
		g_weight_force = 0;//基础合力

		isRun = false;
        b1 = false;


        Log.v("last", fullData_1.toString());
        Log.v("last", fullData_2.toString());
        Log.v("last", fullData_3.toString());
        Log.v("last", fullData_4.toString());
        fullData_1.clear();
        fullData_2.clear();
        fullData_3.clear();
        fullData_4.clear();
        maxSumData.clear();


		// Clears the AMAX history and adjustment state so the next session fills the four slots
		// again from -9999.
		isNeedAdjustRawData =false;
		frist_adjust =true;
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
		//复位weight值
		objectWeight = 0;

		// Allows the next start tap.
		SharedPreferencesUtils.setParam(MainActivity.this, Config.isClickOnce, true);

		try
		{

			// Returns the stop call's Integer result, or -1 if reflection fails; the finally block
			// re-enables the counter on both paths.
			mMethod = sm.getMethod("pmsndtStressEnd");
			mMethod.setAccessible(true);
			Object obj = mMethod.invoke(mPower, null);
			Log.i("pmsgetPressureStart", "getPressureEnd = " + obj.toString());
			return (Integer) obj;
		} catch (Exception e)
		{
			e.printStackTrace();
			Log.v("MainActivity", e.toString());
		} finally {
			countTV.setClickable(true);
		}

		return -1;
	}

	@Override
	protected void onResume()
	{
        // Rereads the debug preference so a changed value takes effect on return to this screen.
        boolean isDebug = context.getSharedPreferences("com.vellalor.balance", 0).getBoolean("showDebugWindow", false);

        if(isDebug)
        {
            debugTV.setVisibility(View.VISIBLE);
        }
        else
        {
            debugTV.setVisibility(View.INVISIBLE);
        }
		super.onResume();
	}


	/**
	 * Runs on its own thread and only posts empty messages; all sample work happens on mHandler's
	 * thread. Because run is synchronized, wait(50) waits on this runnable's own monitor, giving
	 * roughly 50 ms between messages after the first.
	 */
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


    /**
     * 加载倒计时
     */
    class MyCount  extends CountDownTimer
    {
        public MyCount(long millisInFuture,long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * Steps the panel through load4 and load5, then switches to the ready panel with a sound
         * on the third tick.
         */
        @Override
        public void onTick(long millisUntilFinished) {
	           progressNum++;
              if(progressNum == 1) {
				  mImageView.setBackground(getResources().getDrawable(R.drawable.load4));
              }
              else if(progressNum == 2) {
				  mImageView.setBackground(getResources().getDrawable(R.drawable.load5));
              }
              if(progressNum == 3){
				  mImageView.setBackground(getResources().getDrawable(R.drawable.panel_ready));
				  countTV.setVisibility(View.GONE);
				  showResult.setText(R.string.ready_weighting);

                  MediaPlayer mp = MediaPlayer.create(context,R.raw.loading_finish);
                  mp.start();
                  mp.setOnCompletionListener(MediaPlayer::release);
                  Log.v("MainActivity", "progressNum go "+ 3+" ");
              }
            Log.v("MainActivity", "progressNum = "+progressNum);
        }

        @Override
        public void onFinish() {
				mImageView.setBackground(getResources().getDrawable(R.drawable.panel_ready));
				countTV.setVisibility(View.GONE);

				if(!getPhoneModel().equals(AMINI)) {
					showResult.setText(R.string.ready_weighting);
				}
            if(progressNum!=0) {
                if(getPhoneModel().equals(AMAX)) {
                    MediaPlayer mp = MediaPlayer.create(context, R.raw.loading_finish);
                    mp.start();
                    mp.setOnCompletionListener(MediaPlayer::release);
                }
                progressNum=0;
            }


        }
    }

    /**
     * Reads the system property ro.build.PTP_Feature through SystemProperties.get(key, default) by
     * reflection. Returns true only when the property is "true" and Build.MANUFACTURER equals the
     * fixed string; any reflection failure counts as false.
     */
    public static boolean  isZTEPtpFeature() {
        String classPtah = "android.os.SystemProperties";
        String methodName = "get";
        String key = "ro.build.PTP_Feature";
        String defaultValue = "false";
        String isPTP = "false";
        try {
            isPTP = (String) callReflectMethod(classPtah, methodName, key, defaultValue);
            Log.i("isZTEPtpFeature" , "isPTP = " + isPTP);
        } catch (Exception e) {
            e.printStackTrace();
            isPTP = "false";
            Log.i("isZTEPtpFeature" , e.toString());
        }

        boolean isZTEPhone = "ZTE".equals(android.os.Build.MANUFACTURER);
        return "true".equals(isPTP) && isZTEPhone;
    }

    /**
     * Looks up the method from each argument's runtime class, so the (String, String) call here
     * matches get(String, String). invoke with a null target works only for static methods.
     */
    protected static Object  callReflectMethod(String classPath,String methodName,Object... parameter) throws Exception{
        Class<?> clazz = Class.forName(classPath);
        Method method;
        if(parameter!=null&&parameter.length>0){
            Class[] clazzs = new Class[parameter.length];
            for (int i = 0; i < parameter.length; i++) {
                clazzs[i] = parameter[i].getClass();
            }
            method = clazz.getMethod(methodName,clazzs);
            method.setAccessible(true);
        }else{
            method = clazz.getMethod(methodName);
            method.setAccessible(true);
        }
        Object result = method.invoke(null,parameter);
        return result;
    }

	/**
	 * Maps substrings of Build.MODEL, with either case of the first letter, to a tag. Any other
	 * model gets a string that matches no tag, so callers fall into their else branches.
	 */
	private String getPhoneModel(){
		Log.v(TAG, Build.MODEL);
        if((Build.MODEL.contains("B2015")|| Build.MODEL.contains("b2015"))){
            return AMINI;
        }else if(Build.MODEL.contains("C2016") || Build.MODEL.contains("c2016")){
            return AMAX;
        }else if(Build.MODEL.contains("B2017") || Build.MODEL.contains("b2017")){
            return A2MINI;
        }else {
            return "unknow phone name";
        }

    }

    /**
     * Stops the loop and shows a non-cancelable dialog whose only button ends the process.
     */
    private void showAlartWindow(){
		isRun=false;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("错误");
		builder.setMessage("请确认您的手机是否支持压力屏，如果支持压力屏您可能需要重启手机后才能使用称重应用");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int i) {

				System.exit(0);
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});
		builder.setCancelable(false);
		builder.create().show();
    }

    /**
     * Session timeout: posted for 15 s at start and for 1.5 s after a range dialog's OK, and
     * removed once a valid result is shown.
     */
    Runnable delay = new Runnable() {
        @Override
        public void run() {
            Log.v("MainActivity", "postDelayed ");
            pmsgetPressureEnd();
        }
    };

}
