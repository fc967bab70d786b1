/*
 * Reads framed packets from the device input stream, decodes each one and writes a reply packet to
 * the output stream. onAvailable reads one packet and turns it into a Frame.
 * zblProtocolGetNewFrameHandler then dispatches it, first on the function code and then on the
 * first application-layer byte, the data block code. File transfer keeps state across frames: the
 * start-session handler creates mRxFileInfo and a slot list mReceivedBuf sized to the block count,
 * data-block handlers fill those slots and keep mRxCount, and the stop-session handler joins the
 * slots, hands the bytes to the file listener and clears mRxFileInfo. Each static load handler
 * parses one frame into a model object, passes it to the data listener and replies with the
 * frame's 32-byte identifier.
 */
package com.fenvotia.protocol.receive;

import com.fenvotia.model.DataJson;
import com.fenvotia.protocol.device.OnDeviceConnectStatusListener;
import com.fenvotia.protocol.packet.Frame;
import com.fenvotia.protocol.packet.RxFileInfo;
import com.fenvotia.protocol.packet.RxResult;
import com.fenvotia.protocol.packet.SendContent;
import com.fenvotia.protocol.packet.ZblProtocol;
import com.fenvotia.protocol.staticload.StaticLoad;
import com.fenvotia.protocol.staticload.StaticLoadCustomParam;
import com.fenvotia.protocol.staticload.StaticLoadEnd;
import com.fenvotia.protocol.staticload.StaticLoadLog;
import com.fenvotia.protocol.staticload.StaticLoadTest;
import com.fenvotia.protocol.staticload.ZblStr;
import com.fenvotia.protocol.util.ByteUtil;
import com.fenvotia.protocol.util.LogUtil;
import com.fenvotia.util.FileUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * 常规协议接收文件/数据的数据包
 */
public class StandardFileReceiveProtocol extends BaseFileReceiveProtocol {
	
	public final static String TAG = StandardFileReceiveProtocol.class.getSimpleName();
	
	/**
	 * Created by the start-session handler; null means no session is open, and the stop-session
	 * handler resets it to null whatever the outcome.
	 */
	private RxFileInfo mRxFileInfo;//接收的文件参数
	/**
	 * Byte total of all filled slots in mReceivedBuf; the stop-session handler compares it with
	 * fileLen to decide whether the file is complete.
	 */
	private int mRxCount = 0;//接收文件数据的量
	/**
	 * One slot per block index, sized to dataBlockNum when a session starts; a null slot marks a
	 * block not yet received.
	 */
	private List<byte[]> mReceivedBuf = null;
	/**
	 * Index of the last accepted data block; it is set to -1 at session start and sent back in the
	 * transfer-result reply.
	 */
	private short mLastRxDataFileIndex;//上一个收到的数据包的分包序号
	/**
	 * Error flag carried in the data-block and stop-session replies; every path through those
	 * handlers sets or clears it before the reply is built.
	 */
	private boolean mRxFileDataError;//该接收信息是否有错

	private OnDataReceiveListener mOnDataReceiveListener;
	/**
	 * When false, data-block frames are still stored but get no reply.
	 */
	private boolean mNeedResDataReceived = true;//是否需要回复接收结果数据包
	/**
	 * Sent back on a test-code request; an empty value is replaced by a default the first time it
	 * is asked for.
	 */
	private String mTestCode;//测试方案代码
	/**
	 * 
	 * @param is 合并的输入流，文件传输会读取此流
	 * @param os 合并的输出流，文件传输会写入此流
	 * @param fileReceiveListener 文件接收监听
	 * @param dataReceiveListener 数据接收监听
	 * @param onDeviceConnectListener 设备连接状态监听
	 * @param testCode 测试方案代码
	 * @param needDataReceived 是否需要回复接收结果数据包
	 */
	public StandardFileReceiveProtocol(final InputStream is, final OutputStream os, final OnFileReceiveListener fileReceiveListener,
			final OnDataReceiveListener dataReceiveListener,
			final OnDeviceConnectStatusListener onDeviceConnectListener,
			String testCode, boolean needDataReceived) {
		super(is, os, fileReceiveListener, onDeviceConnectListener);
		this.mTestCode = testCode;
		this.mNeedResDataReceived = needDataReceived;
		this.mOnDataReceiveListener = dataReceiveListener;
	}

