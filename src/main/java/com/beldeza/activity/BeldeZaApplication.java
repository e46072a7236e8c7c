/*
 * Keeps process-wide state for the app. Activities read and write its static fields to share the
 * logged-in user, the chosen device and navigation flags, and they register themselves in a list
 * so they can be finished together. On creation it records itself as the singleton, reads the
 * phone's IMEI and starts the Baidu map manager, whose listener reports network and key results as
 * toasts. reLogin logs in again on a worker thread using the stored credentials and posts the
 * result to a handler that shows the outcome. ConfigurationManageActivity calls it on result code
 * 100.
 */
package com.beldeza.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.beldeza.ui.MessageBox;
import com.beldeza.utils.ErrorExplain;
import com.cylaria.api.Device;
import com.cylaria.api.WSAPI;
import com.cylaria.api.WSReturn;

import java.util.LinkedList;
import java.util.List;

public class BeldeZaApplication extends Application {
	/**
	 * Static, so every caller shares one list. onCreate creates it, and the setter replaces it for
	 * all callers.
	 */
	private static List<Activity> activity_list = null;// 用于存放所有启动的Activity的集合 
	private static BeldeZaApplication mInstance =null;
	
	public static boolean isCellClicked=false;//是否点击设备列表项
	public static boolean isFromDeviceManager=false;//是否从设备管理列表跳转
	public static boolean isUserChanged=false;//账户是否切换
	public static String deviceIMEI=null;//设备imei
	/**
	 * SIMID and passWord stay null until other code sets them. reLogin sends them as they stand,
	 * together with IMEI, appver and SecurityCode.
	 */
	public static String SIMID=null;
	public static String passWord=null;
	public static String IMEI=null;
	public static int deviceID=-1;
	public static Device DEVICE=null;
	public static String SecurityCode="SECURITY_CODE_PLACEHOLDER";
	public static String appver="1.0.1";
	public static int zoneIndex=1;
	//百度地图
	public static BMapManager mBMapManager=null;
	/**
	 * Set by MyGeneralListener from the permission callback: false after a non-zero result, true
	 * after 0. It stays true until the first callback arrives.
	 */
	public boolean m_bKeyRight = true;
	public List<Activity> getActivity_list() {
		return activity_list;
	}
	public void setActivity_list(List<Activity> activity_list) {
		BeldeZaApplication.activity_list = activity_list;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Must run before initEngineManager, because the listener and the error toast reach the
		// context through getInstance.
		mInstance=this;
		activity_list = new LinkedList<Activity>();
		// Read once at startup; reLogin passes this value as its IMEI argument.
		IMEI=((TelephonyManager)getSystemService(TELEPHONY_SERVICE)).getDeviceId();
		//init baidu map
		this.initEngineManager(this);
		
	}
	
	public void initEngineManager(Context context) {
		// The manager is created only once, but init runs again with a new listener on every call.
		if (mBMapManager == null) {
			mBMapManager = new BMapManager(context);
		}

		if (!mBMapManager.init(new MyGeneralListener())) {
			Toast.makeText(
					BeldeZaApplication.getInstance().getApplicationContext(),
					"BMapManager  初始化错误!", Toast.LENGTH_LONG).show();
		}
	}
	
	// 常用事件监听，用来处理通常的网络错误，授权验证错误等
	static class MyGeneralListener implements MKGeneralListener {

		@Override
		public void onGetNetworkState(int iError) {
			// 2: network connection error, 3: network data error
			if (iError == 2) {
				// Only codes 2 and 3 produce a toast; any other value is ignored.
				Toast.makeText(BeldeZaApplication.getInstance()
						.getApplicationContext(), "您的网络出错啦！",
						Toast.LENGTH_LONG).show();
			} else if (iError == 3) {
				Toast.makeText(BeldeZaApplication.getInstance()
						.getApplicationContext(), "输入正确的检索条件！",
						Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onGetPermissionState(int iError) {
			// 0 means the key was accepted. The outcome is kept in m_bKeyRight so other code can
			// check it.
			if (iError != 0) {
				// 授权Key错误：
				Toast.makeText(BeldeZaApplication.getInstance()
						.getApplicationContext(),
						"地图授权Key异常：error: " + iError, Toast.LENGTH_LONG).show();
				BeldeZaApplication.getInstance().m_bKeyRight = false;
			}else{
				BeldeZaApplication.getInstance().m_bKeyRight = true;
				Toast.makeText(BeldeZaApplication.getInstance().getApplicationContext(),"key认证成功", Toast.LENGTH_LONG).show();
			}
		}
	}
	public static BeldeZaApplication getInstance(){
		return mInstance;
	}
	/** 
	 *框架消毁
	 */
	@Override
	 public void onTerminate() {
	      // Releases the manager created in initEngineManager.
	      mBMapManager.destroy();
	      super.onTerminate();
	 }

	/**
	 * 添加Activity到容器中
	 */
	public void addActivity(Activity activity) {
		activity_list.add(activity);
	}

	/**
	 * 遍历所有Activity并finish
	 */
	public void finishAll() {
		for (Activity act : activity_list) {
			// MainActivity is left open, but clear below still removes it from the list, so later
			// finishAll or exit calls will not finish it unless it is added again.
			if(!(act instanceof MainActivity)){
				act.finish();
			}
		}
		activity_list.clear();
	}

	/**
	 * 退出程序，销毁Activity，结束进程
	 */
	public void exit() {
		for (Activity act : activity_list) {
			act.finish();
		}
		activity_list.clear();
		// Ends the process right after asking each activity to finish.
		System.exit(0);
	}
	
	//超时
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every message must carry a WSReturn in obj, because it is read before msg.what is
			// checked. The handler is built while the application is constructed, so it runs on
			// the main thread where toasts can be shown.
			WSReturn wr=(WSReturn)msg.obj;
			int result=wr.getRetCode();
			switch (msg.what) {
			case 0:
				switch (result) {
				// A return code of 0 counts as a successful login; the request that hit the
				// timeout is not repeated here.
				case 0:
					MessageBox.showToast(BeldeZaApplication.this, "登录成功，请重新发起操作", false);
					break;
				// A failed attempt is shown and not repeated; the next expired call tries again.
				default:
					MessageBox.showToast(BeldeZaApplication.this, ErrorExplain.getErrorExplain(result), false);
					break;
				}
				break;
			default:
				break;
			}
		}
	};
	
	/** 
	 *重新登录
	 */
	public void reLogin(){
		MessageBox.showToast(getApplicationContext(), "连接超时,重新登录中...", false);
		// The login call returns its result directly, so it runs off the main thread, and the
		// handler brings the result back.
		new Thread(new Runnable() {
			public void run() {
				WSReturn wr=WSAPI.getInstance().userLogin(passWord, appver, SIMID, IMEI, SecurityCode);
				System.out.println(wr);
				Message msg = new Message();
				// what 0 is the only value the handler acts on.
				msg.what = 0;
				msg.obj = wr;
				handler.sendMessage(msg);
			}
		}).start();
	}

}
