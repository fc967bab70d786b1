/*
 * Connects to a testing device over Wi-Fi or Bluetooth, driven by an inspection-form JSON, then
 * receives files from it and passes parsed messages to a ZBLRecvDevMsgListener. startTask runs
 * initBjdJson, which validates the JSON and then either opens a Wi-Fi connector or starts
 * Bluetooth discovery with a device-picker dialog. Picking a device bonds it, then opens a
 * BluetoothDeviceConnector. When a connector reports onReConnectSuc, a
 * FileReceiveStreamMasterManager is built on that connector's streams. Each received file is split
 * into an ordered series of ZBLMsg objects through ZBLMsgDataParser. Every failure reaches the
 * listener through onError, and onClose tears down the connectors, the receiving manager and the
 * broadcast receiver.
 */
package com.fenvotia.protocol.device;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.fenvotia.model.DataJson;
import com.fenvotia.parser.ZBLMsg;
import com.fenvotia.parser.bean.zit.ZitJson;
import com.fenvotia.parser.bean.zpw.ZpwJson;
import com.fenvotia.parser.ht.HtComponent;
import com.fenvotia.parser.rebar.parse.SteelEle;
import com.fenvotia.protocol.receive.FileReceiveManager;
import com.fenvotia.protocol.receive.FileReceiveStreamMasterManager;
import com.fenvotia.protocol.receive.OnFileReceiveListener;
import com.fenvotia.protocol.util.LogUtil;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * zbl设备连接器
 *  1、设备连接
 *  2、连接成功后file收发管理
 *
 */
public class ZBLDeviceConnector implements OnDeviceConnectStatusListener, OnFileReceiveListener {
    /**
     * Used to build the picker dialog and to register and unregister the Bluetooth broadcast
     * receiver.
     */
    private Context context;
    private AlertDialog dialog;
    /**
     * Message code for MyHandler; it is the only code the handler acts on.
     */
    private static final int CONNSUCCEEDED=0x215;
    /**
     * Parsed from the device type's data JSON in initBjdJson and handed to every parser call in
     * onFileReceived.
     */
    private JSONObject bjdJson;
    /**
     * Replaced on each onReConnectSuc; the previous manager is stopped first.
     */
    private FileReceiveManager fileReceiveManager;
    private DeviceMasterWifiConnector mDeviceWifiConnector = null;
    private BluetoothDeviceConnector bluetoothDeviceConnector=null;
    private MyHandler myHandler;
    private ZBLDeviceType deviceType;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Kept in step with bluetoothNames: entry i of both lists describes the same device, which
     * showDialog relies on.
     */
    private List<BluetoothDevice> bluetoothDevices;
    private List<String> bluetoothNames=new ArrayList<>();//蓝牙名字
    /**
     * Makes registration in getBluetooths and unregistration in onClose each happen once per
     * cycle.
     */
    private boolean receiverRegistered;
    /**
     * Read from the "SerialNo" key and passed as the first argument when a receive manager is
     * created.
     */
    private String serialNo ;//检测单编号

    /**
     * Only stores its arguments; nothing connects until startTask or setStrBJD.
     */
    public ZBLDeviceConnector(Context context, ZBLDeviceType deviceType,ZBLRecvDevMsgListener zblRecvDevMsgListener) {
        this.context = context;
        this.deviceType = deviceType;
        this.zblRecvDevMsgListener=zblRecvDevMsgListener;
        myHandler=new MyHandler(this);
    }
    public void startTask(){// 开始准备接收数据
        initBjdJson();
    }
    /**
     * Checks run in a fixed order and the first failure reports one error and stops, so a
     * connection is attempted only when the data JSON parses, pileList is non-empty and both ids
     * are present.
     */
    private void initBjdJson() {
        if(deviceType == null){
            onError("设备类型为空");
            return;
        }
        try {
            if(deviceType.getDataJson() != null){
                bjdJson = new JSONObject(deviceType.getDataJson());

                LogUtil.e("ZBL","bjdJson:"+bjdJson);
                // optString does not throw for an absent key, so a missing baseInfoId or SerialNo
                // is caught by the isEmpty test below rather than by the catch.
                String baseInfoId = bjdJson.optString("baseInfoId");
                serialNo = bjdJson.optString("SerialNo");

                JSONArray pileList = bjdJson.optJSONArray("pileList");

                if(pileList == null || pileList.length() <= 0){
                    onError("桩列表为空");
                    return;
                }

                if(TextUtils.isEmpty(baseInfoId)||TextUtils.isEmpty(serialNo)){
                    onError("报检单为空");
                    return;
                }

                // A type other than WIFI or Bluetooth passes validation but starts nothing.
                if(deviceType.getType() == ZBLDeviceType.DeviceEnum.WIFI){
                    startDeviceWifiConn();
                }else if(deviceType.getType() == ZBLDeviceType.DeviceEnum.Bluetooth){
                    // Both lists are recreated so devices from an earlier run do not stay in the
                    // picker.
                    bluetoothDevices=new ArrayList<>();
                    bluetoothNames=new ArrayList<>();
                    getBluetooths();
                }

            }else{
                onError("报检单号为空");
            }

        } catch (JSONException e) {
            // Reached when the data JSON string cannot be parsed by the JSONObject constructor.
            e.printStackTrace();
            onError("报检单json格式错误");
        }
    }
    @Override
    public void onLogin() {

    }