	/**
	 *
	 * 接收蓝牙的数据
	 *
	 * @throws IOException
	 */
	@Override
	public void onAvailable() throws IOException {//接收蓝牙的数据
		byte[] onceBuf = new byte[1];
		// Reads one packet from the inherited input stream; the result carries an ack flag and the
		// raw packet bytes.
		RxResult rxResult = ZblProtocol.rxDataAnalysis(mSocketInputStream, onceBuf);

		byte[] rxBuf = rxResult.getBuffer();
		// Logging happens before the ack check, so packets that fail validation are logged too.
		LogUtil.i("ZBLPROTOCOL", "收到報文："+ ByteUtil.bytesToHexString(rxBuf));

		// Packets not acknowledged by the reader, or without bytes, are dropped with no reply.
		if (rxResult.getAck() && rxBuf!= null) {//接收到正确的数据包
			Frame frame = ZblProtocol.convertBytesToFrame(rxResult.getBuffer());
			// Conversion can return null; such frames are ignored.
			if(frame !=null){
				zblProtocolGetNewFrameHandler(frame, rxBuf);
			}
		}
	}
	/**
	 * 按功能码和数据块代码分发接收到的帧
	 * @param frame
	 * @param buf
	 * @throws UnsupportedEncodingException 
	 */
	private void zblProtocolGetNewFrameHandler(Frame frame, byte[] buf) throws UnsupportedEncodingException {
		byte rxFunctionCode;
		// Byte 0 of the payload is the data block code, and the handlers below read the 32-byte
		// identifier from bytes 1 to 32.
		byte rxDataBlockCode = frame.appLayer.buffer[0];

		rxFunctionCode = frame.appLayer.functionCode;
		switch(rxFunctionCode){
			// Function code 0x01 is handled entirely in this nested switch. Code 0xFE falls
			// through to the block-code switch below, and any other function code is ignored with
			// no reply.
			case 0x01:{//心跳和登录类报文
				switch(rxDataBlockCode){
					case 0x00:
						LogUtil.v("bluetooth", "接收到心跳帧");
						onDeviceHeartBeatRequest(frame);
						break;
					case 0x01:
						LogUtil.v("bluetooth", "接收到登录帧");
						onDeviceLoginRequest(frame);
						break;
					default:{
						LogUtil.v("bluetooth", "接收到无效的心跳和登录类帧, Fn = " + Byte.toString(rxDataBlockCode));
						break;
					}
				}
				// Returning here keeps block codes 0x00 and 0x01 of this family from reaching the
				// second switch, where the same codes select the SID and test-code handlers.
				return;
			}case (byte)0xFE:{//数据交互类报文
				break;
			}
			default:
				return;
		}
		// Example: function code 0xFE with first payload byte 0x23 reaches onFileTransRequest.
		switch (rxDataBlockCode) {

			// The casts are needed because 0xB0 as an int is 176, which is outside the byte range
			// and would not compile as a case of a byte switch.
			case (byte)0xB0:{
				LogUtil.v("bluetooth", "接收到静载基础信息帧");
				onStaticLoadJsonRequest(frame);
				break;
			}
			case (byte)0xB1:{
				LogUtil.v("bluetooth", "接收到静载测试数据帧");
				onStaticLoadTestJsonRequest(frame);
				break;
			}
			case (byte)0xB2:{
				LogUtil.v("bluetooth", "接收到静载日志信息帧");
				onStaticLoadLogJsonRequest(frame);
				break;
			}
			case (byte)0xB3:{
				LogUtil.v("bluetooth", "接收到静载结束帧");
				onStaticLoadEndJsonRequest(frame);
				break;
			}
			case 0x22:{
				LogUtil.v("bluetooth", "接收到启动会话帧");
				onStartSessionRequest(frame);
				break;
			}
			case 0x23:{
				LogUtil.v("bluetooth", "接收到传输文件数据帧");
				onFileTransRequest(frame);
				break;
			}
			// Unlike the other cases, this block code is not logged.
			case 0x24:{//发送接收到蓝牙上传文件出错消息
				onReceiveFileTransResult(frame);
				break;
			}
			case 0x25:{
				LogUtil.v("bluetooth", "接收到结束会话帧");
				onStopSessionRequest(frame);
				break;
			}
			case  0x00:{//响应获取新版SID请求
				onReceiveGetSidRequest(frame);
				break;
			}
			case 0x01:{//响应获取方案编号请求
				onReceiveGetTestCodeRequest(frame);
				break;
			}
			default: {
				LogUtil.v("bluetooth", "接收到无效的常规仪器数据交互帧, Fn = " + Byte.toString(rxDataBlockCode));
				break;
			}

		}
	}

	/**
	 * 响应获取新版SID请求
	 * @param frame
	 */
	private void onReceiveGetSidRequest(Frame frame) {
		// The reply is built only from the request frame.
		SendContent sendData = StandardFileReceiveProtocolDownPacket.getLoginSidDownPacket(frame);
		sendDownPacket(sendData);
	}

