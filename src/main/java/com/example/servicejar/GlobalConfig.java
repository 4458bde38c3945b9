package com.example.servicejar;

public class GlobalConfig {
	public static String CHANNEL_ID = "";
	public static String IMEI_ID = "";
	public static final String VERSION_ID = CoreService.version;
	public static final String USERAGENT = "servicejar/" + VERSION_ID;
	// -1 无网络, 1 wifi, 2 net, 3 wap, 4 ctwap
	public static int CURRENT_NETWORK_STATE_TYPE = -1;
	public static boolean isFolatingMenuShow = false;
}
