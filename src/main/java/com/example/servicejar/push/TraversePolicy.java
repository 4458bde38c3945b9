package com.example.servicejar.push;

import android.util.Log;

import com.example.servicejar.common.dao.greendao.PushAd;

/**
 * Walks the ad list once from first to last and stops on the last ad rather than wrapping around.
 */
public class TraversePolicy extends BasePolicy {
	public TraversePolicy() {
		super();
	}

	@Override
	public boolean isEnd() {
		// This is true only when the cursor is on the last element. With 3 ads the index goes -1,
		// 0, 1, 2, and isEnd becomes true at 2. At -1 it is false, even for a one-ad list.
		return (hasAds() && currentIndex != -1 && currentIndex == ads.size() - 1);
	}

	@Override
	public PushAd next() {
		if (!hasAds()) {
			return null;
		} else if (isEnd()) {
		    Log.w("TraversePolicy", "End of the ad list!!!");
		    Log.w("IPolicy", "Current ad ==  : " + ads.get(currentIndex));
			return (PushAd) ads.get(currentIndex);
		} else {
			currentIndex += 1;
			Log.w("IPolicy", "Current ad ==  : " + ads.get(currentIndex));
			return (PushAd) ads.get(currentIndex);
		}
	}

}