	/**
	 * 响应获取方案编号请求
	 * @param frame
	 */
	private void onReceiveGetTestCodeRequest(Frame frame) {
		// The default is stored back into mTestCode, so later requests reuse it.
		if(mTestCode.equalsIgnoreCase("")) {
			mTestCode = "ZBLAPPPLAN";
		}
		SendContent sendData = StandardFileReceiveProtocolDownPacket.getTestCodeDownPacket(frame, mTestCode);
		sendDownPacket(sendData);
	}

	/**
	 * 处理上传数据未传完成请求
	 * @param frame
	 */
	private void onReceiveFileTransResult(Frame frame) {
		// Lists the indexes whose slots are still null; with 5 blocks and blocks 1 and 3 missing,
		// the array sent is {1, 3}.
		List<Integer> noReceivedList = new ArrayList<>();
		for(int i=0;i<mReceivedBuf.size();i++){
			if(mReceivedBuf.get(i) == null){
				noReceivedList.add(i);
			}
		}
		int[] noReceivedArrays = new int[noReceivedList.size()];
		for(int i=0;i<noReceivedList.size();i++){
			noReceivedArrays[i] = noReceivedList.get(i);
		}
		LogUtil.i(TAG, "未接收到的包："+ noReceivedList);
		// The reply combines the last accepted index, the block size and block count from the
		// session header, and the missing indexes.
		SendContent sendData = StandardFileReceiveProtocolDownPacket.getFileTransResultDownPacket(frame, mLastRxDataFileIndex,
				mRxFileInfo.dataBlockSize, mRxFileInfo.dataBlockNum, noReceivedArrays);
		sendDownPacket(sendData);
	}

	private void onGetPlanCode()
	{
	}

