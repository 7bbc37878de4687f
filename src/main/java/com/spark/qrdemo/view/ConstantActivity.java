/*
 * Gives static access to the QRDemoActivity instance through QRDemoActivity.getQRDemoActivity().
 */
package com.spark.qrdemo.view;

import com.spark.qrdemo.QRDemoActivity;

/**
 * <br> <獲取Activity> <br> <>
 */
public class ConstantActivity
{
	public static QRDemoActivity getActivity()
	{
		return QRDemoActivity.getQRDemoActivity();
	}
}
