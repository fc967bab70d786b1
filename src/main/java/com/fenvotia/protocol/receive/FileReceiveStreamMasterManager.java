/*
 * Owns a device stream pair and a background thread that first works out which receive protocol
 * the device speaks, then hands every later read to it. For three device types the standard
 * protocol is chosen at once. For the others the thread keeps sending the BT101 login command and
 * reads a 25-byte reply, which createFileReceiveProtocol tests against the BT101, BT201 and
 * standard login checks. The chosen protocol is stored in mFileReceiveProtocol and gets
 * onAvailable calls while data is waiting. stopReceive ends the loop through a shared flag and
 * closes both streams, and reConnect swaps the streams underneath.
 */
package com.fenvotia.protocol.receive;

import com.fenvotia.protocol.constant.DeviceType;
import com.fenvotia.protocol.device.OnDeviceConnectStatusListener;
import com.fenvotia.protocol.staticload.Data;
import com.fenvotia.protocol.util.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class FileReceiveStreamMasterManager extends FileReceiveManager implements OnDataReceiveListener {
    private InputStream mInputStream;
    private OutputStream mOutputStream;
    private Integer mDeviceType;
    private String mTestCode;

    /**
     * Read by the receive thread at the top of each pass; stopReceive sets it true to end the
     * loop.
     */
    private Boolean misFileReceiveThreadStop = false;

    private BaseFileReceiveProtocol mFileReceiveProtocol;

    private OnDeviceConnectStatusListener mOnDeviceConnectListener = null;

    private FileReceiveStreamMasterManager() {
    }

    /**
     * The only way to build an instance; startReceive must be called afterwards to begin reading.
     */
    public static FileReceiveStreamMasterManager create(String testCode, Integer deviceType,
                                                        InputStream is,
                                                        OutputStream os,
                                                        OnDeviceConnectStatusListener onDeviceConnectStatusListener) {
        FileReceiveStreamMasterManager fileReceiveStreamMasterManager = new FileReceiveStreamMasterManager();
        fileReceiveStreamMasterManager.mInputStream = is;
        fileReceiveStreamMasterManager.mOutputStream = os;
        fileReceiveStreamMasterManager.mDeviceType = deviceType;
        fileReceiveStreamMasterManager.mTestCode = testCode;
        fileReceiveStreamMasterManager.mOnDeviceConnectListener = onDeviceConnectStatusListener;

        return fileReceiveStreamMasterManager;
    }

    @Override
    public void startReceive() {
        misFileReceiveThreadStop = false;
        (new FileReceiveThread()).start();
    }

    /**
     * Streams are swapped only if an input stream was already set. The thread reads these fields
     * on each pass, so it uses the new streams from its next read.
     */
    public void reConnect(InputStream is, OutputStream os) {
        if (mInputStream != null) {
            mInputStream = is;
            mOutputStream = os;
            if (mFileReceiveProtocol != null) {
                mFileReceiveProtocol.reConn(is, os);
            }
        }
    }

    @Override
    public void stopReceive() {
        misFileReceiveThreadStop = true;

        // Closing the streams can also end the thread, since an IOException from available or read
        // breaks its loop.
        if (mInputStream != null) {
            try {
                mInputStream.close();
                mOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Drops trailing zero bytes only, so FA 01 00 00 becomes FA 01 and an all-zero buffer becomes
     * empty. A short read leaves zeros at the end of the 25-byte buffer, which this removes before
     * the login checks.
     */
    private byte[] removeLastZeroValBytes(byte[] firstbuffer) {
        List<Byte> byteList = new ArrayList<Byte>();
        for (byte b : firstbuffer) {
            byteList.add(b);
        }

        for (int i = byteList.size() - 1; i >= 0; i--) {
            if (byteList.get(i).byteValue() == 0x00) {
                byteList.remove(i);
            } else {
                break;
            }
        }

        byte[] bytes = new byte[byteList.size()];
        for (int i = 0; i < byteList.size(); i++) {
            bytes[i] = byteList.get(i).byteValue();
        }
        return bytes;
    }

    /**
     * Tries the BT101 login check first and, on success, uses Bt201 instead for device type 60005.
     * Otherwise it tries the standard protocol, whose last argument is true when the device comm
     * mode is 2. It returns null if neither login check accepts the bytes.
     */
    private BaseFileReceiveProtocol createFileReceiveProtocol(byte[] firstbuffer) {
        firstbuffer = this.removeLastZeroValBytes(firstbuffer);

        //蓝牙101, 蓝牙200, 标准模式
        BaseFileReceiveProtocol protocol = new Bt101FileReceiveProtocol(mInputStream, mOutputStream, this, mOnDeviceConnectListener);

        if (protocol.isLogin(firstbuffer)) {
            if (60005 == mDeviceType.intValue()) {
                //BT200使用Bt201协议
                protocol = new Bt201FileReceiveProtocol(mInputStream, mOutputStream, this, mOnDeviceConnectListener);
            }
        } else {
            int deviceCommMode = DeviceType.getDeviceCommMode(mDeviceType);
            protocol = new StandardFileReceiveProtocol(mInputStream, mOutputStream, this, this, mOnDeviceConnectListener, mTestCode, 2 == deviceCommMode);
            if (!protocol.isLogin(firstbuffer)) {
                //既不是101, 200, 也不是标准模式
                protocol = null;
            }
        }
        return protocol;
    }

    private boolean isWifiConnect() {
        // These three device type values skip the login handshake and go straight to the standard
        // protocol.
        return mDeviceType.intValue() == 50000 || mDeviceType.intValue() == 50001 || mDeviceType.intValue() == 60000;
    }

    @Override
    public void onDataReceived(Data data) {
    }

    private class FileReceiveThread extends Thread {
        @Override
        public void run() {
            // Polls once a second while no data is waiting; once a login reply picks a protocol,
            // it polls every 20 ms.
            long sleep = 1000L;
            byte[] firstbuffer;
            boolean protocolCreated = false;

            while (!misFileReceiveThreadStop) {
                //初始化
                if (!protocolCreated) {
                    if (isWifiConnect()) {
                        int deviceCommMode = DeviceType.getDeviceCommMode(mDeviceType);
                        mFileReceiveProtocol = new StandardFileReceiveProtocol(mInputStream, mOutputStream,
                                FileReceiveStreamMasterManager.this, FileReceiveStreamMasterManager.this,
                                mOnDeviceConnectListener, mTestCode, 2 == deviceCommMode);
                        protocolCreated = true;
                    } else {
                        // Sent again on every pass, about once a second, until a reply selects a
                        // protocol.
                        Bt101FileReceiveProtocol.sendConnectCmdForLogin(mInputStream, mOutputStream, mOnDeviceConnectListener);
                    }
                }

                try {
                    if (mInputStream.available() > 0) {
                        if (protocolCreated) {
                            mFileReceiveProtocol.onAvailable();
                        } else {
                            // A fresh 25-byte buffer for each try; any bytes that read does not
                            // fill stay zero.
                            firstbuffer = new byte[25];
                            if (mInputStream.read(firstbuffer) != -1) {
                                LogUtil.i("FileReceiveStreamMasterManager:", "firstbuffer is :" + bytesToHexString(firstbuffer));
                                BaseFileReceiveProtocol protocol = createFileReceiveProtocol(firstbuffer);
                                if (protocol != null) {
                                    protocolCreated = true;
                                    mFileReceiveProtocol = protocol;
                                    sleep = 20L;
                                }
                            }
                        }
                    } else {
                        try {
                            Thread.sleep(sleep);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (IOException e) {
                    // Any IOException stops this thread for good; only another startReceive call
                    // starts a new one.
                    e.printStackTrace();
                    break;
                }
            }
        }
    }

    /**
     * Gives two lowercase hex digits per byte, padding with a leading zero, so 0A FF becomes
     * "0aff"; null or empty input returns null.
     */
    protected String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }
}
