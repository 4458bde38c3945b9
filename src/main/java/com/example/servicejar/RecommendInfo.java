package com.example.servicejar;

import java.io.Serializable;

public class RecommendInfo implements Serializable {
	public String id;
	public String name;
	public String package_name;
	public String iconurl;
	public String category;
	public String filesize;
	public String version_id;
}
