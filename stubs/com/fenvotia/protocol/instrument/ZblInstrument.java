/*
 * Stand-in for the ZBL instruments, which are devices that can't be had here. It plays one
 * instrument over an InputStream/OutputStream pair (a loopback TCP socket to the app's WiFi port,
 * or the pipes of Robolectric's shadow Bluetooth socket): it answers the app's connect command and
 * sends a file as one BT101 frame, as BT201 frames, or over the standard protocol, reading and
 * returning the app's replies. No canned answers: all that it sends is computed from the file that
 * it is given, with the project's own frame code.
 */
package com.fenvotia.protocol.instrument;

import com.fenvotia.protocol.packet.Frame;
import com.fenvotia.protocol.packet.RxResult;
import com.fenvotia.protocol.packet.SendContent;
import com.fenvotia.protocol.packet.ZblProtocol;
import com.fenvotia.protocol.receive.Bt201FileReceiveProtocol;
import com.fenvotia.protocol.receive.BtFileReceiveProtocol;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ZblInstrument {
    private static final long QUIET_MS = 1500;

    private final InputStream fromApp;
    private final OutputStream toApp;

    public ZblInstrument(InputStream fromApp, OutputStream toApp) {
        this.fromApp = fromApp;
        this.toApp = toApp;
    }

    /**
     * Waits for the app's connect command (BT101/BT201 path) and answers it. The app sends the
     * command once a second until it has read an answer, and reads its first answer in one go, so
     * this returns only when no further command has come for QUIET_MS: a frame sent sooner could
     * be read together with the answer.
     */
    public void answerConnect() throws IOException {
        while (!BtFileReceiveProtocol.CONNECT_CMD.equals(readWord())) {
        }
        write(BtFileReceiveProtocol.CONNECT_ANSWER.getBytes(StandardCharsets.US_ASCII));
        long quietUntil = System.currentTimeMillis() + QUIET_MS;
        while (System.currentTimeMillis() < quietUntil) {
            if (fromApp.available() >= 6) {
                readWord();
                quietUntil = System.currentTimeMillis() + QUIET_MS;
            } else {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    throw new InterruptedIOException();
                }
            }
        }
    }

    /**
     * Sends a whole BT101 frame (13-byte head with its length bytes, body, FE FE) as it is and
     * returns the app's reply (CDATOK / CDATER).
     */
    public String sendBt101(byte[] file) throws IOException {
        write(file);
        return readWord();
    }

    /**
     * Sends the file cut into BT201 frames of frameSize data bytes (at most 4096): start and
     * command byte of the file's head, frame length, frame count, frame number (from 1), file name
     * (12 bytes), file length (4 bytes), data, checksum, FE FE; numbers big-endian. Returns the
     * replies.
     */
    public List<String> sendBt201(String fileName, byte[] file, int frameSize) throws IOException {
        byte[] name = fileName.getBytes(Charset.forName("GBK"));
        int total = (file.length + frameSize - 1) / frameSize;
        List<String> replies = new ArrayList<>();
        for (int i = 0; i < total; i++) {
            int len = Math.min(frameSize, file.length - i * frameSize);
            byte[] frame = new byte[24 + len + 3];
            frame[0] = file[0];
            frame[1] = file[1];
            putBigEndian(frame, 2, frame.length, 2);
            putBigEndian(frame, 4, total, 2);
            putBigEndian(frame, 6, i + 1, 2);
            System.arraycopy(name, 0, frame, 8, Math.min(12, name.length));
            putBigEndian(frame, 20, file.length, 4);
            System.arraycopy(file, i * frameSize, frame, 24, len);
            frame[frame.length - 3] = Bt201FileReceiveProtocol.calFrameCheckSum(frame);
            frame[frame.length - 2] = (byte) 0xFE;
            frame[frame.length - 1] = (byte) 0xFE;
            write(frame);
            replies.add(readWord());
        }
        return replies;
    }

    /**
     * Standard protocol: login, start session, the data blocks (without waiting, since only some
     * instruments get a reply to each), stop session. Returns every reply frame read.
     */
    public List<byte[]> sendStandard(String fileName, byte[] file, int blockSize) throws IOException {
        String md5 = md5(file);
        int count = (file.length + blockSize - 1) / blockSize;
        List<byte[]> replies = request(0x01, new byte[]{0x01});
        replies.addAll(request(0xFE, startSession(md5, fileName, file.length, blockSize, count)));
        for (int i = 0; i < count; i++) {
            send(0xFE, block(md5, i, Arrays.copyOfRange(file, i * blockSize, Math.min(file.length, (i + 1) * blockSize))));
        }
        replies.addAll(request(0xFE, withMd5(0x25, md5)));
        return replies;
    }

    /**
     * Sends one frame of the instrument (control bit 0x02 clear).
     */
    public void send(int functionCode, byte[] appData) throws IOException {
        ZblProtocol.SendFrame(toApp, new SendContent((byte) 0, (byte) functionCode, appData));
    }

    /**
     * Sends one frame and reads the app's frames up to the first one with the same function code
     * and data block code; returns all that it read, that one last.
     */
    public List<byte[]> request(int functionCode, byte[] appData) throws IOException {
        send(functionCode, appData);
        List<byte[]> replies = new ArrayList<>();
        while (true) {
            RxResult rxResult = ZblProtocol.rxDataAnalysis(fromApp, new byte[1]);
            replies.add(rxResult.getBuffer());
            Frame frame = ZblProtocol.convertBytesToFrame(rxResult.getBuffer());
            if (frame != null && frame.appLayer.functionCode == (byte) functionCode
                    && frame.appLayer.buffer[0] == appData[0]) {
                return replies;
            }
        }
    }

    /**
     * Application data of a start session frame (0x22): md5, SID, file type, transport mode,
     * block size (low byte), block count, test type and method, file type, plan and pile numbers,
     * file length, file name (GBK), GPS time and position, instrument id, additional info.
     */
    public static byte[] startSession(String md5, String fileName, int fileLen, int blockSize, int count) {
        ByteArrayOutputStream data = withMd5Stream(0x22, md5);
        data.write(0);
        data.write(0);
        data.write(0);
        data.write(blockSize);
        putLittleEndian(data, count, 2);
        data.write(0);
        data.write(0);
        data.write(0);
        data.write(0);
        data.write(0);
        putLittleEndian(data, fileLen, 4);
        byte[] name = fileName.getBytes(Charset.forName("GBK"));
        data.write(name.length);
        data.write(name, 0, name.length);
        data.write(new byte[7 + 8 + 8], 0, 7 + 8 + 8);
        data.write(0);
        putLittleEndian(data, 0, 2);
        return data.toByteArray();
    }

    /**
     * Application data of a data block frame (0x23): md5, SID length 0, block number, length, data.
     */
    public static byte[] block(String md5, int index, byte[] blockData) {
        ByteArrayOutputStream data = withMd5Stream(0x23, md5);
        data.write(0);
        putLittleEndian(data, index, 2);
        putLittleEndian(data, blockData.length, 2);
        data.write(blockData, 0, blockData.length);
        return data.toByteArray();
    }

    /**
     * Application data of a frame that holds only its block code and md5 (0x24, 0x25).
     */
    public static byte[] withMd5(int blockCode, String md5) {
        return withMd5Stream(blockCode, md5).toByteArray();
    }

    /**
     * The file's md5 as 32 lower-case hex digits.
     */
    public static String md5(byte[] file) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(file);
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static ByteArrayOutputStream withMd5Stream(int blockCode, String md5) {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        data.write(blockCode);
        byte[] md5Bytes = md5.getBytes(StandardCharsets.US_ASCII);
        data.write(md5Bytes, 0, md5Bytes.length);
        return data;
    }

    private String readWord() throws IOException {
        byte[] word = new byte[6];
        int count = 0;
        while (count < word.length) {
            int len = fromApp.read(word, count, word.length - count);
            if (len < 0) {
                throw new IOException("the app closed the connection");
            }
            count += len;
        }
        return new String(word, StandardCharsets.US_ASCII);
    }

    private void write(byte[] bytes) throws IOException {
        toApp.write(bytes);
        toApp.flush();
    }

    private static void putBigEndian(byte[] buf, int offset, int value, int len) {
        for (int i = 0; i < len; i++) {
            buf[offset + i] = (byte) (value >> (8 * (len - 1 - i)));
        }
    }

    private static void putLittleEndian(ByteArrayOutputStream data, int value, int len) {
        for (int i = 0; i < len; i++) {
            data.write(value >> (8 * i));
        }
    }
}
