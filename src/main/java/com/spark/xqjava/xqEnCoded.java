/*
 * Packs the current time, a phone number and an sn into a 90-character hex string, and unpacks
 * such a string back into three static fields. enCodedData stores each character as one byte, and
 * HextoStrhex turns each byte into two lowercase hex digits. deCodeData reads the same layout two
 * digits at a time and maps each pair back to a character with strByteTostr. A decode's results
 * are only visible through enCodeTime, enCodePhone and enCodeSn, so callers read them after a true
 * return.
 */
package com.spark.xqjava;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Date;

/*
 * 二维码解析类
 */
@SuppressLint("SimpleDateFormat") public class xqEnCoded {
	public static final String TAG = "EnCoded";
	/**
	 * deCodeData sets these fields. After a false return they may hold a partly built value from
	 * the field that failed, or a stale value from an earlier decode.
	 */
	public static String enCodeTime;
	public static String enCodePhone;
	public static String enCodeSn;
	public static String EnCodedphone = "";
	public static String EnCodedsn = "";
	@SuppressLint("SimpleDateFormat")
	static SimpleDateFormat sDateFormat;
	static String dateStr;
	
	static long dateLong;
	
	//编码字符串，电话号码，sn，
	public static String enCodedData(String phone,String sn){
		byte[] byt;
		// This pattern always gives 19 characters, which the first loop copies one for one.
		sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		dateStr = sDateFormat.format(new java.util.Date());
		//19byte 时间, 11byte 电话号码, 15byte sn
		byt = new byte[45];
		// Each char is cast to a byte, which keeps only its low 8 bits.
		for(int i = 0;i<19;i++){
			byt[i] = (byte) dateStr.charAt(i);
		}
		// phone needs at least 11 characters and sn at least 15, or charAt throws
		// StringIndexOutOfBoundsException; longer values are cut off.
		for(int i = 0;i<11;i++){
			byt[i+19] = (byte) phone.charAt(i);
		}
		for(int i = 0;i<15;i++){
			byt[i+30] = (byte) sn.charAt(i);
		}
		// The byte layout is time in 0-18, phone in 19-29 and sn in 30-44, which gives 90 hex
		// digits.
		String enCodeData = HextoStrhex(byt,45);
		xqLog.showLog(TAG, "编码-->"+enCodeData);
		return enCodeData;
	}
	
	public static boolean deCodeData(String data){
		xqLog.showLog(TAG, "deCodeData-->"+data+",length:"+data.length());
		// Any length other than 90 is rejected before any field is touched.
		if(data.length() != 90){
			return false;
		}

		//时间
		enCodeTime = "";
		for(int i = 0;i<19;i++){
			// Byte i sits at hex digits 2i and 2i+1, so the phone starts at digit 38 (19 bytes
			// times 2) and the sn at digit 60 (30 bytes times 2).
			String tm = strByteTostr(data.substring(i*2+0, i*2+2));
			if(tm.equals("error"))
				return false;
			enCodeTime = enCodeTime+tm;
		}
		xqLog.showLog(TAG, "enCodeTime-->"+enCodeTime);
		//电话
		enCodePhone = "";
		for(int i = 0;i<11;i++){
			String tm = strByteTostr(data.substring(i*2+38, i*2+40));
			if(tm.equals("error"))
				return false;
			enCodePhone = enCodePhone+tm;
		}
		xqLog.showLog(TAG, "enCodePhone-->"+enCodePhone);
		//sn
		enCodeSn = "";
		for(int i = 0;i<15;i++){
			String tm = strByteTostr(data.substring(i*2+60, i*2+62));
			if(tm.equals("error"))
				return false;
			enCodeSn = enCodeSn+tm;
		}
		xqLog.showLog(TAG, "enCodeSn-->"+enCodeSn);
		return true;
	}
	
