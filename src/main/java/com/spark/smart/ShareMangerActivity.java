/*
 * Shows the devices the logged-in phone has shared with others and lets a row be swiped to delete
 * that share. onCreate clears the shared xqDataBase.listShare, shows a loading dialog and asks
 * mxqHttpThread for the share list. The thread reports back through the handler han, which reads
 * the JSON kept in mSave and fills listShare through getRootDevice. Then a message 0 refreshes the
 * adapter. A swipe-menu click sends a delete request, and its success rebuilds the list from the
 * stored JSON in the same way.
 */
package com.spark.smart;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.spark.http.xqHttpThread;
import com.spark.iosdialog.xqTip;
import com.spark.swipemenulistview.SwipeMenu;
import com.spark.swipemenulistview.SwipeMenuCreator;
import com.spark.swipemenulistview.SwipeMenuItem;
import com.spark.swipemenulistview.SwipeMenuListView;
import com.spark.tcpandudp.xqDevice;
import com.spark.xqjava.xqConst;
import com.spark.xqjava.xqDataBase;
import com.spark.xqjava.xqDialog;
import com.spark.xqjava.xqLog;
import com.spark.xqjava.xqSave;
import com.spark.xqjava.xqSetFullView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareMangerActivity extends Activity {
	private final String TAG = "ShareMangerActivity";
	Intent intent;
	Context mContext;
	Activity mActivity;
	TextView tvBack;
	xqHttpThread mxqHttpThread;
	xqDialog mxqDialog;
	/**
	 * Phone and serial number of the row being deleted, set just before each delete request.
	 */
	String tSN,tSharePhone;

	private SwipeMenuListView mListView;

	xqSave mSave;

	SimpleAdapter adapter;

	@SuppressLint("HandlerLeak")
	Handler han = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Sent by getRootDevice once all parsed rows are in listShare.
			case 0:
				adapter.notifyDataSetChanged();
				break;
			case xqConst.rootDeviceShareDeleteFail:
				xqTip.show(mContext, mxqHttpThread.deviceMsg);
				break;
			// The list is rebuilt from the JSON already held in mSave, not from a new request;
			// with the "no" flag it is only refreshed and so shows empty.
			case xqConst.rootDeviceShareDeleteSuccess:// 获取分享列表
				xqDataBase.listShare.clear();
				if (mSave.getStringData(mSave.deviceRootHaveOrNot).equals("no")) {
					adapter.notifyDataSetChanged();
				} else {
					String json = mSave.getStringData(mSave.deviceListRootShare);
					xqLog.showLog(TAG, json);
					getRootDevice(json);
				}
				break;
			case xqConst.rootDeviceShareFail:
				// Closes the loading dialog from onCreate and nulls it so a later message does not
				// dismiss it twice.
				if(mxqDialog != null){
					mxqDialog.dismiss();
					mxqDialog = null;
				}
				break;
			case xqConst.rootDeviceShareSuccess:
				if(mxqDialog != null){
					mxqDialog.dismiss();
					mxqDialog = null;
				}
				// The "no" flag means there is nothing to list, so only a tip is shown and
				// listShare keeps whatever it held.
				if(mSave.getStringData(mSave.deviceRootHaveOrNot).equals("no")){
					xqTip.show(mContext, "未分享任何设备给他人");
				}else{
					xqDataBase.listShare.clear();
					
					String json = mSave.getStringData(mSave.deviceListRootShare);
					xqLog.showLog(TAG, json);
					getRootDevice(json);
				}
				break;
			default:
				break;
			}

		}
	};
	
	
	/**
	 * Appends one row per array element and never clears, so callers clear listShare first. A
	 * two-object array adds two maps keyed to match the adapter. A missing key or bad JSON throws:
	 * rows added so far stay, but no refresh message is sent.
	 */
	public void getRootDevice(String json){
		try {
			JSONArray jsonArray = new JSONArray(json);
			JSONObject jsonObject;
			for (int i = 0; i < jsonArray.length(); i++) {
				jsonObject = jsonArray.getJSONObject(i);

				Map<String, Object> listItem = new HashMap<String, Object>();
				listItem.put("tvName",jsonObject.getString("pname"));
				listItem.put("tvPhone",jsonObject.getString("sharePhone"));
				listItem.put("tvSn",jsonObject.getString("sn"));
				listItem.put("tvTime",jsonObject.getString("time"));
				
				xqDataBase.listShare.add(listItem);
			}
			han.sendEmptyMessage(0);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sharemanger);
		xqSetFullView.set(this);
		
		xqLog.showLog(TAG, "onCreate");

		mSave = new xqSave(this);
		mContext = this;
		mActivity = this;

		mxqHttpThread = new xqHttpThread(this, han);

		viewInit();

		swiperMenuListViewInit();
		
		// listShare is static and shared, so old rows from an earlier visit are dropped before the
		// request.
		xqDataBase.listShare.clear();
		
		mxqDialog = new xqDialog(mContext, han);
		mxqDialog.startDialog();
		mxqDialog.setCanceledOnTouchOutside(false);
		mxqDialog.setMessage("正在获取数据", false);

		// The answer arrives in han as rootDeviceShareSuccess or rootDeviceShareFail.
		mxqHttpThread.getRootShareList(xqDevice.loginPhone);

	}

	/**
	 * 控件对象的初始化
	 */
	private void viewInit() {
		tvBack = (TextView) this.findViewById(R.id.tvBack);
		tvBack.setOnClickListener(listener);

		mListView = (SwipeMenuListView) findViewById(R.id.listView);

		// The adapter holds the listShare object itself, so the list must be changed in place,
		// never replaced, for refreshes to show.
		adapter = new SimpleAdapter(
				this,
				xqDataBase.listShare,
				R.layout.sharedevice_list,
				new String[] { 
						"tvPhone"
								, "tvSn", "tvName"
								, "tvTime"
						},
				new int[] { 
						R.id.tvPhone, R.id.tvSn, R.id.tvName, R.id.tvTime });

		mListView.setAdapter(adapter);
	}

	/**
	 * 侧滑删除
	 */
	private void swiperMenuListViewInit() {

		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color
						.parseColor("#ff6565")));
				// set item width
				deleteItem.setWidth(dp2px(70));
				// set item title
				deleteItem.setTitle("删除");
				deleteItem.setTitleSize(18);
				// set item title color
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
						// position indexes listShare directly, since the adapter rows follow the
						// same order.
						tSN = (String) xqDataBase.listShare.get(position).get("tvSn");
						tSharePhone = (String) xqDataBase.listShare.get(position).get("tvPhone");
						mxqHttpThread.rootDeleteShare(tSharePhone, xqDevice.loginPhone, tSN);
						return false;
					}
				});
	}

	/**
	 * 将dp转化成px
	 */
	private int dp2px(int dp) {
		// At a density of 2.0, 70 dp gives 140 px; the cast drops any fraction.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 退出
			case R.id.tvBack:
				finish();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onStart() {
		super.onStart();
		xqLog.showLog(TAG, "onStart");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		xqLog.showLog(TAG, "onDestroy");
	}
}
