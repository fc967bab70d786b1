/*
 * Shows paired and newly discovered Bluetooth devices in a list and opens an RFCOMM connection to
 * the device the user taps. onCreate fills two parallel lists from the bonded devices: row labels
 * and BluetoothDevice objects, with one index per device. It then registers mReceiver and starts
 * discovery, so that each device found is appended to both lists. A tap creates the socket,
 * cancels discovery and connects on a background thread. Back on the UI thread it stores the
 * socket in BluetoothUtils, reports the status to VueActivity, starts the static mConnectedThread
 * and finishes; other screens then write to the device through the static sendByte.
 */
package com.dradatro.gauge;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dradatro.gauge.bluebooth.BluetoothUtils;
import com.dradatro.gauge.bluebooth.ConnectedThread;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * 蓝牙列表
 */
public class BluetoothListActivity extends Activity implements View.OnClickListener {

    private TextView btn_return;
    /**
     * Static so the click handlers and sendByte share the adapter; it is reassigned in every
     * onCreate.
     */
    public static BluetoothAdapter mBluetoothAdapter;
    private final static int REQUEST_ENABLE_BT = 1;
    /**
     * Shared with VueActivity through sendByte. It is null until the first successful connection
     * and is replaced on each new connection, after the old one has been cancelled.
     */
    public static ConnectedThread mConnectedThread;

