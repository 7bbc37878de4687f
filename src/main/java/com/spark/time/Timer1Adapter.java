/*
 * Binds a list of timer objects to the rows of a list view, each row showing a time, a repeat
 * summary and a command summary. Each getView call works out the command summary from the serial
 * number prefix. It sets a switch from the row's on/off field and wires listeners that post
 * messages to the given handler, carrying the row position in arg1: 256 when the switch flips and
 * 272 on a long press. The adapter keeps the caller's list by reference, so changes the caller
 * makes show up after the next refresh.
 */
package com.spark.time;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.spark.smart.R;
import com.spark.tcpandudp.xqDeviceObj;
import com.spark.xqjava.xqSwitchButton;

import java.util.ArrayList;

public class Timer1Adapter extends BaseAdapter {
	Context mContext;
	/**
	 * Receives the row events posted from the switch and long-press listeners. Each message gives
	 * the row index in arg1.
	 */
	Handler mHandler;
	LayoutInflater inflater;
	/**
	 * Holds the caller's list itself, not a copy.
	 */
	ArrayList<Timer1Obj> list;
	String TAG = "Timer1Adapter";
	public Timer1Adapter(Context context, Handler handler,
			ArrayList<Timer1Obj> list) {
		this.mContext = context;
		this.mHandler = handler;
		inflater = LayoutInflater.from(context);
		if (list == null) {
			new ArrayList<Timer1Obj>();
		} else {
			this.list = list;
		}
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so the list view shows nothing.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Rows are recycled: a new view is inflated only when convertView is null. Otherwise the
		// holder stored in its tag is reused, which saves repeated findViewById lookups.
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.timer_item, null);
			viewHolder.tvTimer = (TextView) convertView
					.findViewById(R.id.timer);
			viewHolder.tvData = (TextView) convertView.findViewById(R.id.date);
			viewHolder.tvCmd = (TextView) convertView.findViewById(R.id.state);
			viewHolder.tvOnoff = (xqSwitchButton) convertView.findViewById(R.id.onoff1);
			viewHolder.tvItemlist = (RelativeLayout) convertView.findViewById(R.id.itemlist);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.tvTimer.setText(list.get(position).getTime());
		// count tallies the enabled weekdays so that seven enabled days collapse to "every day".
		// For example, Monday and Friday on give "周一 周五 ", all seven give "每天", and none give
		// "一次", the same text as a non-week timer.
		int count = 0;
		String str = "";
		if (list.get(position).getCmdtype().equals("week")) {
			 if (list.get(position).getMonday().equals("on")) {
				 count++;
					str = str + "周一 ";
			}
			if (list.get(position).getTuesday().equals("on")) {
				count++;
				str = str + "周二 ";
			}
			if (list.get(position).getWednesday().equals("on")) {
				count++;
				str = str + "周三 ";
			}
			if (list.get(position).getThursday().equals("on")) {
				count++;
				str = str + "周四 ";
			}
			if (list.get(position).getFriday().equals("on")) {
				count++;
				str = str + "周五 ";
			}
			if (list.get(position).getSaturday().equals("on")) {
				count++;
				str = str + "周六 ";
			}
			if (list.get(position).getSunday().equals("on")) {
				count++;
				str = str + "周日 ";
			}
			if (count >= 7) {
				str = "每天";
			}
			if (count == 0) {
				str = "一次";
			}
		} else {
			str = "一次";
		}
		viewHolder.tvData.setText(str);
		str = "";
		String sn = list.get(position).getSn();
		// The first nine characters of the serial number pick the device family, so sn must be at
		// least nine characters long or substring throws.
		String DeviceType = sn.substring(0, 9);
		if (DeviceType.equals("YT01ZR001")
				|| DeviceType.equals("YT01ZR101")) {
			// For these two families the summary joins state, speed and mode labels. A value that
			// matches none of the constants adds nothing.
			if (list.get(position).getState() == xqDeviceObj.STATE_CLOSE) {
				str = str + "关机 ";
			} else if (list.get(position).getState() == xqDeviceObj.STATE_OPEN) {
				str = str + "开机 ";
			}
			if (list.get(position).getSpeed() == xqDeviceObj.SPEED_ONE) {
				str = str + "一档 ";
			} else if (list.get(position).getSpeed() == xqDeviceObj.SPEED_TWO) {
				str = str + "二档 ";
			} else if (list.get(position).getSpeed() == xqDeviceObj.SPEED_THREE) {
				str = str + "三档 ";
			} else if (list.get(position).getSpeed() == xqDeviceObj.SPEED_FOUR) {
				str = str + "四档 ";
			}
			if (list.get(position).getMode() == xqDeviceObj.MODE_HANDLE) {
				str = str + "手动 ";
			} else if (list.get(position).getMode() == xqDeviceObj.MODE_AUTO) {
				str = str + "自动 ";
			} else if (list.get(position).getMode() == xqDeviceObj.MODE_SLEEP) {
				str = str + "睡眠 ";
			}
		} else if (DeviceType.equals("YT01ZR002")) {
			// The tenth character picks the variant. 0021 reports led2 as route 1; 0022 reports
			// led1 and led3 as routes 1 and 2; 0023 reports all three LEDs. Here sn needs at least
			// ten characters.
			sn = sn.substring(0, 10);
			Log.i(TAG,"sn:"+sn);
			if (sn.equals("YT01ZR0021")) {
				if (list.get(position).getLed2() == xqDeviceObj.LED_OPEN) {
					str = str + "1路开启 ";
				} else if (list.get(position).getLed2() == xqDeviceObj.LED_CLOSE) {
					str = str + "1路关闭 ";
				}
			}else if(sn.equals("YT01ZR0022")) {
				if (list.get(position).getLed1() == xqDeviceObj.LED_OPEN) {
					str = str + "1路开启 ";
				} else if (list.get(position).getLed1() == xqDeviceObj.LED_CLOSE) {
					str = str + "1路关闭 ";
				}
				if (list.get(position).getLed3() == xqDeviceObj.LED_OPEN) {
					str = str + "2路开启 ";
				} else if (list.get(position).getLed3() == xqDeviceObj.LED_CLOSE) {
					str = str + "2路关闭 ";
				}
			}else if (sn.equals("YT01ZR0023")) {
				if (list.get(position).getLed1() == xqDeviceObj.LED_OPEN) {
					str = str + "1路开启 ";
				} else if (list.get(position).getLed1() == xqDeviceObj.LED_CLOSE) {
					str = str + "1路关闭 ";
				}
				if (list.get(position).getLed2() == xqDeviceObj.LED_OPEN) {
					str = str + "2路开启 ";
				} else if (list.get(position).getLed2() == xqDeviceObj.LED_CLOSE) {
					str = str + "2路关闭 ";
				}
				if (list.get(position).getLed3() == xqDeviceObj.LED_OPEN) {
					str = str + "3路开启 ";
				} else if (list.get(position).getLed3() == xqDeviceObj.LED_CLOSE) {
					str = str + "3路关闭 ";
				}
			}		
		} else if (DeviceType.equals("YT01ZR003")) {
			if (list.get(position).getState() == xqDeviceObj.STATE_CLOSE) {
				str = str + "关机 ";
			} else if (list.get(position).getState() == xqDeviceObj.STATE_OPEN) {
				str = str + "开机 ";
			}
		} else if (DeviceType.equals("YT01ZR004")) {
			if (list.get(position).getState() == xqDeviceObj.STATE_CLOSE) {
				str = str + "关机 ";
			} else if (list.get(position).getState() == xqDeviceObj.STATE_OPEN) {
				str = str + "开机 ";
			}
		}
		// Families not matched above leave the command text empty.
		viewHolder.tvCmd.setText(str);
		boolean ischecked = false;
		// The switch is shown checked only when onoff is exactly "on"; any other value shows it
		// unchecked.
		if(list.get(position).getOnoff().equals("on")){
			ischecked = true;
		}
		viewHolder.tvOnoff.userSetChecked(ischecked);
		// Both branches post the same message, so the handler gets only the row position and must
		// work out the new state itself. The listener captures this call's position.
		viewHolder.tvOnoff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Log.i(TAG, "isChecked:"+isChecked);
				if(isChecked){
					Message msg = new Message();
					msg.what = 256;					
					msg.arg1 = position;				
					mHandler.sendMessage(msg);	
				}else{
					Message msg = new Message();
					msg.what = 256;					
					msg.arg1 = position;				
					mHandler.sendMessage(msg);	
				}	
			}
		});
		// Returning true consumes the long press, so no normal click follows it.
		viewHolder.tvItemlist.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				Message msg = new Message();
				msg.what = 272;					
				msg.arg1 = position;				
				mHandler.sendMessage(msg);	
				return true;
			}
		});
		return convertView;
	}
	/**
	 * Caches a row's child views; it is stored as the row view's tag.
	 */
	class ViewHolder {
		TextView tvTimer;
		TextView tvData;
		TextView tvCmd;
		xqSwitchButton tvOnoff;
		RelativeLayout tvItemlist;
	}
}