    @Override
    public void onHeartBeat() {

    }

    @Override
    public void onConnectException(String message) {
        // Connector exceptions reach the listener with their text unchanged.
        onError(message);
    }

    @Override
    public void onConnect(boolean isConnect) {
    }

    /**
     * File reception starts only from this callback, so it depends on a connector created earlier
     * by startDeviceWifiConn or startDeviceBluetoothConn for the current type.
     */
    @Override
    public void onReConnectSuc() {
        if(deviceType.getType() == ZBLDeviceType.DeviceEnum.WIFI){
            startWifiFileReceive();
        }else if(deviceType.getType() == ZBLDeviceType.DeviceEnum.Bluetooth){
            startBluetoothFileReceive();
        }
    }

    private ZBLRecvDevMsgListener zblRecvDevMsgListener;
    @Override
    public boolean onFileReceived(String resendFile, byte[] fileContent, DataJson dataJson) {
        if(zblRecvDevMsgListener !=null){
            try {
                switch (dataJson.getType()){
                    case ZIT:
                    case PTE:
                        ZitJson zitJson=(ZitJson)dataJson;

                        // Two extra slots wrap the blows. Example: 3 BlowData entries give
                        // size_data 5; index 0 is the header, 1 to 3 are blows 0 to 2, and 4 is
                        // the end message.
                        int size_data =zitJson.BlowData.size()+2;
                        for(int index = 0; index< size_data; index++){

                            ZBLMsg data =ZBLMsgDataParser.getInstance().getZitDataParser(size_data,index,zitJson,bjdJson,resendFile);
                            // Messages are delivered synchronously and in order; a JSONException
                            // at one index ends the loop, but the messages already delivered stay
                            // delivered.
                            zblRecvDevMsgListener.onFileJson(data);

                        }
                        break;
                    case ZPW:
                        // Four ZPW messages in turn: sonic wave, wave face, face data 0, and end.
                        // The size argument 0 is not read by getZPWDataParser.
                        for(int index = 0; index<4; index++){

                            ZBLMsg data =ZBLMsgDataParser.getInstance().getZPWDataParser(0,index,(ZpwJson)dataJson,bjdJson,resendFile);
                            zblRecvDevMsgListener.onFileJson(data);
                        }
                        break;
                    case HT:
                        // Four HT messages: parameters, data, area data, and area end.
                        for(int index = 0; index<4; index++){

                            ZBLMsg data=  ZBLMsgDataParser.getInstance().getHTDataParser(index,(HtComponent)dataJson,bjdJson);
                            zblRecvDevMsgListener.onFileJson(data);
                        }
                        break;
                    case REBAR:

                        // Three rebar messages: parameters, data, and end.
                        for(int index = 0; index<3; index++){

                            ZBLMsg data=  ZBLMsgDataParser.getInstance().getRebarDataParser(index,(SteelEle)dataJson,bjdJson);
                            zblRecvDevMsgListener.onFileJson(data);
                        }

                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                onError(e.getMessage());
            }
            // True is returned whenever a listener is set, even after a JSONException; that error
            // goes only through onError. A missing listener returns false before any parsing
            // happens.
            return true;
        }else{
            return false;
        }

    }

    @Override
    public void onFileReceiveError(String resendFile, String message) {
        onError(message);
    }

    @Override
    public void onFileReceiveStart(String fileName, Integer fileSize) {

    }

    @Override
    public void onFileReceiving(String fileName, Integer totalSize, Integer currentSize) {

    }

    /**
     * 开启连接
     */
    private void startDeviceWifiConn() {
        // A zero port returns here without an error callback or a connector; startWifiFileReceive
        // reports the same condition as an error.
        if(deviceType.getPort()==0){
            return;
        }
        mDeviceWifiConnector = new DeviceMasterWifiConnector(deviceType.getPort(), this);
        mDeviceWifiConnector.startConnect();
    }

    private void startDeviceBluetoothConn(BluetoothDevice bluetoothDevice) {
        bluetoothDeviceConnector=new BluetoothDeviceConnector(bluetoothDevice,this);
        bluetoothDeviceConnector.startConnect();
    }

    /**
     * 开始接收文件
     */
    private void startWifiFileReceive() {
        if(deviceType.getPort()==0){
            onError("端口号不能为0");
            return;
        }
        // Stopping the old manager first leaves at most one manager receiving at a time.
        if(fileReceiveManager != null){
            fileReceiveManager.stopReceive();
        }

        // This needs mDeviceWifiConnector from startDeviceWifiConn. The same object is passed both
        // as the creation listener and through registryFileReceiveListener.
        fileReceiveManager= FileReceiveStreamMasterManager.create(serialNo,60000,mDeviceWifiConnector.getmInputStream(),mDeviceWifiConnector.getmOutputStream(),this);
        fileReceiveManager.registryFileReceiveListener(this);
        fileReceiveManager.startReceive();
    }


    /**
     * 开始接收文件
     */
    private void startBluetoothFileReceive() {
        // The Bluetooth path checks the data JSON instead of the port.
        if(TextUtils.isEmpty(deviceType.getDataJson())){
            onError("参数为空");
            return;
        }
        if(fileReceiveManager != null){
            fileReceiveManager.stopReceive();
        }
        // Uses the streams of the connector created in startDeviceBluetoothConn for the chosen
        // device.
        fileReceiveManager= FileReceiveStreamMasterManager.create(serialNo,20004,bluetoothDeviceConnector.getmInputStream(),bluetoothDeviceConnector.getmOutputStream(),this);
        fileReceiveManager.registryFileReceiveListener(this);
        fileReceiveManager.startReceive();
    }
    /**
     * 关闭连接，停止接收文件
     */
    public void onClose(){
        // Each step is null-checked, so onClose can run before any connection exists or run twice.
        if(mDeviceWifiConnector != null){
            mDeviceWifiConnector.closeConnect();
        }
        if(bluetoothDeviceConnector != null){
            bluetoothDeviceConnector.closeConnect();
        }
        if(fileReceiveManager != null){
            fileReceiveManager.stopReceive();
        }
        // The receiver is only registered on the Bluetooth path, in getBluetooths, and is
        // unregistered once.
        if(receiverRegistered){
            context.unregisterReceiver(receiver);
            receiverRegistered=false;
        }
    }

    /**
     * Closing first releases the old connection, manager and receiver before initBjdJson starts
     * again with the new type.
     */
    public void setStrBJD(ZBLDeviceType deviceType) {
        this.deviceType = deviceType;
        onClose();
        initBjdJson();
    }
    /**
     * 获取IPv4地址
     */
    public String getWifiIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                if (intf.getName().contains("wlan") || intf.getName().startsWith("ap")) {
                    for (Enumeration<InetAddress> enumIpAddress = intf.getInetAddresses(); enumIpAddress.hasMoreElements();) {
                        InetAddress inetAddress = enumIpAddress.nextElement();
                        // A 4-byte address is IPv4; 16-byte IPv6 addresses are skipped.
                        if (!inetAddress.isLoopbackAddress() && (inetAddress.getAddress().length == 4)) {
                            return inetAddress.getHostAddress();
                        }
                    }
                }
            }
        } catch (SocketException ex) {

        }
        return null;
    }

    /**
     * Errors are dropped when no listener was given.
     */
    private void onError(String msg) {
        if(zblRecvDevMsgListener !=null){
            zblRecvDevMsgListener.onError(msg);
        }
    }
    /**
     * Called once with the paired devices and again at the end of discovery, with whatever names
     * the list holds at that moment.
     */
    private void showDialog() {
        AlertDialog.Builder builder=new AlertDialog.Builder(context);
        builder.setTitle("选择蓝牙设备...");
        // The index `which` maps into bluetoothDevices because names and devices are always
        // appended in pairs, in the same order. The names are copied into an array here; devices
        // found later appear when the dialog is shown again at the end of discovery.
        builder.setItems(this.bluetoothNames.toArray(new String[bluetoothNames.size()]), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setBluetooth(which);
            }
        });
        dialog=builder.create();
        dialog.show();
    }
    private void setBluetooth(int which) {
        // which is the row index the dialog passed on, and it reads the device list that the names
        // were taken from.
        final BluetoothDevice bluetoothDevice=bluetoothDevices.get(which);
        new Thread(new Runnable() {
            @Override
            public void run() {
                //该条语句的作用是点击后使用反射来配对设备
                try {
                    // The boolean returned by createBond is not checked, so the success message
                    // follows any invoke that does not throw.
                    BluetoothDevice.class.getMethod("createBond").invoke(bluetoothDevice);
                    Message message= Message.obtain();
                    message.what= CONNSUCCEEDED;
                    message.obj=bluetoothDevice;
                    // handleMessage is called directly instead of being posted, so connSucceeded
                    // and the connection start run on this worker thread.
                    myHandler.handleMessage(message);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                    // Reflection failures are reported from the worker thread, and no connection
                    // is attempted.
                    onError(e.toString());
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                    onError(e.toString());
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                    onError(e.toString());
                }
            }
        }).start();
    }
    /**
     * 获取蓝牙
     */
    private void getBluetooths(){
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        //获取蓝牙的名称和地址  (注册一个蓝牙广播)
        IntentFilter devIntentFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        // One receiver serves both filters; onReceive tells them apart by action. It is registered
        // once, so a second run gets each broadcast once.
        if(!receiverRegistered){
            context.registerReceiver(receiver, devIntentFilter);
            IntentFilter discoveryFinishedFilter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            context.registerReceiver(receiver, discoveryFinishedFilter);
            receiverRegistered=true;
        }
        // Discovery runs asynchronously and its results arrive through receiver; paired devices
        // are added and the dialog is shown without waiting for them.
        bluetoothAdapter.startDiscovery();
        addPairedDevice();
    }
    /**
     * 添加已配对设备  (获取已配对设备)
     * */
    private void addPairedDevice() {
        Set<BluetoothDevice> mBondedDeviceList = bluetoothAdapter.getBondedDevices();
        if (mBondedDeviceList.size() > 0)
        {
            for (BluetoothDevice device : mBondedDeviceList) {

                bluetoothDevices.add(device);
                bluetoothNames.add(device.getName());
            }
        }

        // At first the dialog lists only paired devices.
        showDialog();
    }
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // 获得已经搜索到的蓝牙设备
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                LogUtil.e("ZBL", "蓝牙搜索中...");
                // 获取蓝牙设备
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                bluetoothNames.add(device.getName());
                bluetoothDevices.add(device);
            } else if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_STARTED)) {
                LogUtil.e("ZBL", "蓝牙扫描中...");
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                LogUtil.e("ZBL", "蓝牙搜索完成...");
                // The dialog is rebuilt only if it is still open; once the user has picked a
                // device, the end of discovery shows nothing new.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    showDialog();
                }
            }
        }
    };

    private void connSucceeded(BluetoothDevice bluetoothDevice) {
        LogUtil.e("ZBL", "连接成功...");
        startDeviceBluetoothConn(bluetoothDevice);
    }

    /**
     * The weak reference keeps the handler from holding the connector alive on its own.
     */
    private class MyHandler extends Handler {
        private WeakReference<ZBLDeviceConnector> mConnector;

        public MyHandler(ZBLDeviceConnector connector) {
            mConnector=new WeakReference<>(connector);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ZBLDeviceConnector connector = mConnector.get();
            switch (msg.what) {
                case CONNSUCCEEDED:
                    // Hands the chosen device to connSucceeded, which opens the Bluetooth
                    // connection.
                    connector.connSucceeded((BluetoothDevice) msg.obj);
                    break;
                default:
                    break;
            }
        }
    }

}
