/*
 * Click handler for CoreService's floating table: a click while the table is visible calls
 * onDownloadDetailClicked, then hides the table and clears tableShow; clicks on a hidden table do
 * nothing.
 */
package com.example.servicejar;

import android.view.View;

final class HideTableClickListener implements View.OnClickListener {

	private CoreService coreService;

	HideTableClickListener(CoreService coreService) {
		this.coreService = coreService;
	}

	@Override
	public final void onClick(View view) {
		// 下载详情
		if (coreService.tableLayout.getVisibility() == View.VISIBLE) {
			coreService.onDownloadDetailClicked();
			coreService.tableLayout.setVisibility(View.GONE);
			coreService.tableShow = false;
		}
	}
}
