package com.fenvotia.protocol.device;

import static org.junit.Assert.*;

import com.fenvotia.parser.TestFiles;
import com.fenvotia.parser.ZBLMsg;
import com.fenvotia.protocol.instrument.ZblInstrument;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class ZBLDeviceConnectorTest {
    final List<ZBLMsg> msgs = new CopyOnWriteArrayList<>();
    final List<String> errs = new CopyOnWriteArrayList<>();

    ZBLDeviceConnector wifi(int port) {
        ZBLDeviceType t = new ZBLDeviceType();
        t.setType(ZBLDeviceType.DeviceEnum.WIFI);
        t.setProt(port);
        t.setDataJson("{\"baseInfoId\":\"B1\",\"SerialNo\":\"S1\",\"pileList\":[{\"pileId\":\"1\",\"pileNo\":\"1-1\"}]}");
        ZBLDeviceConnector c = new ZBLDeviceConnector(RuntimeEnvironment.getApplication(), t, new ZBLRecvDevMsgListener() {
            public void onFileJson(ZBLMsg msg) {
                msgs.add(msg);
            }

            public void onEorre(String err) {
                errs.add(err);
            }
        });
        c.startTask();
        return c;
    }

    @Test
    public void job8WifiInstrumentSendsFile() throws Exception {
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
