package com.example.servicejar;

import java.io.Serializable;

/**
 * A serializable record of four public string fields with no behavior.
 */
public class ScreenInfo implements Serializable {
	public String id;
	public String name;
	public String package_name;
	public String pic;
}
