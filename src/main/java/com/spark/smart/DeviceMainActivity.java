/*
 * Shows the user's device list with a swipe menu and a header image carousel, and keeps the device
 * TCP link alive while the screen is visible. A one-second Timer started in onStart and cancelled
 * in onStop posts TimeTick to the single Handler, which sends heartbeats, reconnects TCP, advances
 * the carousel and uploads a pending push id. Results from xqHttpThread, xqTcp, xqPictureSave and
 * the dialogs all come back as messages to that Handler. A row or swipe-menu click stores the
 * chosen device in fields and in xqSave before a confirm dialog or a device screen acts on it.
 */
package com.spark.smart;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.spark.device.AirpurifierActivity;
import com.spark.device.LightActivity;
import com.spark.device.MbNewActivity;
import com.spark.device.SocketNewActivity;
import com.spark.deviceadd.AddDeviceSta1Activity;
import com.spark.deviceadd.AddNewDevice;
import com.spark.http.xqHttpThread;
import com.spark.iosdialog.xqTip;
import com.spark.swipemenulistview.SwipeMenu;
import com.spark.swipemenulistview.SwipeMenuCreator;
import com.spark.swipemenulistview.SwipeMenuItem;
import com.spark.swipemenulistview.SwipeMenuListView;
import com.spark.tcpandudp.xqCmd;
import com.spark.tcpandudp.xqDevice;
import com.spark.tcpandudp.xqTcp;
import com.spark.viewpage.ViewPagerAdapter;
import com.spark.viewpage.ViewPagerScroller;
import com.spark.xqjava.xqActivityList;
import com.spark.xqjava.xqConst;
import com.spark.xqjava.xqDataBase;
import com.spark.xqjava.xqFlag;
import com.spark.xqjava.xqGetDeviceFromJson;
import com.spark.xqjava.xqLog;
import com.spark.xqjava.xqNetworkCheck;
import com.spark.xqjava.xqPictureSave;
import com.spark.xqjava.xqSave;
import com.spark.xqjava.xqScreenWh;
import com.spark.xqjava.xqSetFullView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements OnPageChangeListener so that carousel paging keeps the dot row in step and holds off
 * the automatic advance.
 */
