/*
 * Gathers app-wide values in one class: two mutable static fields for passing data, string keys
 * and action names, integer message codes listed under a handler heading, and fixed web address
 * strings. Only show and msg can change at run time; every other field is final, so callers should
 * compare against these names rather than repeating the literal values.
 */
package com.spark.xqjava;

/*
 * 变量常量
 * 1：请将常量写到合适的位置
 * 
 */
public class xqConst {
	
	//传递数据
	public static boolean show = false;
	/**
	 * msg stays null until some caller assigns it, and show starts false; both are shared by every
	 * reader, so the last write wins.
	 */
	public static String msg;
	/**
	 * The value of this key equals its own field name.
	 */
	public static final String KEY_IS_SUCCESS = "KEY_IS_SUCCESS";
	/**
	 * ACTION_ROSTER holds its own name as its value, while the other action strings hold a
	 * different text, so match on the constant rather than on assumptions about the text.
	 */
	public static final String ACTION_LOGIN = "LoginActivity";
	public static final String ACTION_REGISTER = "RegisterActivity";
	public static final String ACTION_SHOW_PRIVATE_MESSAGE = "ChatActivity";
	public static final String ACTION_ADD_FRIEND = "AddFriendActivity";
	public static final String ACTION_DEVICEMAIN = "DeviceMainActivity";
	public static final String ACTION_ROSTER = "ACTION_ROSTER";
	
	//handler信息
	public static final int TimeTick = 4097;//发送时钟
	public static final int TimeTick1 = 4098;//发送时钟
	public static final int GetVersionReturn = 4099;//获取服务器版本信息
	public static final int InstallAPP = 4100;//安装程序
	public static final int ServerNotHaveAPP = 4101;//服务器不存在程序
	public static final int getLocalPackageInfo = 4102;//获取本地版本
	public static final int getServerPackageInfo = 4103;
	public static final int GetGPSSucess = 4104;// gps获取成功
	public static final int DismissDialog = 4105;//取消定位
	public static final int AnalGPSSucess = 4106;//解析成功
	public static final int AnalGPSFail = 4107;//解析失败
	public static final int infoDismissDialog = 4108;//（info）取消定位
	public static final int infoSureDialog = 4109;//（info）确定定位
	public static final int StartDownLoadPosition = 4110;// 开始定位
	public static final int StartShowPosition = 4111;// 开始显示
	public static final int downBaiduOutLine = 4112;
	public static final int downLoadBaiduOutLine = 4113;

	public static final int DeleteOneCity = 4114;//删除一个城市前，提示确认信息
	public static final int DeleteOneCitySure = 4115;//删除一个城市，确定
	public static final int ChangeToListFragment = 4116;//切换到上次的标签
	public static final int ChangeToDownFragment = 4117;//切换到最下面的标签
	
	public static final int GPSgetLastPositionSuccess = 4118;//定位我的城市，成功
	public static final int GPSgetLastPositionFail = 4119;//定位我的城市，失败
	public static final int SavePictureSuccess = 4120;//成功后处理
	public static final int SavePictureFail = 4121;//失败后处理
	
	public static final int GetAddrSuccess = 4122;//获得地址
	public static final int HttpLoginSuccess = 4123;//网络请求成功
	
	//弹出框提示
	public static final int exitAPP = 4363;//退出APP
	public static final int NoticeData = 4364;//提示信息
	public static final int getAqiSuccess = 4365;//天气更新成功
	public static final int getAqiFail = 4366;//天气更新失败
	public static final int NetWorkError = 4367;//网络问题
	public static final int HttpGetDeviceSuccess = 4368;
	public static final int HttpGetDeviceFail = 4369;
	
	/**
	 * DialogPressSure/DialogPressCancle and DialogPressYES/DialogPressNO carry the same Chinese
	 * descriptions but have distinct values, so a handler must test the exact pair its dialog
	 * sends.
	 */
	public static final int DialogPressSure = 4382; //点击确定
	public static final int DialogPressCancle = 4383;//点击取消
	public static final int GetRecordSuccess = 4384;//获取记录成功
	public static final int GetRecordFail = 4385;//获取记录失败
	public static final int DialogPressYES = 4397;//点击确定
	public static final int DialogPressNO = 4398;//点击取消
	public static final int DialogPressUpdateFail = 4400;//升级失败
	
	
	
