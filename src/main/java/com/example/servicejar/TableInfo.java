package com.example.servicejar;

import java.io.Serializable;

public class TableInfo implements Serializable {
	public String id;
	public String name;
	public String package_name;
	public String icon_url;
}