public class DeviceMainActivity extends Activity implements
		ViewPager.OnPageChangeListener// 滑动事件处理
{
	private final String TAG = "DeviceMainActivity";
	Context mContext;

	/**
	 * Selects what the dialog's confirm button does in the handler: 1 deletes the device in
	 * controlSn, and any other value logs out.
	 */
	int pressFlag = 1;
	private xqSave mSave;

	View viewHead;
	SimpleAdapter adapter;

	Intent intent;

	TextView tvMore, tvAdd,tvDeviceName,tvDeviceAdd,tvDeviceSet;

	private SwipeMenuListView mListView;

	// 图片显示
	private final static int[] pics = { R.drawable.icon_title,
			R.drawable.icon_title, R.drawable.icon_title };
	private List<View> views;
	private int allImageNum;// 总共的图片个数
	ViewPager viewpager;// 图片滑动框
	private ViewPagerAdapter vpAdapter;
	private ImageView[] dotViews;
	LinearLayout.LayoutParams mImageParams;
	xqPictureSave mPicSave;
	xqHttpThread httpThread;
	Timer timer;

	@SuppressLint({ "HandlerLeak", "HandlerLeak" })
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Both delete paths use controlSn, which the swipe menu set before it opened the
			// dialog. Shared devices (root "other") are removed by phone alone, and owned devices
			// also send the stored password.
			case xqConst.DialogPressSure:// 提示框确认
				if (pressFlag == 1) {// 删除设备
					if (controlRoot.equals("other")) {
						httpThread.deleteShare(mSave.getStringData("LoginPhone"), controlSn);
					} else {
						httpThread.delete(mSave.getStringData("LoginPhone"),
								mSave.getStringData("LoginPwd"), controlSn);
					}
				} else {// 退出登录
					// Blanking LoginPwd keeps the stored phone but drops the password before the
					// login screen opens.
					mSave.saveStringData("LoginPwd", "");
					intent = new Intent(DeviceMainActivity.this,LoginActivity.class);
					startActivity(intent);
					xqActivityList.exit();
				}
				break;
			// After either kind of delete succeeds, the user's devices are fetched again so the
			// list refreshes through DeviceGetOkFromJson.
			case xqConst.ShareDeviceDeleteSuccess:
				xqGetDeviceFromJson.getUser(mContext, handler);
				break;
			case xqConst.DeleteDeviceSuccess:
				xqGetDeviceFromJson.getUser(mContext, handler);
				break;
			// The socket is only closed here; the TimeTick branch for a missing server connection
			// does the reconnecting.
			case xqConst.TcpDisConnect:
				xqDevice.netWorkError = true;
				xqDevice.isLoginTcpServer = false;
				xqTcp.getTcp().close();
				xqDevice.reset();// 处理网络异常
				break;
			case xqConst.DeviceGetOkFromJson:
				xqLog.showLog(TAG, "更新设备列表");
				// The adapter wraps xqDataBase.listItemAll itself, so this redraws whatever that
				// list holds now.
				adapter.notifyDataSetChanged();
				// "NO" marks that no device has been chosen; the first user device then becomes
				// ControlID, so TimeTick has a serial to send heartbeats for.
				if (mSave.getStringData("ControlID").equals("NO")
						&& xqDataBase.listItemUser.size() > 0) {
					mSave.saveStringData("ControlID",
							(String) xqDataBase.listItemUser.get(0).get("tvSn"));
				}
				break;
			// While connected, timetick1 counts up to 11 before a heartbeat (counting 1 to 11
			// gives one heartbeat about every 11 seconds). recTime forces a reconnect once it
			// reaches 20 ticks. While not connected, a reconnect is tried every 5 ticks while the
			// network is up, and the count restarts whenever the network is down.
			case xqConst.TimeTick:// 定时器中断
				xqDevice.deviceSn = mSave.getStringData("ControlID");
				if (xqTcp.getTcp().isConnectServer == true) {
					if (!xqDevice.deviceSn.equals("NO")) {
						timetick1++;
						xqTcp.getTcp().recTime++;
						if (timetick1 > 10) {
							timetick1 = 0;
							xqCmd.heart(xqDevice.deviceSn);
						}
						if (xqTcp.getTcp().recTime >= 20) {
							xqLog.showLogv(TAG, "----重新连接Tcp1----");
							xqTcp.getTcp().close();
							xqTcp.getTcp().connect();
							xqTcp.getTcp().recTime = 0;
						}
					}
				} else {// 未连接TCP服务器
					if (xqNetworkCheck.isNetworkAvailable(DeviceMainActivity.this)) {
						timetick1++;
						if (timetick1 >= 5) {
							timetick1 = 0;
							xqLog.showLogv(TAG, "----重新连接Tcp2----");
							xqTcp.getTcp().close();
							xqTcp.getTcp().connect();
						}
					} else {
						timetick1 = 0;
					}
				}
				// The page-change callbacks zero timetick, so the carousel moves on only after 5
				// ticks without scrolling.
				timetick++;
				if (timetick >= 5) {// 定时显示下一张图片
					timetick = 0;
					viewpager.setCurrentItem(viewpager.getCurrentItem() + 1);
				}
				// This key holds a push registration id, or "NO" once the id has been sent, so
				// each id is sent on a single tick.
				if (!mSave.getStringData("SendPushRegIdFalg")
						.equals("NO")) {
					httpThread.sendRegId(mSave.getStringData("LoginPhone"), mSave.getStringData("SendPushRegIdFalg"));
					mSave.saveStringData("SendPushRegIdFalg", "NO");
				}
				break;
			case xqConst.ShareDeviceDeleteFail:
				xqTip.show(mContext, "删除失败");
				break;
			case xqConst.DeleteDeviceFail:
				xqTip.show(mContext, "删除失败");
				break;
			case xqConst.ImageClick:
				// The built-in placeholders have no entry in pic, so a tap on them opens nothing.
				if(msg.arg1 < xqDataBase.pic.size() && xqDataBase.pic.get(msg.arg1).getGotoUrl().contains("http://"))
				{
					Uri uri = Uri.parse(xqDataBase.pic.get(msg.arg1).getGotoUrl());
					 Intent it = new Intent(Intent.ACTION_VIEW, uri);
					 startActivity(it);
				}			
				break;
			// Rebuilds the carousel so it shows the downloaded files in place of the built-in
			// placeholders.
			case xqConst.ImageDownLoadAllSuccess:
				loadImage();
				break;
			// AddDeviceType tells the next screen whether a new device or a shared one is being
			// added.
			case xqConst.SheetFrist://添加新设备
				xqLog.showLog(TAG, "添加新设备");
				mSave.saveStringData("AddDeviceType", "new");
				intent = new Intent(mContext, AddDeviceSta1Activity.class);
				startActivity(intent);
			break;
			case xqConst.SheetSecond://添加分享设备
				xqLog.showLog(TAG, "添加分享设备");
				mSave.saveStringData("AddDeviceType", "share");
				intent = new Intent(mContext, AddNewDevice.class);
				startActivity(intent);
			break;
			}

		}

	};

	/**
	 * timetick paces the carousel and timetick1 paces the TCP heartbeat and retry. The handler and
	 * the page callbacks both run on the main thread.
	 */
	int timetick, timetick1;// 定时器

	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_devicemain);
		xqLog.showLog(TAG, "onCreate");
		xqSetFullView.set(this);
		// mPicSave has to exist before viewInit, because getHead calls loadImage, which calls
		// mPicSave.checkFileIsOk.
		mSave = new xqSave(this);
		xqActivityList.list.add(this);
		mContext = this;
		httpThread = new xqHttpThread(mContext, handler);

		mPicSave = new xqPictureSave(this, handler);
	
		viewInit();
	}

	private void viewInit() {

		// loadImage later assigns viewpager again from the header, so every later use targets the
		// header's pager and not this one.
		viewpager = (ViewPager) findViewById(R.id.viewpager);
		ViewPagerScroller pagerScroller = new ViewPagerScroller(this);
		pagerScroller.setScrollDuration(2000);
		pagerScroller.initViewPagerScroll(viewpager);// 设置viewpager滑动时长

		
		tvMore = (TextView) findViewById(R.id.tvMore);
		tvMore.setOnClickListener(listener);
		
		tvAdd = (TextView) findViewById(R.id.tvAdd);
		tvAdd.setOnClickListener(listener);
		
		mListView = (SwipeMenuListView) findViewById(R.id.listView);
		// Each map in listItemAll supplies "tvptype", "tvPname" and "tvSn" to the three TextViews
		// of a row in order. Maps also carry "root", which the click handlers read.
		adapter = new SimpleAdapter(this, // 上下文
				xqDataBase.listItemAll, // 集合
				R.layout.device_list,// 列表项
				// 列表项对应的key和view
				new String[] { "tvptype", "tvPname", "tvSn" }, new int[] {
						R.id.tvptype, R.id.tvPname, R.id.tvSn });
		// The header is added before setAdapter, which older Android versions require. It takes
		// list position 0.
		mListView.addHeaderView(getHead()); 
		// 绑定Adapter
		mListView.setAdapter(adapter);
		
		swiperMenuListViewInit();
	}

	@SuppressLint("InflateParams")
	private View getHead() {
		viewHead = LayoutInflater.from(this).inflate(
				R.layout.header, null);
		loadImage();
		return viewHead;
	}

	private void swiperMenuListViewInit() {
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create "open" item
				SwipeMenuItem openItem = new SwipeMenuItem(
						getApplicationContext());
				// set item background
				openItem.setBackground(new ColorDrawable(Color
						.parseColor("#039df5")));
				// set item width
				openItem.setWidth(dp2px(70));
				// set item title
				openItem.setTitle("编辑");
				// set item title fontsize
				openItem.setTitleSize(18);
				// set item title font color
				openItem.setTitleColor(Color.WHITE);
				// add to menu
				menu.addMenuItem(openItem);

				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color
						.parseColor("#ff6565")));
				// set item width
				deleteItem.setWidth(dp2px(70));
				deleteItem.setTitle("删除");
				deleteItem.setTitleSize(18);
				deleteItem.setTitleColor(Color.WHITE);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		// set creator
		mListView.setMenuCreator(creator);
		mListView
				.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(int position, SwipeMenu menu,
							int index) {
						// The row is read at the given position with no header offset, unlike
						// onItemClick.
						controlSn = (String) xqDataBase.listItemAll.get(position).get("tvSn");
						controlName = (String) xqDataBase.listItemAll.get(
								position).get("tvPname");
						controlRoot = (String) xqDataBase.listItemAll.get(
								position).get("root");
						switch (index) {
						case 0:// 编辑
							xqLog.showLog(TAG, "按下了编辑:SN:" + controlSn + "-昵称:"
									+ controlName);
							// Shared devices cannot be renamed. For owned ones, the device and a
							// "Pname" set type are saved in xqSave before the rename screen
							// starts.
							if(controlRoot.equals("other"))
							{
								xqTip.show(mContext, "分享设备不能编辑");
							}
							else
							{
								mSave.saveStringData("ControlID", controlSn);
								mSave.saveStringData("ControlSetType", "Pname");
								mSave.saveStringData("ControlName", controlName);
								mSave.saveStringData("ControlRoot", controlRoot);
								intent = new Intent(mContext,SetNameActivity.class);
								startActivity(intent);
							}					
							break;
						case 1:// 删除
							// Sets the dialog to delete mode. The deletion runs only when
							// DialogPressSure arrives in the handler.
							pressFlag = 1;
							xqLog.showLog(TAG, "按下了删除:SN:" + controlSn + "-昵称:"
									+ controlName);
							xqTip.dialog(mContext, handler, "提示", "您是否确认删除'"
									+ controlName + "'设备?", "确定", false);
							break;
						}
						return false;
					}
				});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The header added in viewInit takes list position 0 and has no row in listItemAll.
				if (position < 1) {
					return;
				}
				if (xqNetworkCheck.isNetworkAvailable(DeviceMainActivity.this)) {
					// Row n of listItemAll sits at position n+1; the minus one realigns the click
					// with the data.
					controlSn = (String) xqDataBase.listItemAll.get(position-1).get(
							"tvSn");
					controlName = (String) xqDataBase.listItemAll.get(position-1).get(
							"tvPname");
					controlRoot = (String) xqDataBase.listItemAll.get(position-1).get(
							"root");
					// The device type is the three characters at indices 6 to 8 of the serial; for
					// example, a serial "ABCDEF003XYZ" gives "003" and opens LightActivity. Both
					// "001" and "101" open AirpurifierActivity. Unknown types return before
					// anything is saved.
					String deviceType = controlSn.substring(6, 9);
					
					switch (deviceType) {
					case "001":
						intent = new Intent(mContext, AirpurifierActivity.class);
						break;
					case "003":
						intent = new Intent(mContext, LightActivity.class);
						break;
					case "004":
						intent = new Intent(mContext, SocketNewActivity.class);
						break;
					case "002":
						intent = new Intent(mContext, MbNewActivity.class);
						break;
					case "101":
						intent = new Intent(mContext, AirpurifierActivity.class);
						break;
					default:
						// no control screen for other types
						return;
					}
					// The control keys are written only after a screen has matched, so an unknown
					// type leaves the previous ControlID in place.
					mSave.saveStringData("ControlRoot", controlRoot);
					mSave.saveStringData("ControlID", controlSn);
					mSave.saveStringData("ControlName", controlName);
					startActivity(intent);
				} else {
					xqTip.show(mContext, "网络异常,请检查网络");
				}
			}
		});
	}

	/**
	 * dp转px
	 */
	private int dp2px(int dp) {
		// Converts using the display density, truncating; for example, 70 dp at density 2.0 gives
		// 140 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	/**
	 * Time of the last back press that showed the exit toast; 0 means none yet.
	 */
	long is_CloseAPPTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A press more than 5 seconds after the last recorded one only records the time and shows
		// a toast, and it returns before super.onKeyDown. A second press within 5 seconds moves
		// the task to the background.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (System.currentTimeMillis() - is_CloseAPPTime > 5000) {
				is_CloseAPPTime = System.currentTimeMillis();
				xqLog.showToast(getApplicationContext(), "再次点击将退出程序");
				return false;
			} else {
				moveTaskToBack(true);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Only one Timer is created; a call while one exists is ignored, so repeated onStart calls do
	 * not stack timers. The timer thread only posts message num, so the work runs on the handler's
	 * main thread.
	 */
	public void addTime(int fristDelay, int delay, Handler mHandler, int num) {
		if (timer == null) {
			timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					mHandler.sendEmptyMessage(num);
				}
			}, fristDelay, delay);
		}
	}

	/**
	 * Setting the field to null lets the next addTime create a fresh timer, since a cancelled
	 * Timer cannot be scheduled again.
	 */
	public void stoptime() {
		if (timer != null) {
			timer.cancel();
			timer = null;
			xqLog.showLog(TAG, "关闭定时器");
		}
	}

	@Override
	protected void onStart() 
	{
		super.onStart();
		xqLog.showLog(TAG, "onStart");
		// Routes xqTcp events such as TcpDisConnect to this screen's handler.
		xqTcp.getTcp().mHandler = handler;
		xqDevice.reset();
		xqFlag.reset();
		xqDevice.loginPhone = mSave.getStringData("LoginPhone");
		xqDevice.loginPwd = mSave.getStringData("LoginPwd");
		xqGetDeviceFromJson.getUser(mContext,handler);		
		addTime(1000, 1000, handler, xqConst.TimeTick);// 定时更新
		
		// Stored avatar times are keyed by phone. When the local time and the server time differ,
		// the icon is downloaded again, but only if the stored url is longer than 10 characters.
		xqDevice.loginPhone = mSave.getStringData("LoginPhone");
		String localImageTime =  mSave.getStringData(xqDevice.loginPhone+"iconLocalTime");
		String serverImageTime =  mSave.getStringData(xqDevice.loginPhone+"iconUpdateTime");
		if(!localImageTime.equals(serverImageTime))
		{
			xqLog.showLogv(TAG, "本地存储的头像时间与服务器不同");
			String iconUrl = mSave.getStringData(xqDevice.loginPhone+"iconUrl");
			if(iconUrl.length()>10)
			{
				mPicSave.downLoadImage1(iconUrl, xqDevice.loginPhone+"userIcon");
			}
			else
			{
				xqLog.showLogv(TAG, "url有问题:");
			}		
		}
		else
		{
			xqLog.showLogv(TAG, "本地存储的头像时间与服务器相同");
		}
		//连接tcp服务器
		if(xqNetworkCheck.isNetworkAvailable(this))
		{
			// Connects only when not already connected. If the connect fails, the TimeTick branch
			// keeps retrying.
			if(xqTcp.getTcp().isConnectServer == false)
			{
				 xqTcp.getTcp().connect();
			}
		}
		else
		{
			 xqTip.show(mContext, "网络异常,请检查网络");
		}	
	
		// Restarts the heartbeat and retry count for this visible period.
		timetick1 = 0;
	}

	@Override
	protected void onStop() {
		super.onStop();
		xqLog.showLog(TAG, "onStop");
		stoptime();
	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tvMore:// 系统设置
				intent = new Intent(mContext, SystemSetActivity.class);
				startActivity(intent);
				break;

			case R.id.tvAdd:// 添加设备
				// The sheet's two choices come back to the handler as SheetFrist and SheetSecond.
				xqTip.ActionSheet(mContext, handler, "添加新设备", "添加分享设备");
				break;
			}
		}
	};
	
	/**
	 * Device chosen by the last row or menu click. The dialog-confirm branch of the handler reads
	 * these fields later.
	 */
	String controlSn;
	String controlName;
	String  controlRoot;
	

	private void loadImage() {

		
		// Header views are looked up on each call, because this runs both when the header is built
		// and after the download finishes.
		viewpager = (ViewPager) viewHead.findViewById(R.id.viewpager);
		
		RelativeLayout imageList = (RelativeLayout) viewHead.findViewById(R.id.imageList);
		ViewGroup.LayoutParams params = imageList.getLayoutParams();
		// The banner height is set to half the screen width; for example, a width of 1080 px gives
		// 540 px, a 2:1 banner.
		params.height = xqScreenWh.getScreenWidth(this)/2;

		ViewPagerScroller pagerScroller = new ViewPagerScroller(this);
		pagerScroller.setScrollDuration(2000);
		pagerScroller.initViewPagerScroll(viewpager);// 设置viewpager滑动时长
		
		mImageParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		views = new ArrayList<View>();
		// Uses the downloaded pictures when the stored files check out, otherwise the three
		// built-in icons. allImageNum always matches the number of views added, for the dots and
		// the modulo in onPageSelected.
		if (mPicSave.checkFileIsOk() == true) {
			for (int i = 0; i < xqDataBase.pic.size(); i++) {

				Uri uri = Uri.parse(xqDataBase.pic.get(i).getImageLocalPath()+File.separator+xqDataBase.pic.get(i).getImageName());
				ImageView iv = new ImageView(this);
				iv.setLayoutParams(mImageParams);
				iv.setImageURI(uri);
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				views.add(iv);
			}
			allImageNum = xqDataBase.pic.size();
		} 
		else 
		{
			for (int i = 0; i < pics.length; i++) {
				ImageView iv = new ImageView(this);
				iv.setLayoutParams(mImageParams);
				iv.setImageResource(pics[i]);
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				views.add(iv);
			}
			allImageNum = pics.length;
		}
		initDots();

		vpAdapter = new ViewPagerAdapter(views,handler);
		viewpager.setAdapter(vpAdapter);
		viewpager.setOnPageChangeListener(this);
		// Starts at a large multiple of the image count so the user can swipe both ways. For
		// example, 3 images give 259200, and 259200 % 3 = 0, so the first dot matches.
		viewpager.setCurrentItem(views.size() * 86400);

	}

	
	/**
	 * Selects the dot at position and clears every other dot.
	 */
	private void setCurDot(int position) {
		for (int i = 0; i < dotViews.length; i++) {
			if (position == i) {
				dotViews[i].setSelected(true);
			} else {
				dotViews[i].setSelected(false);
			}
		}
	}
	/**
	 * Builds one dot per image and selects dot 0. removeAllViews stops a rebuild after the
	 * download from adding dots twice.
	 */
	private void initDots() {
		LinearLayout layout = (LinearLayout) viewHead.findViewById(R.id.dot_layout);
		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		mParams.setMargins(10, 0, 10, 0);
		dotViews = new ImageView[allImageNum];
		xqLog.showLog(TAG, "点数的添加:" + dotViews.length);
		layout.removeAllViews();
		for (int i = 0; i < dotViews.length; i++) {
			ImageView imageView = new ImageView(this);
			imageView.setLayoutParams(mParams);
			imageView.setImageResource(R.drawable.dot_select);
			if (i == 0) {
				imageView.setSelected(true);
			} else {
				imageView.setSelected(false);
			}
			dotViews[i] = imageView;
			layout.addView(imageView);
		}
	}
	
	
	
	/**
	 * Any scroll activity, whether from the user or from the automatic advance, restarts the
	 * 5-tick wait before the next automatic page.
	 */
	@Override
	public void onPageScrollStateChanged(int state) {
		timetick = 0;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		timetick = 0;
	}

	@Override
	public void onPageSelected(int position) {
		// Maps the large pager index to a dot; for example, 259201 % 3 = 1 selects the second dot.
		setCurDot(position % allImageNum);
	}
}
