/*
 * Shows the Wi-Fi entries held in the shared list xqDataBase.listwifi and lets the user pick one.
 * The picked entry's SSID goes back to the caller in the result Intent under "resultString", with
 * RESULT_OK. The adapter reads the shared list on every call instead of keeping a copy, so the
 * rows and the click handler index the same list.
 */
package com.spark.deviceadd;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.spark.smart.R;
import com.spark.wifilist.WiFiListObj;
import com.spark.xqjava.xqDataBase;
import com.spark.xqjava.xqLog;
import com.spark.xqjava.xqSetFullView;

/**
 * 设备扫描到的Wi-Fi列表(xqDataBase.listwifi)，点选一个后以"resultString"返回其SSID
 */
public class SsidListActivity extends Activity {
	private final String TAG = "SsidListActivity";

	TextView tvBack;
	ListView lvShow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ssidlist);
		xqSetFullView.set(this);
		xqLog.showLog(TAG, "onCreate");
		tvBack = (TextView) findViewById(R.id.tvBack);
		// Back only finishes and never calls setResult, so the caller gets the Activity default
		// result, RESULT_CANCELED, with no data.
		tvBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		lvShow = (ListView) findViewById(R.id.lvShow);
		lvShow.setAdapter(adapter);
		lvShow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				// position comes from the same list the adapter counts, so it picks the entry the
				// row showed as long as the list does not change while the screen is open.
				data.putExtra("resultString", xqDataBase.listwifi.get(position).ssid);
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}

	private BaseAdapter adapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return xqDataBase.listwifi.size();
		}

		@Override
		public Object getItem(int position) {
			return xqDataBase.listwifi.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when the ListView offers one and inflates a new row only when
			// it does not.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.wifilist_item, parent, false);
			}
			WiFiListObj wifi = xqDataBase.listwifi.get(position);
			((TextView) convertView.findViewById(R.id.tvSsid)).setText(wifi.ssid);
			((TextView) convertView.findViewById(R.id.tvRssi)).setText("信号:" + wifi.rssi);
			((TextView) convertView.findViewById(R.id.tvBssid)).setText(wifi.bssid);
			return convertView;
		}
	};
}