	private static String HextoStrhex(byte[] b,int num){
		StringBuilder sb = new StringBuilder("");
		for(int n=0;n<num;n++){                 
			// Masking with 0xFF turns a negative byte into 0-255 before formatting, so -1 becomes
			// "ff" rather than a long run of f's. A one-digit result gets a leading zero, so 10
			// becomes "0a".
			String stmp=Integer.toHexString(b[n] & 0xFF);                   
			sb.append((stmp.length()==1)? "0"+stmp : stmp);                 
			}                
			return sb.toString(); 
	};          
	/**
	 * Maps a two-digit pair to its character only for the pairs listed: digits, letters, '-',
	 * space and ':'. Both cases of a hex letter are accepted, which covers the lowercase output of
	 * HextoStrhex. Any other pair returns "error", which deCodeData treats as failure, so a phone
	 * or sn containing other characters cannot be decoded back.
	 */
	private static String strByteTostr(String data){
		if(data.equals("30")){
			return "0";
		}
		else if(data.equals("31")){
			return "1";
		}
		else if(data.equals("32")){
			return "2";
		}
		else if(data.equals("33")){
			return "3";
		}
		else if(data.equals("34")){
			return "4";
		}
		else if(data.equals("35")){
			return "5";
		}
		else if(data.equals("36")){
			return "6";
		}
		else if(data.equals("37")){
			return "7";
		}
		else if(data.equals("38")){
			return "8";
		}
		else if(data.equals("39")){
			return "9";
		}
		else if(data.equals("41")){
			return "A";
		}
		else if(data.equals("42")){
			return "B";
		}
		else if(data.equals("43")){
			return "C";
		}
		else if(data.equals("44")){
			return "D";
		}
		else if(data.equals("45")){
			return "E";
		}
		else if(data.equals("46")){
			return "F";
		}
		else if(data.equals("47")){
			return "G";
		}
		else if(data.equals("48")){
			return "H";
		}
		else if(data.equals("49")){
			return "I";
		}
		else if(data.equals("4a") || data.equals("4A")){
			return "J";
		}
		else if(data.equals("4b") || data.equals("4B")){
			return "K";
		}
		else if(data.equals("4c") || data.equals("4C")){
			return "L";
		}
		else if( data.equals("4d") || data.equals("4D")){
			return "M";
		}
		else if(data.equals("4e") || data.equals("4E")){
			return "N";
		}
		else if(data.equals("4f") || data.equals("4F")){
			return "O";
		}
		else if(data.equals("50")){
			return "P";
		}
		else if(data.equals("51")){
			return "Q";
		}
		else if(data.equals("52")){
			return "R";
		}
		else if(data.equals("53")){
			return "S";
		}
		else if(data.equals("54")){
			return "T";
		}
		else if(data.equals("55")){
			return "U";
		}
		else if(data.equals("56")){
			return "V";
		}
		else if(data.equals("57")){
			return "W";
		}
		else if(data.equals("58")){
			return "X";
		}
		else if(data.equals("59")){
			return "Y";
		}
		else if(data.equals("5A") || data.equals("5a")){
			return "Z";
		}
		else if(data.equals("61")){
			return "a";
		}
		else if(data.equals("62")){
			return "b";
		}
		else if(data.equals("63")){
			return "c";
		}
		else if(data.equals("64")){
			return "d";
		}
		else if(data.equals("65")){
			return "e";
		}
		else if(data.equals("66")){
			return "f";
		}
		else if(data.equals("67")){
			return "g";
		}
		else if(data.equals("68")){
			return "h";
		}
		else if(data.equals("69")){
			return "i";
		}
		else if(data.equals("6a") || data.equals("6A")){
			return "j";
		}
		else if(data.equals("6b") || data.equals("6B")){
			return "k";
		}
		else if(data.equals("6c") || data.equals("6C")){
			return "l";
		}
		else if(data.equals("6d") || data.equals("6D")){
			return "m";
		}
		else if(data.equals("6e") || data.equals("6E")){
			return "n";
		}
		else if(data.equals("6f") || data.equals("6F")){
			return "o";
		}
		else if(data.equals("70")){
			return "p";
		}
		else if(data.equals("71")){
			return "q";
		}
		else if(data.equals("72")){
			return "r";
		}
		else if(data.equals("73")){
			return "s";
		}
		else if(data.equals("74")){
			return "t";
		}
		else if(data.equals("75")){
			return "u";
		}
		else if(data.equals("76")){
			return "v";
		}
		else if(data.equals("77")){
			return "w";
		}
		else if(data.equals("78")){
			return "x";
		}
		else if(data.equals("79")){
			return "y";
		}
		else if(data.equals("7A") || data.equals("7a")){
			return "z";
		}
		else if(data.equals("2d") || data.equals("2D")){
			return "-";
		}
		else if(data.equals("20")){
			return " ";
		}
		else if(data.equals("3A") || data.equals("3a")){
			return ":";
		}
		else{
			return "error";
		}
	}

}
