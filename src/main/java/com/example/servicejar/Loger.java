package com.example.servicejar;

import android.util.Log;

public class Loger {
	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}
}
