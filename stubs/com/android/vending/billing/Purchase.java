// Stand-in for Google's in-app billing helper (billing is not rebuilt): an owned item.
package com.android.vending.billing;

public class Purchase {
	private final String sku;

	public Purchase(String sku) {
		this.sku = sku;
	}

	public String getSku() {
		return sku;
	}

	/** 0: purchased. */
	public int getPurchaseState() {
		return 0;
	}

	public String getDeveloperPayload() {
		return "";
	}

	@Override
	public String toString() {
		return "Purchase: " + sku;
	}
}