    private DevicesListAdapter<String> devicesListAdapter;
    /**
     * Row labels; index i always describes the same device as deviceList at index i, because both
     * lists are appended together.
     */
    private List<String> devicesArray = new ArrayList<>();
    /**
     * getView and the click handler look up the device for a row here, by row position.
     */
    private List<BluetoothDevice> deviceList = new ArrayList<>();
    private TextView txtIsConnected;
    private byte[] bytes = new byte[2];


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setWindowStatusBarColor(this, R.color.Home_top);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetoothlist);
        txtIsConnected = findViewById(R.id.txtIsConnected);
        btn_return = findViewById(R.id.ret_button);
        btn_return.setOnClickListener(this);
        ListView listView = findViewById(R.id.listview_devices);
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // 已配对的设备列表
        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();

        // Label format is name, three tabs, address; the receiver later finds duplicates by
        // searching these labels for the address.
        if (pairedDevices.size() > 0) {
            // Loop through paired devices
            for (BluetoothDevice device : pairedDevices) {
                // Add the name and address to the list shown in the ListView
                devicesArray.add(device.getName() + "\t\t\t" + device.getAddress());
                deviceList.add(device);
            }
        }

        //检测到新设备
        IntentFilter mFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        // Registered here and unregistered in onDestroy, so found devices are handled only while
        // this screen exists.
        registerReceiver(mReceiver, mFilter); // Don't forget to unregister
        // Discovery runs asynchronously; each device found arrives in mReceiver as ACTION_FOUND.
        mBluetoothAdapter.startDiscovery();
        // The adapter keeps devicesArray itself, so appending to that list and calling
        // notifyDataSetChanged adds rows.
        devicesListAdapter = new DevicesListAdapter<String>(getApplicationContext(), devicesArray);
        listView.setAdapter(devicesListAdapter);


    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ret_button) {
            finish();
        }
    }

    /**
     * Writes to the connected device through mConnectedThread and does nothing when no connection
     * has been made yet or the array is empty.
     */
    public static void sendByte(byte[] bytes, int count) {
        if (mConnectedThread != null && bytes.length != 0) {
            mConnectedThread.write(bytes);
        }
    }


    // Create a BroadcastReceiver for ACTION_FOUND
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // When discovery finds a device
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // Get the BluetoothDevice object from the Intent
                BluetoothDevice device = intent
                        .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Duplicate check: a device already listed, paired or found earlier, has its
                // address inside a label. For example, a paired device with address X that
                // discovery reports again gives contains(X) true, and both lists stay unchanged.
                boolean deviceFound = false;

                for (String listDev : devicesArray) {
                    if (listDev.contains(device.getAddress())) {
                        deviceFound = true;
                        break;
                    }
                }
                if (!deviceFound) {
                    deviceList.add(device);
                    devicesArray.add(device.getName() + "\t\t\t" + device.getAddress());
                }
                // Runs even when nothing was added; the rows are then redrawn unchanged.
                devicesListAdapter.notifyDataSetChanged();
            }
        }
    };


    /**
     * 绑定设备列表适配器
     */
    public class DevicesListAdapter<T> extends BaseAdapter {
        Context context;
        List<T> list;
        private LayoutInflater inflater;

        /**
         * Keeps the given list by reference. Rows are labelled from it, but the device for a row
         * comes from the outer deviceList at the same position.
         */
        public DevicesListAdapter(Context context, List<T> list) {
            this.context = context;
            this.list = list;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public T getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Holder holder;
            // A row view is inflated only when none can be recycled; the Holder in its tag spares
            // repeated findViewById calls.
            if (convertView == null) {
                holder = new Holder();
                convertView = inflater.inflate(R.layout.item_listview_devices, null);
                holder.deviceName = convertView.findViewById(R.id.item_device_name);
                // The inflated colours are saved once per row view, so a recycled row that was
                // highlighted can be restored.
                holder.defaultColors = holder.deviceName.getTextColors();
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            BluetoothDevice boundDevice = deviceList.get(position);
            // 高亮当前已连接的设备，复用的行恢复原色
            if(BluetoothUtils.getBluetoothSocket() != null && boundDevice.getAddress().equals(BluetoothUtils.getBluetoothSocket().getRemoteDevice().getAddress())){
                holder.deviceName.setTextColor(getResources().getColor(R.color.purple_500));
            } else {
                holder.deviceName.setTextColor(holder.defaultColors);
            }
            holder.deviceName.setText(list.get(position).toString());
            holder.deviceName.setHeight(90);
            holder.deviceName.setTextSize(14);
            holder.deviceName.setGravity(20);
            holder.deviceName.setBottom(20);

            // A new listener is set on every bind and captures the current position, so a recycled
            // view always connects to the device it shows.
            holder.deviceName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    BluetoothDevice boundDevice = deviceList.get(position);
                    BluetoothSocket temp = null;
                    try {
                        // Creates an RFCOMM socket for a fixed service UUID; no connection is made
                        // yet.
                        temp = boundDevice.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));

                    } catch (Exception e) {

                        // If creation fails, the page gets "NO", a toast is shown and no thread is
                        // started.
                        VueActivity.connectionStatus("NO");
                        Log.d("log", "获取Socket失败");
                        Toast.makeText(getApplicationContext(), "获取Socket失败", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Discovery is cancelled before connecting, because an ongoing discovery slows
                    // down an RFCOMM connect.
                    mBluetoothAdapter.cancelDiscovery();
                    final BluetoothSocket socket = temp;
                    // 连接会阻塞，放到子线程，结果回到界面线程处理
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Any earlier connection's thread is cancelled before the new
                                // socket connects.
                                if (mConnectedThread != null)
                                    mConnectedThread.cancel();
                                // connect blocks until it succeeds or throws IOException, which is
                                // why it runs off the UI thread.
                                socket.connect();
                            } catch (IOException e) {
                                try {
                                    // The failed socket is closed; an error while closing is only
                                    // logged.
                                    socket.close();
                                } catch (IOException e2) {
                                    Log.d("log", "unable to close() socket during connection failure", e2);
                                }
                                Log.d("log", "连接失败");
                                // connectionStatus calls into the WebView, so it is posted back to
                                // the UI thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        VueActivity.connectionStatus("NO");
                                    }
                                });
                                return;
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.d("log", "连接成功");
                                    Toast.makeText(getApplicationContext(), "连接成功", Toast.LENGTH_SHORT).show();
                                    // The socket is stored first because the ConnectedThread below
                                    // takes its socket from BluetoothUtils, and getView uses it
                                    // for highlighting.
                                    BluetoothUtils.setBluetoothSocket(socket);
                                    VueActivity.connectionStatus("YES");
                                    @SuppressLint("HandlerLeak")
                                    Handler mHandler = new Handler() {
                                        @Override
                                        public void handleMessage(Message msg) {
                                            super.handleMessage(msg);
                                            if (msg.what == 1) {
                                                byte[] byteData = null;
                                                try {
                                                    byteData = (byte[]) msg.obj;
                                                    VueActivity.readData(new String(byteData,"utf-8").trim());
                                                } catch (UnsupportedEncodingException e) {
                                                    e.printStackTrace();
                                                }


                                            }
                                        }
                                    };
                                    mConnectedThread = new ConnectedThread(BluetoothUtils.getBluetoothSocket(), mHandler);
                                    mConnectedThread.start();
                                    // The list closes once connected; the thread stays reachable
                                    // through the static field.
                                    finish();
                                }
                            });
                        }
                    }).start();
                }
            });
            return convertView;
        }

        /**
         * Per-row cache stored in the row view's tag.
         */
        protected class Holder {
            TextView deviceName;
            ColorStateList defaultColors;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate.
        unregisterReceiver(mReceiver); // Don't forget to unregister
    }

    /**
     * Colours the status bar on API 21 and later and leaves older versions unchanged; any
     * exception is printed, not thrown.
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

}