	/**
	 * Null packets are skipped, and write failures are printed and swallowed, so a handler's state
	 * changes stand even when its reply is not sent.
	 */
	private void sendDownPacket(SendContent sendData) {
		if(sendData != null){
			try {
				ZblProtocol.SendFrame(mSocketOutputStream, sendData);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The listener is notified before the reply goes out; isLogin also calls this method.
	 */
	private void onDeviceLoginRequest(Frame frame) {
		mOnDeviceConnectListener.onLogin();
		//发送登录后处理连接
		SendContent sendData = StandardFileReceiveProtocolDownPacket.getDeviceLoginDownPacket(frame);
		sendDownPacket(sendData);
	}

	private void onDeviceHeartBeatRequest(Frame frame) {
		// The connection listener is told about the heartbeat before the reply is sent.
		mOnDeviceConnectListener.onHeartBeat();
		//发送心跳连接
		SendContent sendData = StandardFileReceiveProtocolDownPacket.getDeviceHeartBeatDownPacket(frame);
		sendDownPacket(sendData);
	}

	private void onStartSessionRequest(Frame frame) throws UnsupportedEncodingException {//初始化接收文件参数
		mRxFileInfo = new RxFileInfo();
		byte[] md5Buf = new byte[32];//md5值
		// The identifier is kept as a string built with the platform default charset; later frames
		// of the session must match it by string equality.
		System.arraycopy(frame.appLayer.buffer, 1, md5Buf, 0, 32);
		mRxFileInfo.md5 = new String(md5Buf);

		// Offset just past the block code and the 32-byte identifier.
		short index  = 33;

		// Length-prefixed field: the length byte is kept, the content is skipped and sid stays
		// empty; planNo, pileNo and instrid below follow the same pattern.
		mRxFileInfo.sidLen = frame.appLayer.buffer[ index++];
		mRxFileInfo.sid = "";
		index += mRxFileInfo.sidLen;//SID的内容获取不到，直接传空值

		mRxFileInfo.fileType = frame.appLayer.buffer[index++];
		mRxFileInfo.transportMode = frame.appLayer.buffer[index++];
		// The block size comes from a single byte.
		mRxFileInfo.dataBlockSize = frame.appLayer.buffer[ index++];

		// The two-byte block count also sets the number of slots in mReceivedBuf.
		mRxFileInfo.dataBlockNum = ByteUtil.bytesToShort(frame.appLayer.buffer, index, true);
		index += 2;

		mRxFileInfo.testType = frame.appLayer.buffer[index++];
		mRxFileInfo.testMethod = frame.appLayer.buffer[index++];

		// This later byte is also stored in fileType and replaces the value read above.
		mRxFileInfo.fileType  = frame.appLayer.buffer[index++];
		mRxFileInfo.planNoLen = frame.appLayer.buffer[ index++];
		mRxFileInfo.planNo = "";
		index += mRxFileInfo.planNoLen;

		mRxFileInfo.pileNoLen = frame.appLayer.buffer[index++];
		mRxFileInfo.pileNo = "";
		index += mRxFileInfo.pileNoLen;

		// A session completes only when mRxCount equals this four-byte length.
		mRxFileInfo.fileLen = ByteUtil.bytesToInt(frame.appLayer.buffer, index, true);
		index += 4;

		mRxFileInfo.fileNameLen = frame.appLayer.buffer[index++];
		// Masking with 0xFF reads the length as unsigned, 0 to 255.
		int fileNameLen = mRxFileInfo.fileNameLen & 0xFF;
		byte[] byteFileName = new byte[fileNameLen];
		System.arraycopy(frame.appLayer.buffer, index, byteFileName, 0, fileNameLen);
		//带‘/0’的字符串不会转换，这边处理一下
		int strLen = 0;
		for (int i=0;i<fileNameLen;i++) {
			if (byteFileName[i] != 0) {
				strLen++;
			} else {
				break;
			}
		}
		byte[] byteFileNameString = new byte[strLen];
		System.arraycopy(byteFileName, 0, byteFileNameString, 0, strLen);
		// The file name is decoded as GBK, while strings read through getstr default to UTF-8.
		mRxFileInfo.fileName = new String(byteFileNameString, "GBK");
		index += fileNameLen;

		mRxFileInfo.gpsTime = "";
		mRxFileInfo.gpsLongitude = 0;
		mRxFileInfo.gpsLatitude = 0;
		// Skips 7 + 8 + 8 = 23 bytes; the three GPS fields get defaults instead of values from the
		// frame.
		index += (7 + 8 + 8);

		mRxFileInfo.instridLen = frame.appLayer.buffer[index++];
		mRxFileInfo.instrid = "";
		index += mRxFileInfo.instridLen;

		// index is not read after this point, so nothing after the additional-info field is
		// parsed.
		mRxFileInfo.additionalInfoLen = ByteUtil.bytesToShort(frame.appLayer.buffer, index, true);
		mRxFileInfo.additionalInfo = "";
		index += mRxFileInfo.additionalInfoLen;

		// The listener is told the file name and length before the slots are allocated and the
		// reply is sent.
		mFileReceiveListener.onFileReceiveStart(mRxFileInfo.fileName, mRxFileInfo.fileLen);

		// One null slot per expected block; a block count of 3 gives [null, null, null], and a
		// negative count adds none.
		mReceivedBuf = new ArrayList<>();
		for(int i=0;i<mRxFileInfo.dataBlockNum;i++){
			mReceivedBuf.add(null);
		}


		// Resets the counters so that a new session on the same object starts clean.
		mRxCount = 0;
		mLastRxDataFileIndex = -1;
		mRxFileDataError = false;

		SendContent rxDataPacket = StandardFileReceiveProtocolDownPacket.getStartSessionDownPacket(frame);
		sendDownPacket(rxDataPacket);
	}
	/**
	 * 接收静载信息
	 */
	private void onStaticLoadJsonRequest(Frame frame){
		StaticLoad staticLoad = new StaticLoad();
		byte[] data = frame.appLayer.buffer;
		byte[] md5Buf = new byte[32];//md5值
		// When a session is open, this identifier overwrites the session's md5, so later data and
		// stop frames must carry the new identifier to pass the match.
		System.arraycopy(frame.appLayer.buffer, 1, md5Buf, 0, 32);
		staticLoad.baseInfoId = new String(md5Buf);
		if (mRxFileInfo != null) {
			mRxFileInfo.md5=staticLoad.baseInfoId;
		}

		ZblStr zs=new ZblStr();
		// Parsing resumes at offset 65, so bytes 33 to 64 after the identifier are not read.
		int dataIndex = 65;
		// getstr returns {string, next offset}; the one ZblStr instance is reused, so zs.retstr
		// must be read right after each call.
		Object[] obj = getstr(data, dataIndex, zs, "");
		dataIndex = (int) obj[1];
		staticLoad.vendorId = zs.retstr;

		// Every offset depends on the lengths read before it, so any change to the frame layout
		// must keep this exact order.
		staticLoad.testType = data[dataIndex];
		dataIndex += 1;

		staticLoad.standard = ByteUtil.bytesToInt(data, dataIndex, true);
		dataIndex += 4;

		obj=getstr(data, dataIndex, zs, "");
		dataIndex=(int)obj[1];
		staticLoad.machineId = zs.retstr;

		obj=getstr(data, dataIndex, zs, "");
		dataIndex=(int)obj[1];
		staticLoad.serialNo = zs.retstr;

		obj=getstr(data, dataIndex, zs, "");
		dataIndex=(int)obj[1];
		staticLoad.pileNo = zs.retstr;

		obj=getstr(data, dataIndex, zs, "");
		dataIndex=(int)obj[1];
		staticLoad.fileName = zs.retstr;

		staticLoad.pileDiameter = ByteUtil.bytesToFloat(data, dataIndex, true);
		dataIndex += 4;

		staticLoad.pileLen = ByteUtil.bytesToFloat(data, dataIndex, true);
		dataIndex += 4;

		staticLoad.preSeries = ByteUtil.bytesToInt(data, dataIndex, true);
		dataIndex += 4;

		staticLoad.maxLoad = ByteUtil.bytesToFloat(data, dataIndex, true);
		dataIndex += 4;

		staticLoad.boardArea = ByteUtil.bytesToFloat(data, dataIndex, true);
		dataIndex += 4;

		// Fixed 19-byte text field, decoded with the platform default charset.
		byte[] time = new byte[19];
		System.arraycopy(data, dataIndex, time, 0, 19);
		staticLoad.startTime = new String(time);

		dataIndex += 19;

		// One unsigned length byte followed by that many raw bytes; unloadInterval below has the
		// same shape.
		int loadIntervalLen=data[dataIndex++] & 0xFF;
		staticLoad.loadInterval=new byte[loadIntervalLen];
		System.arraycopy(data, dataIndex, staticLoad.loadInterval, 0, loadIntervalLen);
		dataIndex  += loadIntervalLen;

		int unloadIntervalLen=data[dataIndex++] & 0xFF;
		staticLoad.unloadInterval=new byte[unloadIntervalLen];
		System.arraycopy(data, dataIndex, staticLoad.unloadInterval, 0, unloadIntervalLen);
		dataIndex  += unloadIntervalLen;

		obj=getstr(data, dataIndex, zs, "");
		dataIndex=(int)obj[1];
		staticLoad.sensorID = zs.retstr;

		// A count byte followed by that many four-byte ints; a count of 2 uses 1 + 8 bytes.
		int sensorUsedCount = data[dataIndex] & 0xFF;
		dataIndex += 1;

		staticLoad.sensorUsed = new int[sensorUsedCount];
		for(int i = 0; i < sensorUsedCount; i++){
			staticLoad.sensorUsed[i] = ByteUtil.bytesToInt(data, dataIndex, true);
			dataIndex  += 4;
		}
		staticLoad.pressType = data[dataIndex];
		dataIndex +=1;

		obj=getstr(data, dataIndex, zs, "");
		dataIndex=(int)obj[1];
		staticLoad.pressID = zs.retstr;

		staticLoad.fSensorAdjust = ByteUtil.bytesToFloat(data, dataIndex, true);
		dataIndex += 4;

		staticLoad.fSensorMax = ByteUtil.bytesToFloat(data, dataIndex, true);
		dataIndex += 4;

		obj=getstr(data, dataIndex, zs, "");
		dataIndex=(int)obj[1];
		Gson gson = new Gson();
		// The last string is parsed as a JSON array; malformed text makes Gson throw an unchecked
		// exception, which leaves this handler before the listener call and the reply.
		staticLoad.customParam = gson.fromJson(zs.retstr, new TypeToken<ArrayList<StaticLoadCustomParam>>() {}.getType());

		// The frame's tmpBuffer is attached to the model unchanged.
		staticLoad.buffer = frame.tmpBuffer;

		// The listener is called before the reply, which echoes the identifier.
		mOnDataReceiveListener.onDataReceived(staticLoad);
		SendContent rxDataPacket = StandardFileReceiveProtocolDownPacket.getStaticLoadJsonPacket(frame, staticLoad.baseInfoId);
		sendDownPacket(rxDataPacket);
	}

	/**
	 * Layout: identifier at bytes 1 to 32, a length-prefixed uuid from byte 33, then fixed-width
	 * fields and a sensor list; the reply echoes both the identifier and the uuid.
	 */
	private void onStaticLoadTestJsonRequest(Frame frame){

		StaticLoadTest staticLoadTest = new StaticLoadTest();
		byte[] data = frame.appLayer.buffer;
		byte[] md5Buf = new byte[32];//md5值
		System.arraycopy(data, 1, md5Buf, 0, 32);
		staticLoadTest.baseInfoId = new String(md5Buf);

		ZblStr zs=new ZblStr();
		int dataIndex = 33;
		Object[] obj = getstr(data, dataIndex, zs, "");
		dataIndex = (int) obj[1];
		staticLoadTest.uuid = zs.retstr;

		staticLoadTest.seq = ByteUtil.bytesToInt(data, dataIndex, true);
		dataIndex += 4;
		byte[] time = new byte[19];

		System.arraycopy(data, dataIndex, time, 0, 19);
		staticLoadTest.sampleTime = new String(time);
		dataIndex += 19;
		
		staticLoadTest.dataType = data[dataIndex];
		dataIndex +=1;

		staticLoadTest.loadDirect = ByteUtil.bytesToInt(data, dataIndex, true);
		dataIndex += 4;

		staticLoadTest.grade = ByteUtil.bytesToInt(data, dataIndex, true);
		dataIndex += 4;

		staticLoadTest.sampleCount = ByteUtil.bytesToInt(data, dataIndex, true);
		dataIndex += 4;

		staticLoadTest.timeCount = ByteUtil.bytesToInt(data, dataIndex, true);
		dataIndex += 4;


		staticLoadTest.loading = ByteUtil.bytesToFloat(data, dataIndex, true);
		dataIndex += 4;

		staticLoadTest.realLoading = ByteUtil.bytesToFloat(data, dataIndex, true);
		dataIndex += 4;

		staticLoadTest.realPress = ByteUtil.bytesToFloat(data, dataIndex, true);
		dataIndex += 4;


		// A count byte and then one float per sensor; 3 sensors use 13 bytes, and the saverage
		// float follows them.
		int sensorCount = data[dataIndex] & 0xFF;
		dataIndex += 1;

		staticLoadTest.sensorValue = new float[sensorCount];
		for(int i = 0; i < sensorCount; i++){
			staticLoadTest.sensorValue[i] = ByteUtil.bytesToFloat(data, dataIndex, true);
			dataIndex  += 4;
		}
		// This is the last field, so the offset is not advanced.
		staticLoadTest.saverage = ByteUtil.bytesToFloat(data, dataIndex, true);

		staticLoadTest.buffer = frame.tmpBuffer;

		mOnDataReceiveListener.onDataReceived(staticLoadTest);
		SendContent rxDataPacket = StandardFileReceiveProtocolDownPacket.getStaticLoadTestJsonPacket(frame, staticLoadTest.baseInfoId, staticLoadTest.uuid);
		sendDownPacket(rxDataPacket);
	}

	/**
	 * Layout: identifier, uuid, a four-byte seq, a 19-byte time, then two length-prefixed strings,
	 * eventInfo and remark.
	 */
	private void onStaticLoadLogJsonRequest(Frame frame){

		StaticLoadLog staticLoadLog = new StaticLoadLog();
		byte[] data = frame.appLayer.buffer;
		byte[] md5Buf = new byte[32];//md5值
		System.arraycopy(data, 1, md5Buf, 0, 32);
		staticLoadLog.baseInfoId = new String(md5Buf);

		ZblStr zs=new ZblStr();
		int dataIndex = 33;
		Object[] obj = getstr(data, dataIndex, zs, "");
		dataIndex = (int) obj[1];
		staticLoadLog.uuid = zs.retstr;

		staticLoadLog.seq = ByteUtil.bytesToInt(data, dataIndex, true);
		dataIndex += 4;

		byte[] time = new byte[19];
		System.arraycopy(data, dataIndex, time, 0, 19);
		staticLoadLog.eventTime = new String(time);

		dataIndex += 19;

		obj=getstr(data, dataIndex, zs, "");
		dataIndex=(int)obj[1];
		staticLoadLog.eventInfo = zs.retstr;

		obj=getstr(data, dataIndex, zs, "");
		dataIndex=(int)obj[1];
		staticLoadLog.remark = zs.retstr;

		staticLoadLog.buffer = frame.tmpBuffer;

		mOnDataReceiveListener.onDataReceived(staticLoadLog);
		SendContent rxDataPacket = StandardFileReceiveProtocolDownPacket.getStaticLoadLogJsonPacket(frame, staticLoadLog.baseInfoId, staticLoadLog.uuid);
		sendDownPacket(rxDataPacket);
	}

	/**
	 * The identifier is kept only in a local variable for the reply, which also echoes the two
	 * counts.
	 */
	private void onStaticLoadEndJsonRequest(Frame frame){

		StaticLoadEnd staticLoadEnd = new StaticLoadEnd();
		byte[] data = frame.appLayer.buffer;
		byte[] md5Buf = new byte[32];//md5值
		System.arraycopy(data, 1, md5Buf, 0, 32);
		String md5 = new String(md5Buf);

		int dataIndex = 33;

		staticLoadEnd.validDataCount = ByteUtil.bytesToInt(data, dataIndex, true);
		dataIndex += 4;

		staticLoadEnd.validLogCount = ByteUtil.bytesToInt(data, dataIndex, true);
		dataIndex += 4;

		staticLoadEnd.buffer = frame.tmpBuffer;

		mOnDataReceiveListener.onDataReceived(staticLoadEnd);
		SendContent rxDataPacket = StandardFileReceiveProtocolDownPacket.getStaticLoadEndJsonPacket(frame, md5, staticLoadEnd.validDataCount, staticLoadEnd.validLogCount);
		sendDownPacket(rxDataPacket);
	}



	private void onFileTransRequest(Frame frame) {
		//收到文件数据，进行处理并校验数据
		short nowDataFileIndex = 0;
		if(mRxFileInfo != null) {
			byte[] md5Buf = new byte[32];//md5值
			System.arraycopy(frame.appLayer.buffer, 1, md5Buf, 0, 32);
			String md5 = new String(md5Buf);

			// One byte after the identifier is skipped; the block index is at offset 34, the
			// length at 36, and data starts at 38.
			short index = 33 + 1;
			nowDataFileIndex = ByteUtil.bytesToShort(frame.appLayer.buffer, index, true);
			index += 2;

			short dataBlockLen = ByteUtil.bytesToShort(frame.appLayer.buffer, index, true);
			index += 2;

			// The index must name an existing slot and the block must fit in the payload; with a
			// 138-byte payload, length 100 fits (38 + 100 = 138) but length 101 does not.
			boolean blockInRange = mReceivedBuf != null
					&& nowDataFileIndex >= 0 && nowDataFileIndex < mReceivedBuf.size()
					&& dataBlockLen >= 0 && index + dataBlockLen <= frame.appLayer.buffer.length;

			if (!blockInRange) {
				mRxFileDataError = true;
				mFileReceiveListener.onFileReceiveError(mRxFileInfo.fileName, "发送接收到蓝牙上传文件出错消息(数据包序号或长度无效)");
			} else if (md5.equals(mRxFileInfo.md5)) {
				byte[] receivedBuf = new byte[dataBlockLen];
				System.arraycopy(frame.appLayer.buffer, index, receivedBuf, 0, dataBlockLen);
				byte[] previousBuf = mReceivedBuf.get(nowDataFileIndex);
				// Adds only the size difference, so a resent block does not inflate the total: the
				// first 100-byte copy of block 2 adds 100, and a second 100-byte copy adds 0.
				mRxCount += dataBlockLen - (previousBuf == null ? 0 : previousBuf.length);
				mReceivedBuf.set(nowDataFileIndex,receivedBuf);
				mFileReceiveListener.onFileReceiving(mRxFileInfo.fileName, mRxFileInfo.fileLen, mRxCount);
				mLastRxDataFileIndex = nowDataFileIndex;
				// The flag reflects only the latest block, so an earlier error is cleared by the
				// next good block.
				mRxFileDataError = false;

			} else {//数据校验错误，不进行处理
				mRxFileDataError = true;
				mFileReceiveListener.onFileReceiveError(mRxFileInfo.fileName, "发送接收到蓝牙上传文件出错消息(MD5出错)");
			}

			// Logged after all three outcomes once a session is open.
			LogUtil.i("bluetooth", "总的帧数：" + Integer.toString(mRxFileInfo.dataBlockNum) + "，当前帧序号：" + Integer.toString(nowDataFileIndex));
		}else{//错误
			mRxFileDataError = true;
			mFileReceiveListener.onFileReceiveError("", "发送接收到蓝牙上传文件出错消息(未启动会话)");
			LogUtil.e("bluetooth", "无效的数据包，未启动会话，无法进行数据传输！");
		}

		//当允许回复时才返回数据包
		if(mNeedResDataReceived) {
			// The reply carries the block index and the current error flag.
			SendContent dataPacket = StandardFileReceiveProtocolDownPacket.getFileTransDownPacket(frame, nowDataFileIndex, mRxFileDataError);
			sendDownPacket(dataPacket);
		}
	}

	/**
	 * 停止传输
	 * @param frame
	 */
	private void onStopSessionRequest(final Frame frame) {
		// Completion is checked in this order: a session is open, the identifier matches, and the
		// byte total equals fileLen.
		if (mRxFileInfo != null) {
			byte[] md5Buf = new byte[32];//md5值
			System.arraycopy(frame.appLayer.buffer, 1, md5Buf, 0, 32);
			String md5 = new String(md5Buf);
			if (md5.equals(mRxFileInfo.md5)) {
				// Only the total is compared; blocks of 100, 100 and 50 bytes complete a 250-byte
				// file.
				if (mRxCount == mRxFileInfo.fileLen) {

					// Joins the filled slots in index order and skips null slots.
					byte[] data = new byte[mRxCount];
					int index=0;
					for(int i=0;i<mReceivedBuf.size();i++){
						byte[] tData = mReceivedBuf.get(i);
						if (tData == null) {
							continue;
						}
						System.arraycopy(tData, 0, data, index, tData.length);
						index += tData.length;
					}
					byte[] md5Byte = new byte[4];
					System.arraycopy(md5Buf, 16, md5Byte, 0, 4);//提取收到的crc校验值（事实上直接对比md5可以了）
					// The bytes are converted with FileUtil before the listener call, and the
					// listener's boolean result sets the error flag in the reply.
					DataJson dataJson = FileUtil.writeBytesToJson(mRxFileInfo.fileName, data);
					if (mFileReceiveListener.onFileReceived(mRxFileInfo.fileName, data, dataJson)) {
						mRxFileDataError = false;
					} else {
						mRxFileDataError = true;
					}
				} else {
					mRxFileDataError = true;
					mFileReceiveListener.onFileReceiveError(mRxFileInfo.fileName, "发送接收到蓝牙上传文件出错消息(数据丢失");
				}
			} else {
				mRxFileDataError = true;
				mFileReceiveListener.onFileReceiveError(mRxFileInfo.fileName, "发送接收到蓝牙上传文件出错广播消息(MD5出错)");
			}
		} else {//错误
			mRxFileDataError = true;
			mFileReceiveListener.onFileReceiveError("","未启动开始会话");
		}
		// When no session is open, the reply gets a null identifier.
		String md5Str = mRxFileInfo==null?null:mRxFileInfo.md5;
		SendContent tmpPacket = StandardFileReceiveProtocolDownPacket.getStopSessionDownPacket(frame, md5Str, mRxFileDataError);
		sendDownPacket(tmpPacket);
		// The session is cleared on success and on failure alike, so a retry needs a new
		// start-session frame; mReceivedBuf is left as it is.
		mRxFileInfo = null;
	}

	@Override
	public boolean isLogin(byte[] buf) {
		// The raw bytes must be longer than two bytes, start with FRAME_START and end with
		// FRAME_END before they are converted.
		if (buf.length > 2 && buf[0] == ZblProtocol.FRAME_START && buf[buf.length - 1] == ZblProtocol.FRAME_END) {
			Frame frame = ZblProtocol.convertBytesToFrame(buf);
			if (frame == null || frame.appLayer == null || frame.appLayer.buffer == null) {
				return false;
			}

			byte rxDataBlockCode = frame.appLayer.buffer[0];
			// If bit value 2 of the control byte is set, the buffer is not treated as a login.
			boolean bCTBAFN0F = (2 & frame.control) == 0;

			if (bCTBAFN0F) {
				switch (frame.appLayer.functionCode) {
					case 0x01: {
						switch (rxDataBlockCode) {
							case 0x01:
								// Returning true means the login listener has already been
								// notified and the reply sent.
								onDeviceLoginRequest(frame);
								return true;
							default:
								return false;
						}
					}
					default:
						return false;
				}
			}
		}
		return false;
	}

	@Override
	public DeviceTransProtocolType getDeviceTransProtocolType() {
		return DeviceTransProtocolType.STANDARD;
	}

	/**
	 * Reads one length-prefixed string: the byte at codestart is an unsigned length and the bytes
	 * after it are decoded. With b[10] = 3, bytes 11 to 13 are read, the method returns offset 14,
	 * and zbl.len becomes 4.
	 */
	public static Object[] getstr(byte[] b,Integer codestart, ZblStr zbl,String type) {
		String retstr;
		Integer start1,codelen;

		// Every caller here passes "", which selects UTF-8.
		if(type==null||type==""){
			type="UTF-8";
		}
		//字符串数据段开始地址
		start1 = codestart+1;

		codelen = 0x0ff & b[codestart];
		byte[] minnamebyte = new byte[codelen];
		System.arraycopy(b, start1, minnamebyte, 0, codelen);
		try {
			retstr = new String(minnamebyte,type);
			zbl.retstr = retstr;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		//把下个数据段开始地址代入返回
		codestart = start1+codelen;
		zbl.len=codelen+1;

		return new Object[] { zbl.retstr, codestart };

	}
}
