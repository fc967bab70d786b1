/*
 * Hosts a web page in a BridgeWebView and links it to measuring devices through JavaScript bridge
 * handlers. The handlers open BluetoothListActivity, send bytes through
 * BluetoothListActivity.sendByte, start a device connector whose reported messages are cached by
 * machine and content type, and hand those cached messages to the page on request. Bluetooth data
 * enters through the static readData, which joins multi-part messages before sendRetData pushes
 * them to the page. connectionStatus reports the link state. The WebView is static so these static
 * methods, called from BluetoothListActivity, can reach it once onCreate has run.
 */
package com.dradatro.gauge;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.fenvotia.parser.ZBLMsg;
import com.fenvotia.protocol.device.ZBLDeviceConnector;
import com.fenvotia.protocol.device.ZBLDeviceType;
import com.fenvotia.protocol.device.ZBLRecvDevMsgListener;
import com.fenvotia.protocol.util.LogUtil;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.github.lzyzsd.jsbridge.DefaultHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Method;

public class VueActivity extends Activity {
	/**
	 * 权限请求码
	 */
	private final int PERMISSION_REQUESTCODE_WIFI = 1025;
	private final int PERMISSION_REQUESTCODE_BLUETOOTH = 1026;
	private FrameLayout mFrameLayout;
	/**
	 * Static so readData, sendRetData and connectionStatus can use it; they require onCreate to
	 * have run first.
	 */
	private static BridgeWebView mWebView;
	/**
	 * Collects the chunks between the begin and end markers; emptied after each complete message.
	 */
	private static String retLzData = "";
	public static boolean isConnection;

	/**
	 * At most one connector is live: a new one closes the previous one, and onDestroy closes the
	 * last one.
	 */
	private static ZBLDeviceConnector zblDeviceConnector;
	/**
	 * Machine type of the last connector message; it decides which group of cached objects
	 * getZblData sends and clears.
	 */
	private ZBLMsg.MachineType retMachineType;

	/**
	 * Latest message of each rebar content type; each newer message replaces it, and it is nulled
	 * once the page answers getZblData.
	 */
	private JSONObject retBeginData;
	private JSONObject retData;
	private JSONObject retEndData;

	/**
	 * The same caching for the HT machine's content types.
	 */
	private JSONObject retHT;
	private JSONObject retHTData;
	private JSONObject retHTAreaData;
	private JSONObject retHTEndData;


	/**
	 * 当前设备链接路径
	 */
	private String URL ="https://iotlab.example/app/#/";

	@SuppressLint("HandlerLeak")
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	/**
	 * readData state: 0 outside a multi-part message, 1 from a begin marker until the end marker.
	 */
	private static int index = 0;

	private String paramData;
	private ProgressDialog progressDialog;

