package com.example.servicejar;

import java.io.Serializable;

public class AppInfo implements Serializable {
	public String desc;
	public String url;
	public String filesize;
}