	public static final int SheetFrist = 4401;//tcp界面 下拉设备条目1
	public static final int SheetSecond = 4402;//tcp界面 下拉设备条目2
	
	/**
	 * The codes from here to SheetItem1, together with the UDP, image, upload, SmartLink and
	 * share-add codes, fill 34585 to 34607 without a gap. This holds even though the UDP codes at
	 * 34592 to 34595 are declared much further down.
	 */
	public static final int LightModeControlSuccess = 34585;
	/**
	 * SheetItem numbers count down as their values count up: SheetItem1 is 34591 and SheetItem6 is
	 * 34586.
	 */
	public static final int SheetItem6 = 34586;
	public static final int SheetItem5 = 34587;
	public static final int SheetItem4 = 34588;
	public static final int SheetItem3 = 34589;
	public static final int SheetItem2 = 34590;
	public static final int SheetItem1 = 34591;
	
	public static final int ImageClick = 34596;
	public static final int ImageDownLoadAllSuccess = 34597;
	public static final int ImageGetFromXMLFail = 34598;
	public static final int ImageGetFromXMLSuccess = 34599;
	public static final int ImageDownLoadFail = 34600;
	public static final int ImageDownLoadSuccess = 34601;

	public static final int upLoadFail = 34602;//头像上传失败
	public static final int upLoadSuccess = 34603;//头像上传
	public static final int upLoadFileNoExist = 34604;//文件不存在
	
	public static final int SmartLinkSuccess = 34605;

	public static final int ShareDeviceAddFail = 34606;
	public static final int ShareDeviceAddSuccess = 34607;

	/**
	 * The high range has gaps between groups: 34608 to 34615 and 34618 to 34623 are not used here.
	 */
	public static final int ShareDeviceDeleteFail = 34616;
	public static final int ShareDeviceDeleteSuccess = 34617;

	
	public static final int rootDeviceShareDeleteFail = 34624;
	public static final int rootDeviceShareDeleteSuccess = 34625;
	public static final int rootDeviceShareFail = 34626;
	public static final int rootDeviceShareSuccess = 34627;
	
	/**
	 * From DialogEditPressNO to TimerGetSuccess the values run from 34628 to 34649 without a gap.
	 * TimerGetFail then jumps to 34656.
	 */
	public static final int DialogEditPressNO = 34628;//点击取消
	public static final int DialogEditPressYES = 34629;//点击确定
	public static final int getLedNameFail = 34630;
	public static final int getLedNameSuccess = 34631;
	public static final int SetNameFail = 34632;
	public static final int SetNameSuccess = 34633;
	public static final int AddDeviceFail = 34634;
	public static final int AddDeviceSuccess = 34635;
	public static final int DeleteDeviceSuccess = 34636;
	public static final int DeleteDeviceFail = 34637;
	public static final int CodeCheckFail = 34638;
	public static final int CodeCheckSuccess = 34639;
	public static final int CodeGetFail = 34640;
	public static final int CodeGetSuccess = 34641;
	public static final int TimerTurnSuccess = 34642;
	public static final int TimerTurnFail = 34643;
	public static final int TimerDelSuccess = 34644;
	public static final int TimerDelFail = 34645;
	public static final int TimerAddSuccess = 34646;
	public static final int TimerAddFail = 34647;
	public static final int JsonDataError = 34648;
	public static final int TimerGetSuccess = 34649;
	public static final int TimerGetFail = 34656;

	public static final int UDPControlSuccess = 34593;
	/**
	 * UDPControlFail is one below UDPControlSuccess, the reverse of the order in which they are
	 * written.
	 */
	public static final int UDPControlFail = 34592;
	public static final int UDPLoginFail = 34594;
	public static final int UDPLoginSuccess = 34595;
	