	/**
	 * The page is loaded and every bridge handler is registered before the permission checks,
	 * because those checks may return early.
	 */
	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setWindowStatusBarColor(this, R.color.Home_top);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vue);
		mFrameLayout = findViewById(R.id.mFrameLayout);
		mWebView = findViewById(R.id.mWebView);

		mWebView.setDefaultHandler(new DefaultHandler());
		mWebView.setWebChromeClient(new WebChromeClient());

		initWebView();
		mWebView.loadUrl(URL);


		// Adds type 0 and a fixed one-entry pileList to the page's JSON and passes the result as
		// Bluetooth configuration to a new connector. Any JSON or connector exception is only
		// logged.
		mWebView.registerHandler("zhlConncetionBluetooth", new BridgeHandler() {

			@Override
			public void handler(String data, CallBackFunction function) {
				Log.e("TAG", "js返回：" + data);
				try {
					JSONObject object = new JSONObject(data);
					object.put("type",0);
					JSONArray jsonArray = new JSONArray();
					JSONObject subObject = new JSONObject();
					subObject.put("pileId","63-1");
					subObject.put("pileNo","1-1");
					jsonArray.put(subObject);
					object.put("pileList",jsonArray);
					ZBLDeviceType zblDeviceType = new ZBLDeviceType();
					zblDeviceType.setType(ZBLDeviceType.DeviceEnum.Bluetooth);
					zblDeviceType.setDataJson(object.toString());
					if (zblDeviceConnector != null) {
						zblDeviceConnector.onClose();
					}
					zblDeviceConnector = new  ZBLDeviceConnector(VueActivity.this,zblDeviceType, new ZBLRecvDevMsgListener() {

						@Override
						public void onFileJson(ZBLMsg msg) {

							// Each message is stored under its machine and content type; other
							// content types only update retMachineType.
							retMachineType = msg.machineType;
							try {
								if (ZBLMsg.MachineType.MACHINE_REBAR.equals(msg.machineType)){
									if (ZBLMsg.ContentType.CONTENT_REBAR_STRAIN.equals(msg.contentType)) {
										retBeginData = new JSONObject(msg.jsonMsg);
									}
									if (ZBLMsg.ContentType.CONTENT_REBAR_DATA.equals(msg.contentType)) {
										retData = new JSONObject(msg.jsonMsg);
									}
									if (ZBLMsg.ContentType.CONTENT_REBAR_END.equals(msg.contentType)) {
										retEndData = new JSONObject(msg.jsonMsg);
									}
								}
								if (ZBLMsg.MachineType.MACHINE_HT.equals(msg.machineType)){
									if (ZBLMsg.ContentType.CONTENT_HT.equals(msg.contentType)) {
										retHT = new JSONObject(msg.jsonMsg);
									}
									if (ZBLMsg.ContentType.CONTENT_HT_DATA.equals(msg.contentType)) {
										retHTData = new JSONObject(msg.jsonMsg);
									}
									if (ZBLMsg.ContentType.CONTENT_HT_AREA_DATA.equals(msg.contentType)) {
										retHTAreaData = new JSONObject(msg.jsonMsg);
									}
									if (ZBLMsg.ContentType.CONTENT_HT_END.equals(msg.contentType)) {
										retHTEndData = new JSONObject(msg.jsonMsg);
									}
								}
							}catch (Exception e){
								LogUtil.e("ZBLMsg", e.getMessage());
							}
						}

						@Override
						public void onError(String err) {
							LogUtil.e("ZBLMsg", err);
						}
					});
					// Messages then arrive through onFileJson.
					zblDeviceConnector.startTask();
				} catch (Exception e) {
					LogUtil.e("ZBLMsg", e.getMessage());
				}

			}
		});

		mWebView.registerHandler("getZblData", new BridgeHandler() {

			@Override
			public void handler(String data, CallBackFunction function) {
				// Keyed by content-type name for the current machine type. JSONObject.put with a
				// null value removes the key, so types not yet received are left out; before any
				// message, retMachineType is null and "{}" is sent.
				JSONObject object = new JSONObject();
				try {
					if (ZBLMsg.MachineType.MACHINE_REBAR.equals(retMachineType)){
						object.put(String.valueOf(ZBLMsg.ContentType.CONTENT_REBAR_STRAIN),retBeginData);
						object.put(String.valueOf(ZBLMsg.ContentType.CONTENT_REBAR_DATA),retData);
						object.put(String.valueOf(ZBLMsg.ContentType.CONTENT_REBAR_END),retEndData);
					}
					if (ZBLMsg.MachineType.MACHINE_HT.equals(retMachineType)){
						object.put(String.valueOf(ZBLMsg.ContentType.CONTENT_HT),retHT);
						object.put(String.valueOf(ZBLMsg.ContentType.CONTENT_HT_DATA),retHTData);
						object.put(String.valueOf(ZBLMsg.ContentType.CONTENT_HT_AREA_DATA),retHTAreaData);
						object.put(String.valueOf(ZBLMsg.ContentType.CONTENT_HT_END),retHTEndData);
					}
				}catch (Exception e){
					LogUtil.e("getZblData", e.getMessage());
				}
				// The cache is cleared only in the page's reply callback, so a message keeps being
				// delivered until the page acknowledges it.
				mWebView.callHandler("functionInJs", object.toString(), new CallBackFunction() {
					@Override
					public void onCallBack(String data) {
						Log.i("TAG", "reponse data from js " + data);
						if (ZBLMsg.MachineType.MACHINE_REBAR.equals(retMachineType)) {
							retBeginData = null;
							retData = null;
							retEndData = null;
						}
						if (ZBLMsg.MachineType.MACHINE_HT.equals(retMachineType)) {
							retHT= null;
							retHTData = null;
							retHTAreaData = null;
							retHTEndData = null;
						}
					}
				});
			}
		});

		mWebView.registerHandler("conncetionBluetooth", new BridgeHandler() {

			@Override
			public void handler(String data, CallBackFunction function) {
				//连接蓝牙
				Intent intent = new Intent(VueActivity.this, BluetoothListActivity.class);
				// Only opens the device list; the connection is made there.
				startActivity(intent);
			}
		});

		mWebView.registerHandler("readBluetoothData", new BridgeHandler() {
			@Override
			public void handler(String data, CallBackFunction function) {
				// Fixed two-byte command; nothing is sent while no connection exists.
				byte cmd1 = (byte) 0x1B;
				byte cmd2 = 0x70;
				byte[] bytes = new byte[]{cmd1,cmd2};
				BluetoothListActivity.sendByte(bytes,1);
			}
		});
		mWebView.registerHandler("shParamSetting", new BridgeHandler() {
			@Override
			public void handler(String data, CallBackFunction function) {
				// The page's string is encoded with the platform default charset before sending.
				BluetoothListActivity.sendByte(data.getBytes(),1);
			}
		});

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			try {
				// Looked up by reflection because this StrictMode method is not part of the public
				// SDK.
				Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
				m.invoke(null);
				String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
				for (int i = 0; i < permissions.length; i++) {
					if (checkSelfPermission(permissions[i]) != PackageManager.PERMISSION_GRANTED) {
						// On a missing permission it requests them and leaves onCreate; all setup
						// above has already run.
						requestPermissions(permissions, 101);
						return;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * 配置webview
	 *
	 */
	private void initWebView() {
		WebSettings webSettings = mWebView.getSettings();
		//设置支持参数
		webSettings.setJavaScriptEnabled(true);
		webSettings.setPluginState(WebSettings.PluginState.ON);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setDefaultTextEncodingName("UTF-8");
		webSettings.setAllowContentAccess(true); // 是否可访问Content Provider的资源，默认值 true
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);// 支持通过JS打开新窗口
		webSettings.setDomStorageEnabled(true);
		webSettings.setAllowFileAccess(true); // 是否可访问本地文件，默认值 true

		//支持定位
		webSettings.setGeolocationEnabled(true);
		//缓存模式
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE); // 不使用缓存,只从网络获取数据.
		// This later call is the one in effect, so the cache mode ends as LOAD_DEFAULT.
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT); // 默认使用缓存

		bluetoothPermission();
	}
	private void bluetoothPermission() {
		// Asks for both permissions together when either is missing; the answer comes to
		// onRequestPermissionsResult under PERMISSION_REQUESTCODE_BLUETOOTH.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
				ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.WRITE_EXTERNAL_STORAGE},
					PERMISSION_REQUESTCODE_BLUETOOTH);
		}
	}

	/**
	 * Example: "CONTENT_LZ_BEGIN 12" sets index to 1 and is stored; " 34 CONTENT_LZ_END" is
	 * appended and ends the message, which is sent as "1234" after spaces and markers are removed,
	 * and the state resets. Data without a begin marker while index is 0 is sent at once, with its
	 * spaces removed.
	 */
	public static void readData(String data){
		if(data.contains("CONTENT_LZ_BEGIN") && index == 0) {
			index = 1;
		}else if(!data.contains("CONTENT_LZ_BEGIN") && index == 0){
			sendRetData(data.replace(" ",""));
			return;
		}
		// 拼接 CONTENT_LZ_BEGIN 与 CONTENT_LZ_END 之间的分段数据
		if(index == 1){
			retLzData = retLzData + data;
			if(data.contains("CONTENT_LZ_END")){
				sendRetData(retLzData.replace(" ","").replace("CONTENT_LZ_BEGIN","").replace("CONTENT_LZ_END",""));
				retLzData = "";
				index = 0;
			}
		}
	}
	/**
	 * 数据发送给vue
	 */
	public static void sendRetData(String data) {
		// Pushes data to the page's functionInJs handler and ignores the reply.
		mWebView.callHandler("functionInJs", data, new CallBackFunction() {

			@Override
			public void onCallBack(String data) {

			}
		});

	}
	public static void connectionStatus(String data) {
		// Passes "YES" or "NO" from BluetoothListActivity to the page's getBluetoothState handler.
		mWebView.callHandler("getBluetoothState", data, new CallBackFunction() {

			@Override
			public void onCallBack(String data) {
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		int orientation = newConfig.orientation;
		// Landscape sets FLAG_FULLSCREEN and portrait sets FLAG_FORCE_NOT_FULLSCREEN; each branch
		// clears the other flag, so they are never both set.
		switch (orientation) {
			case Configuration.ORIENTATION_PORTRAIT:
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
				// Instructions to be performed when the smartphone is in portrait mode

				break;
			case Configuration.ORIENTATION_LANDSCAPE:
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				// Instructions to be performed when the smartphone is in landscape mode

				break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		mWebView.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		mWebView.onResume();
	}

	@SuppressLint("MissingSuperCall")
	@Override
	public void onBackPressed() {
		// Back walks the page history first and leaves the activity only when the history is
		// empty.
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The static connector is closed as well, if one was started.
		mWebView.destroy();
		if (zblDeviceConnector != null) {
			zblDeviceConnector.onClose();
		}
	}

	/**
	 * 显示 Progress Dialog 对话框
	 */
	public void showProgress(String content) {

		// The dialog is created once and reused; a dialog already showing only gets its message
		// replaced.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this, 0);
			progressDialog.setCancelable(false);
		}
		if(progressDialog.isShowing()){
			progressDialog.setMessage(content);
		}else{
			progressDialog.setMessage(content);
			progressDialog.show();
		}

	}

	/**
	 * 撤销 Progress Dialog 对话框
	 */
	public void removeProgress() {
		// Does nothing if showProgress was never called or the dialog is hidden.
		if(progressDialog == null){
			return;
		}
		if(progressDialog.isShowing()){
			progressDialog.dismiss();
		}
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Both codes only show a toast, and only grantResults[0] decides which one.
		switch (requestCode) {
			case PERMISSION_REQUESTCODE_WIFI://wifi权限
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					Toast.makeText(this, "权限同意", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(this, "权限被拒绝", Toast.LENGTH_SHORT).show();
				}
				break;
			case PERMISSION_REQUESTCODE_BLUETOOTH://蓝牙权限
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					Toast.makeText(this, "权限同意", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(this, "权限被拒绝", Toast.LENGTH_SHORT).show();

				}
				break;
		}
	}

	/**
	 * Same status bar colouring as BluetoothListActivity.setWindowStatusBarColor.
	 */
	public static void setWindowStatusBarColor(Activity activity, int colorResId) {
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				//绘制系统栏背景
				Window window = activity.getWindow();
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				//设置状态栏背景色
				window.setStatusBarColor(activity.getResources().getColor(colorResId));

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Tests access by opening and releasing the camera. Any exception, including one from a null
	 * result when there is no back-facing camera, returns false.
	 */
	public boolean isCameraPermission(){
		//判断是否关闭权限
		try{
			Camera mcamera = Camera.open();
			mcamera.release();
			return true;
		}catch (Exception e){
			return false;
		}
	}

}
