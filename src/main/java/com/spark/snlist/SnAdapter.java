package com.spark.snlist;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.spark.smart.R;

import java.util.ArrayList;

/**
 * 配网找到的设备序列号列表，选中的显示icon_select_yes
 */
public class SnAdapter extends BaseAdapter {

	Context mContext;
	Handler mHandler;
	ArrayList<SnObj> list;

	public SnAdapter(Context context, Handler handler, ArrayList<SnObj> list) {
		this.mContext = context;
		this.mHandler = handler;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.sn_item, parent, false);
		}
		SnObj obj = list.get(position);
		((TextView) convertView.findViewById(R.id.tvSn)).setText(obj.getSn());
		convertView.findViewById(R.id.tvSelect).setBackgroundResource(
				"YES".equals(obj.getSelectSn()) ? R.drawable.icon_select_yes : R.drawable.icon_select_no);
		return convertView;
	}
}
