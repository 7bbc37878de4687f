/*
 * Holds the value codes and object ids of device settings and readings, plus their current values
 * in static fields. Each value can be kept twice: in a named field and in val, indexed by the
 * object's OBJ_ id. reset puts both back to defaults, though it covers only some of the fields and
 * slots.
 */
package com.spark.tcpandudp;

public class xqDeviceObj {

	/**
	 * Mode codes start at 0, while most on/off pairs below use 1 for off and 2 for on; child lock
	 * instead uses 0 and 1.
	 */
	public static final int MODE_SLEEP = 0;
	public static final int MODE_HANDLE = 1;
	public static final int MODE_AUTO = 2;
	
	public static final int SPEED_ONE = 1;
	public static final int SPEED_TWO = 2;
	public static final int SPEED_THREE = 3;
	public static final int SPEED_FOUR = 4;
	
	public static final int STATE_CLOSE = 1;
	public static final int STATE_OPEN = 2;
	public static final int SCREEN_OFF = 1;
	public static final int SCREEN_ON = 2;
	public static final int LED_CLOSE = 1;
	public static final int LED_OPEN = 2;

    public static final int WiFiLed_Off = 1;
    public static final int WiFiLed_On = 2;

    public static final int LightMode_White = 1;
    public static final int LightMode_RGB = 2;



    public static final int newWindStatus_Off = 1;
    public static final int newWindStatus_On = 2;

    public static final int ChildLock_unLock = 0;
    public static final int ChildLock_Lock = 1;

    public static final int calibrationSerson_Run = 1;
    public static final int calibrationSerson_Stop = 2;
	
	/**
	 * Timer codes equal their own values, 0 to 8 in steps of 2.
	 */
	public static final int TIMER_0 = 0;
	public static final int TIMER_2 = 2;
	public static final int TIMER_4 = 4;
	public static final int TIMER_6 = 6;
	public static final int TIMER_8 = 8;
	/**
	 * ion_d
	 * 0、关闭ion，Uv
	 * 1、开启ion
	 * 2、开启Uv
	 * 3.开启ion，Uv
	 */
	public static final int ionOffUvOff = 0;
	/**
	 * The four codes act as two bits, bit 0 for ion and bit 1 for UV, so ionOnUvOn = 1 | 2 = 3.
	 */
	public static final int ionOnUvOff = 1;
	public static final int ionOffUvOn = 2;
	public static final int ionOnUvOn = 3;

	/**
	 * Readings come in pairs such as co2 and co2_2, each with its own OBJ_ id, for example OBJ_co2
	 * 19 and OBJ_co2_2 37.
	 */
	public static int co2;
	public static int co2_2;
	public static int voc;
	public static int voc_2;
	public static int ch2o;
	public static int ch2o_2;
	public static int pm25;
	public static int pm25_2;
	public static int pm25_out;//室外
	public static int wifiLed;
	
	public static int state;
	public static int timer;
	public static int speed;
	public static int mode;
	public static int ionUv;
	public static int screen;
	public static int temperature; //温度：
	public static int humi; //湿度：
	public static int lightRed;//红灯灯光控制
    public static int lightGreen;
    public static int lightBlue;
    public static int lightWhite;
    public static int lightMode;//灯光模式
    public static int lumRGB;//RGB亮度
    public static int lumWhite;//white亮度
    public static int childLock;//童锁
    public static int filterTime;//滤清器使用时间
    public static int newWindStatus;//新风状态
    public static int calibrationSerson;//矫正状态
    /**
     * The only double field; reset sets it to 0.0.
     */
    public static double outWindNum;//新风值
    public static int road1;//是否存在第一个线路
    public static int road2;//是否存在第二个线路
    public static int road3;//是否存在第三个线路

    /**
     * Indexed by OBJ_ id. Its 50 slots cover ids 0 to 49, so OBJ_road1 to OBJ_road3 (100 to 102)
     * cannot index it and would throw ArrayIndexOutOfBoundsException.
     */
    public static int[] val = new int[50];

	/**
	 * 0x89 is 137, beyond the byte range, so the cast is needed and the stored value is -119.
	 */
	public static final byte OBJ_dataType = (byte) 0x89;
	public static final byte OBJ_state = 1;
	public static final byte OBJ_timer = 2;
	public static final byte OBJ_speed = 3;
	public static final byte OBJ_auto_mode = 4;

    public static final byte OBJ_DevFunction = 5;//设备功能
	public static final byte OBJ_screen = 6;
	public static final byte OBJ_devAirFilter = 7; //滤网状态：
	public static final byte OBJ_wifi_state = 8; 
	public static final byte OBJ_pm25 = 9;
	public static final byte OBJ_ion_d = 10;
	public static final byte OBJ_temperature = 11; //温度：
	public static final byte OBJ_humi = 12; //湿度：
	public static final byte OBJ_music = 13;//是否有音乐播放
	public static final byte OBJ_music_track = 14;//音乐是否准备
	public static final byte OBJ_music_vol = 15;//音乐音量

	public static final byte OBJ_filterState = 16;//滤网状态
    public static final byte OBJ_RadioSwitch = 17;//电台开关
	public static final byte OBJ_wifiLed = 24;

