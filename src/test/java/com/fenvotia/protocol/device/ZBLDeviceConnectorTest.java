package com.fenvotia.protocol.device;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.fenvotia.parser.TestFiles;
import com.fenvotia.parser.ZBLMsg;
import com.fenvotia.protocol.instrument.ZblInstrument;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class ZBLDeviceConnectorTest {
    final List<ZBLMsg> msgs = new CopyOnWriteArrayList<>();
    final List<String> errs = new CopyOnWriteArrayList<>();

    ZBLDeviceConnector wifi(int port) {
        ZBLDeviceConnector c = connector(ZBLDeviceType.DeviceEnum.WIFI, port);
        c.startTask();
        return c;
    }

    ZBLDeviceConnector connector(ZBLDeviceType.DeviceEnum type, int port) {
        ZBLDeviceType t = new ZBLDeviceType();
        t.setType(type);
        t.setPort(port);
        t.setDataJson("{\"baseInfoId\":\"B1\",\"SerialNo\":\"S1\",\"pileList\":[{\"pileId\":\"1\",\"pileNo\":\"1-1\"}]}");
        return new ZBLDeviceConnector(RuntimeEnvironment.getApplication(), t, new ZBLRecvDevMsgListener() {
            public void onFileJson(ZBLMsg msg) {
                msgs.add(msg);
            }

            public void onError(String err) {
                errs.add(err);
            }
        });
    }

    @Test
    public void wifiInstrumentSendsFile() throws Exception {
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        ZBLDeviceConnector c = wifi(port);
        Socket s = null;
        for (long end = System.currentTimeMillis() + 5000; s == null; Thread.sleep(20)) {
            try {
                s = new Socket("127.0.0.1", port);
            } catch (ConnectException e) {
                assertTrue(System.currentTimeMillis() < end);
            }
        }
        s.setSoTimeout(5000);
        new ZblInstrument(s.getInputStream(), s.getOutputStream()).sendStandard("1.zit", TestFiles.zitJson().getBytes(), 64);
        assertEquals(ZBLMsg.ContentType.CONTENT_LOWSTRAIN, msgs.get(0).contentType);
        assertEquals(ZBLMsg.ContentType.CONTENT_LOWSTRAIN_END, msgs.get(msgs.size() - 1).contentType);
        assertTrue(errs.isEmpty());
        c.onClose();
        assertEquals(-1, s.getInputStream().read());
    }

    /** Bluetooth: closing before anything is registered, or twice, is harmless; a second run lists the bonded
     *  device once; discovery runs, and the dialog shows the found device when it ends. */
    @Test
    public void bluetoothDialogListsBondedThenFoundDevices() {
        Context app = RuntimeEnvironment.getApplication();
        BluetoothDevice bonded = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        BluetoothDevice found = ShadowBluetoothDevice.newInstance("66:77:88:99:AA:BB");
        shadowOf(bonded).setName("B");
        shadowOf(found).setName("F");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(bonded));
        ZBLDeviceConnector c = connector(ZBLDeviceType.DeviceEnum.Bluetooth, 0);
        c.onClose();
        c.startTask();
        c.startTask();
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new CharSequence[]{"B", "F"}, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems());
        c.onClose();
        c.onClose();
        assertTrue(errs.isEmpty());
    }

    @Test
    public void wifiPortTakenEndsInOnEorre() throws Exception {
        try (ServerSocket taken = new ServerSocket(0)) {
            wifi(taken.getLocalPort());
            for (long end = System.currentTimeMillis() + 5000; errs.isEmpty(); Thread.sleep(20)) {
                assertTrue(System.currentTimeMillis() < end);
            }
        }
        assertTrue(msgs.isEmpty());
    }
}
