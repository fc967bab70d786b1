/*
 * Turns one parsed device file into a single ZBLMsg per call, with the part chosen by a position
 * index. A shared instance comes from getInstance. Each get method builds a new type-specific
 * parser from the file object and the inspection JSON, and then returns the header, a data part or
 * the end for that position. Callers walk positions from 0 upward to get the messages in order.
 */
package com.fenvotia.protocol.device;

import com.fenvotia.parser.ZBLMsg;
import com.fenvotia.parser.bean.zit.ZitJson;
import com.fenvotia.parser.bean.zpw.ZpwJson;
import com.fenvotia.parser.data.HTDataParser;
import com.fenvotia.parser.data.RebarDataParser;
import com.fenvotia.parser.data.ZPWDataParser;
import com.fenvotia.parser.data.ZitDataParser;
import com.fenvotia.parser.ht.HtComponent;
import com.fenvotia.parser.rebar.parse.SteelEle;

import org.json.JSONException;
import org.json.JSONObject;

public class ZBLMsgDataParser {
	/**
	 * Created lazily on the first getInstance; the locked recheck keeps two racing threads from
	 * each creating one.
	 */
	private static ZBLMsgDataParser instance;
	private ZBLMsgDataParser dataParser;
	/**
	 * Holds the parser from the latest getZitDataParser call.
	 */
	public ZitDataParser zitDataParser;
	public static ZBLMsgDataParser getInstance(){
		if(instance == null){
			synchronized (ZBLMsgDataParser.class){
				if(instance == null){
					instance = new ZBLMsgDataParser();
				}
			}
		}
		return instance;
	}
	private HTDataParser htDataParser;
	 /**
	  * A new parser is built on every call, so positions share no parser state; any position of 3
	  * or more returns the area end.
	  */
	 public	ZBLMsg getHTDataParser(int position,HtComponent htComponent, JSONObject bjdJson) throws JSONException {
		 htDataParser = new HTDataParser(htComponent,bjdJson);
		 if(position==0){
			 return htDataParser.getParam();
		 }else if(position == 1){
			 return htDataParser.getData();
		 }else if(position == 2){
			 return htDataParser.getAreaData();
		 }else{
			 return htDataParser.getAreaEnd();
		 }
	 }
	private RebarDataParser rebarDataParser;
	 /**
	  * Any position of 2 or more returns the end message.
	  */
	 public	ZBLMsg getRebarDataParser(int position,SteelEle ele, JSONObject bjdJson) throws JSONException {
		 rebarDataParser = new RebarDataParser(ele,bjdJson);
		 if(position==0){
			 return rebarDataParser.getParam();
		 }else if(position == 1){
			 return rebarDataParser.getData();
		 }else{
			 return rebarDataParser.getEnd();
		 }
	 }
	/**
	 * Position 0 is the header and size-1 is the end; the rest map to blow position-1. Example:
	 * with size 5, position 3 returns getLowStrainData(2).
	 */
	public ZBLMsg getZitDataParser(int size,int position,ZitJson zit, JSONObject bjdJson, String resendFile) throws JSONException {
		this.zitDataParser = new ZitDataParser(zit,bjdJson,resendFile);

		if(position==0){
			return zitDataParser.getLowStrain();
		}else if(position == size-1){
			return zitDataParser.getLowEnd();
		}


		return zitDataParser.getLowStrainData(position-1);
	}
	private ZPWDataParser zpwDataParser;

	/**
	 * size is not read; positions of 3 or more return the end, and only face data 0 is ever
	 * requested.
	 */
	public ZBLMsg getZPWDataParser(int size,int position,ZpwJson zpw, JSONObject bjdJson, String resendFile) throws JSONException {
		zpwDataParser = new ZPWDataParser(zpw,bjdJson,resendFile);
		if(position==0){
			return zpwDataParser.getSonicWave();
		}else if(position==1){
			return zpwDataParser.getSonicWaveFace();
		}else if(position == 2){
			return zpwDataParser.getSonicWaveFaceData(0);
		}else{
			return zpwDataParser.getSonicWaveEnd();
		}

	}
}