	public static final byte OBJ_voc = 18;//voc
	public static final byte OBJ_co2 = 19;//co2
	public static final byte OBJ_ch2o = 20;//ch2o
	public static final byte OBJ_pm25out = 21;//pm25out

    public static final byte OBJ_childlock = 22;//童锁；
	public static final byte OBJ_filterTimeNum = 23;//滤清器使用时间；
    public static final byte OBJ_newWindStatus = 25;//新风状态；
	public static final byte OBJ_calibrationSerson = 26;//校准传感器；

	public static final byte OBJ_motorSpeedNum = 28;//风扇转速
	public static final byte OBJ_lightRed = 29;//红色
    public static final byte OBJ_lightGreen = 30;//绿色
    public static final byte OBJ_lightBlue = 31;//蓝色
    public static final byte OBJ_lightWhite = 32;//白色
    public static final byte OBJ_lightMode = 33;//灯光模式；
    public static final byte OBJ_lumRGB = 34;//RGB亮度；
    public static final byte OBJ_lumWhite = 35;//white亮度；

    public static final byte OBJ_tvocGrade = 36;//tvoc质量；
    public static final byte OBJ_co2_2 = 37;//co2
    public static final byte OBJ_ch2o_2 = 38;//ch2o
    public static final byte OBJ_pm25_2 = 39;//pm25
    public static final byte OBJ_voc_2 = 40;//voc

    /**
     * These ids exceed val's size, so road values are kept only in the road1 to road3 fields.
     */
    public static final byte OBJ_road1 = 100;//线路1
    public static final byte OBJ_road2 = 101;//线路2
    public static final byte OBJ_road3 = 102;//线路3


    /**
     * Separate from xqDevice.isOutLine, the flag that xqCmd.control reads; setting one does not
     * change the other.
     */
    public static boolean is_OutLine = true;
	
	public static void reset(){
		
		// Resets only these val slots; slots such as speed, screen and the light ids keep their
		// last values.
		xqDeviceObj.val[xqDeviceObj.OBJ_state] = xqDeviceObj.STATE_CLOSE;
		xqDeviceObj.val[xqDeviceObj.OBJ_timer] = xqDeviceObj.TIMER_0;
		xqDeviceObj.val[xqDeviceObj.OBJ_pm25] = 0;
		xqDeviceObj.val[xqDeviceObj.OBJ_pm25_2] = 0;

		xqDeviceObj.val[xqDeviceObj.OBJ_pm25out] = 0;
		xqDeviceObj.val[xqDeviceObj.OBJ_temperature] = 0;
		xqDeviceObj.val[xqDeviceObj.OBJ_humi] = 0;

		xqDeviceObj.val[xqDeviceObj.OBJ_voc] = 0;
		xqDeviceObj.val[xqDeviceObj.OBJ_voc_2] = 0;
		xqDeviceObj.val[xqDeviceObj.OBJ_co2] = 0;
		xqDeviceObj.val[xqDeviceObj.OBJ_co2_2] = 0;
		xqDeviceObj.val[xqDeviceObj.OBJ_ch2o] = 0;
		xqDeviceObj.val[xqDeviceObj.OBJ_ch2o_2] = 0;

		xqDeviceObj.val[xqDeviceObj.OBJ_childlock] = xqDeviceObj.ChildLock_unLock;
		xqDeviceObj.val[xqDeviceObj.OBJ_newWindStatus] = xqDeviceObj.newWindStatus_Off;
		// The slot and the mode field both become MODE_HANDLE, keeping the two copies in step.
		xqDeviceObj.val[xqDeviceObj.OBJ_auto_mode] = xqDeviceObj.MODE_HANDLE;
		xqDeviceObj.val[xqDeviceObj.OBJ_DevFunction] = 0;

		// Named fields get the same defaults; the light, wifiLed, lumRGB, lumWhite and
		// calibrationSerson fields are not touched.
		state  = STATE_CLOSE; //开关##
		timer  = TIMER_0; //定时（0,2,4,6,8）条件：开##
		speed  = SPEED_ONE; //转速（1~4）条件：开和手动模式##
		mode  = MODE_HANDLE; //模式（手动、自动）##
		ionUv = ionOffUvOff; //负离子、紫外线(0,关闭%1,负离子开2,紫外线开,3,负离子和紫外线都开) 条件：开##
        screen = SCREEN_ON; //显示屏开关##
        pm25 = 0; //pm2.5##
        pm25_2 = 0; //pm2.5
		pm25_out = 0;
        temperature = 0; //温度：
        humi = 0; //湿度：
        voc = 0;
        voc_2 = 0;
        co2 = 0;
        co2_2 = 0;
        ch2o = 0;
        ch2o_2 = 0;
        childLock = ChildLock_unLock;//童锁
        filterTime = 0;//滤清器使用时间
        newWindStatus = newWindStatus_Off;//新风状态

        // Road fields reuse LED_CLOSE, the code 1.
        road1 = LED_CLOSE;//是否存在第一个线路
        road2 = LED_CLOSE;//是否存在第二个线路
        road3 = LED_CLOSE;//是否存在第三个线路
        outWindNum = 0.0;

	}
	
}
