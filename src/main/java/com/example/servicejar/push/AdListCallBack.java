/*
 * Receives the ad list response, replaces the stored ads and starts showing them. The JSON array
 * response is parsed into PushAd rows that are saved to the database. An icon download is started
 * for each ad into the image cache. The new list is then handed to the manager's policy, and a
 * notification is attempted through PushManager.displayAd. Because the result is applied through
 * PushManager's static context and its policy, an instance must already have been created by
 * PushManager.getInstance.
 */
package com.example.servicejar.push;

import com.example.servicejar.CoreService;
import com.example.servicejar.common.FileManager;
import com.example.servicejar.common.dao.greendao.PushAd;
import com.example.servicejar.common.dao.greendao.PushAdDao;
import com.example.servicejar.common.util.SLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;

final class AdListCallBack extends AjaxCallBack<Object> {
    
    private PushManager manager;
    
    /**
     * The manager is kept so the new list can be loaded into its policy and displayed once parsing
     * succeeds.
     */
    AdListCallBack(PushManager manager) {
        super();
        this.manager = manager;
    }

    @Override
    public final void onFailure(Throwable t, int errorNo,
            String strMsg) {
        // A failed request leaves the database and the current policy list unchanged.
        t.printStackTrace();
    }

    @Override
    public final void onStart() {
    }

    @Override
    public final void onSuccess(Object t) {
        // The callback is typed Object, but the response body is expected to be a String; any
        // other type would fail this cast.
        String response = (String) t;
        SLog.d(PushManager.TAG, "loadTaskList: onSuccess  == "
                + response.toString());
        try {
            // A body that is not a JSON array throws JSONException here, which is caught below, so
            // nothing is deleted or displayed.
            JSONArray array = new JSONArray(response);
            if (array != null && array.length() > 0) {
                PushAdDao pushAdDao = PushManager.getDaoMaster(PushManager.mContext)
                        .newSession().getPushAdDao();
                // Stored ads are wiped only when the array is non-empty, so an empty array such as
                // [] keeps the old rows.
                pushAdDao.deleteAll();
                List ads = new ArrayList();
                PushAd pushAd = null;
                for (int i = 0; i < array.length(); i++) {
                    // Each entry is passed to PushAd.newInstance as a string, and entries for
                    // which it returns null are skipped. If every entry is skipped, the table
                    // stays empty and the empty list passed to reset below is ignored, keeping the
                    // old in-memory list.
                    pushAd = PushAd.newInstance(PushManager.mContext, array.getString(i));
                    if (pushAd != null) {
                        ads.add(pushAd);
                        pushAdDao.insert(pushAd);
                        // This is the same path that PushManager.displayAd reads the icon from:
                        // the cache directory plus the name taken from the icon URL.
                        String str = FileManager.getImageCachePath(PushManager.mContext)
                                + FileManager.parseNameOf(pushAd.getIconUrl());
                        SLog.e(PushManager.TAG, "Start loadding image " + pushAd
                                .getIconUrl());
                        // An existing file under that name is removed before the download writes
                        // to the same path.
                        File img = new File(str);
                        if (img.exists()) {
                            img.delete();
                        }
                        FinalHttp fHttp = new FinalHttp();
                        fHttp.download(pushAd.getIconUrl(), str, new ImageDownloadCallBack());
                    }
                }
                    
                // Reset puts the policy index back to -1, so displayAd starts from the first ad in
                // the new list.
                manager.policy.reset(ads);
                manager.displayAd();
                CoreService.registerPushAd(PushManager.mContext);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
          
}