	/**
	 * Every value from 4353 to 4410 is taken exactly once. Those values are spread across this
	 * group and the groups that follow, so the order in this file is not numeric order.
	 */
	public static final int CheckCodeSuccess = 4356;//验证码发送成功
	public static final int CheckCodeFail = 4357;//获取验证码失败
	public static final int SubmitSeccess = 4358;//提交成功
	public static final int SubmitHavePerson = 4359;//注册已存在
	public static final int SubmitFail = 4360;//提交失败
	public static final int SetsecSeccess = 4361;
	public static final int SetsecFail = 4362;
	/**
	 * SubmitAllow and SubmitNotAllow use 37120 and 37121, well away from every other code.
	 */
	public static final int SubmitAllow = 37120;
	public static final int SubmitNotAllow = 37121;

	public static final int GetCodeSuccess = 4354;
	public static final int GetCodeFail = 4355;
	/**
	 * HttpLoginFail (4353) and HttpLoginSuccess (4123) sit in different ranges, so a numeric range
	 * check cannot group a success code with its failure code.
	 */
	public static final int HttpLoginFail = 4353;//网络请求失败

	public static final int QrdemoSuccess = 4370;//扫描二维码成功
	public static final int QrdemoFail = 4371;//扫描二维码失败
	public static final int QrdemoCheckSuccess = 4372;//检测二维码
	public static final int QrdemoCheckFail = 4373;//检测二维码
	public static final int AddQrdemoSuccess = 4374;//服添加二维码；
	public static final int AddQrdemoFail = 4375;//服添加二维码；
	public static final int DeleteQrdemoSuccess = 4376;//服删除二维码；
	public static final int DeleteQrdemoFail = 4377;//服删除二维码；
	public static final int ModifyDeviceSuccess = 4378;//修改设备成功
	public static final int ModifyDeviceFail = 4379;//修改设备失败
	//注册登录
	public static final int SetPwdSuccess = 4380;//设置成功
	public static final int SetPwdFail = 4381;//设置失败

	public static final int PhoneLoginSuccess = 4389;//电话登录成功
	public static final int PhoneLogin = 4390;//电话登录
	//数据服务器链接部分
	public static final int DeviceOutLine = 4391;//设备离线
	public static final int DeviceUpdateUI = 4392;//UI更新
	public static final int DeviceControlSuccess = 4393;//操作成功，服务器应
	/**
	 * TcpControlFail (4395) and TCPControlFail (4406) differ only in letter case and are separate
	 * codes. DeviceControlFail is 4394, one below TcpControlFail, even though it is declared after
	 * it.
	 */
	public static final int TcpControlFail = 4395;//TCP控制请求发送失败
	public static final int DeviceControlFail = 4394;//操作失败
	
	public static final int ScreenShotSuccess = 4396;//截屏成功
	
	/**
	 * TcpDisConnect (4404) is declared before TcpConnectSuccess (4403).
	 */
	public static final int TcpDisConnect = 4404;//断开连接
	public static final int TcpConnectSuccess = 4403;//连接成功
	public static final int TCPControlSuccess = 4405;//控制成功
	public static final int TCPControlFail = 4406;//控制失败
	public static final int TCPLoginSuccess = 4407;//登录成功
	public static final int TCPLoginFail = 4408;//登录失败
	public static final int SmartLinkData = 4409;
	public static final int DataIsUsed = 4410;//数据被使用
	/**
	 * DataIsBad takes 4399, which fills the slot between DialogPressNO (4398) and
	 * DialogPressUpdateFail (4400).
	 */
	public static final int DataIsBad = 4399;//数据坏了
	/**
	 * DeviceGetOkFromJson jumps to 4416, which leaves 4411 to 4415 unused.
	 */
	public static final int DeviceGetOkFromJson = 4416;//json数据分析
	
	//账号又在别处登录
	public static final int AccountOtherLogin = 4386;
	public static final int ConnectServerSuccess = 4387;
	public static final int ConnectServerFail = 4388;

    //微信
	public static final String downLoadweixin = "http://weixin.qq.com";

	//头像下载
	public static final String TOUXIANG = "http://203.0.113.10/androidVsion/chatpic/";

    //web
	public static final String buyNowUrl = "http://shop.vendor.example";
	/**
	 * Web addresses are fixed strings, so changing a page or host means editing them here.
	 */
	public static final String helpUrl = "http://help.vendor.example:8000/help/vendor/index.html";
	public static final String aboutUsUrl = "http://www.vendor.example/index.html#home";


}
