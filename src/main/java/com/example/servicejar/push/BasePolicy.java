package com.example.servicejar.push;

import android.util.Log;

import com.example.servicejar.common.dao.greendao.PushAd;

import java.util.List;

/**
 * Holds the current ad list and a cursor into it, and subclasses decide how the cursor moves and
 * when the list counts as used up.
 */
public abstract class BasePolicy {

	/**
	 * The raw list is filled only by reset, and it is cast to PushAd when read.
	 */
	List ads;

	/**
	 * -1 means no ad has been chosen yet since the last reset. next() moves it, and getCurrAd
	 * reads the ad at this position.
	 */
	int currentIndex = -1;

    public abstract boolean isEnd();

    /**
     * set next of ads and update index of ads list;
     
     * @return next pushad in the ads list;
     */
    public abstract PushAd next();

    public PushAd getCurrAd() {
        if (hasAds()) {
            return (PushAd) ads.get(currentIndex);
        }
        return null;
    }

    public boolean hasAds() {
    	return (ads != null && ads.size() > 0);
    }

    /**
     * A null or empty list is ignored, so the old ads and the old index stay. Otherwise the old
     * list is cleared and replaced, and the cursor goes back to -1.
     */
    public void reset(List list) {
        if (list != null && list.size() > 0) {
            if (ads != null && ads.size() > 0) {
            ads.clear();
            } 
            ads = list;
            currentIndex = -1;
        } else {
            Log.w("IPolicy", "Reset : empty ad list");
        }
    }

}
