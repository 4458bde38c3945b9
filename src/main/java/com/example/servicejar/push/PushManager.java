/*
 * Chooses one stored ad and posts it as a notification, and fetches a new ad list from the server
 * when none is left. One instance is shared. Its static context is replaced on each getInstance
 * call and is also read by AdListCallBack. displayAd loads the policy from the database, or starts
 * updatePushAdList if nothing is stored. That request's callback refills the database and calls
 * displayAd again. Each ad shown is reported through ServerApi, and cancelPushAdNoti removes the
 * notification.
 */
package com.example.servicejar.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.example.servicejar.Config;
import com.example.servicejar.CoreService;
import com.example.servicejar.ServerApi;
import com.example.servicejar.common.FileManager;
import com.example.servicejar.common.dao.greendao.DaoMaster;
import com.example.servicejar.common.dao.greendao.DaoSession;
import com.example.servicejar.common.dao.greendao.PushAd;
import com.example.servicejar.common.dao.greendao.PushAdDao;
import com.example.servicejar.common.util.AppUtils;
import com.example.servicejar.common.util.ImageUtil;
import com.example.servicejar.common.util.SLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;
import java.util.Random;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxParams;

public class PushManager {
    final static String TAG = PushManager.class.getSimpleName();
    
    public static final String PUSH_SUFFIX = "  ";
    
    public static final String DATABASE_NAME = "spirit.db";

    /**
     * Created on first use and then reused for every session.
     */
    private static DaoMaster daoMaster;
    
    /**
     * Used for every resource, database and notification lookup. It is set by the constructor and
     * replaced on each later getInstance call.
     */
    static Context mContext = null;
    
    private static PushManager instance = null;

    BasePolicy policy = null;

    private PushManager(Context context) {
        mContext = context;
        // A new instance traverses ads in order. A different policy can be set with setPolicy.
        policy = new TraversePolicy();
    }

    public static void cancelPushAdNoti(Context context) {
        NotificationManager nm = (NotificationManager) context
        .getSystemService(Context.NOTIFICATION_SERVICE);
        // 28 is the same id that displayAd posts with, so this removes that notification.
        nm.cancel(28);
    }

    public static DaoMaster getDaoMaster(Context context) {
        if (daoMaster == null) {
            DaoMaster.OpenHelper helper = new DaoMaster.DevOpenHelper(context, DATABASE_NAME, null);
            SQLiteDatabase db = helper.getWritableDatabase();
            daoMaster = new DaoMaster(db);
        }
        return daoMaster;
    }

	/**
	 * The first call creates the instance. Later calls only swap in the given context and keep the
	 * existing policy.
	 */
	public static PushManager getInstance(Context context) {
        if (instance == null)
            instance = new PushManager(context);
        else 
            mContext = context;
        
        return instance;
        
    }
    
    /**
     * Checks every stored row for an exact package name match, and returns false when the table is
     * empty.
     */
    public static boolean hasAd(Context context,String packageName) {
        List<PushAd> ads = PushManager.getDaoMaster(context).newSession()
                .getPushAdDao().loadAll();
        if(ads == null || ads.size() <= 0)
            return false;
        for(PushAd ad:ads){
            if(ad.getPackageName().equals(packageName))
                return true;
        }
        return false;
    }

	/**
	 * The path is: reload or fetch the list, fetch again when the last ad has been reached,
	 * otherwise show the first ad that is not installed and whose APK file is not found.
	 */
	public void displayAd() {
        if (!Config.isPushAdEnable(mContext)){
            cancelPushAdNoti(mContext);
            return;
        }
        // An empty in-memory list is refilled from the database. If the database is also empty, a
        // fetch is started and nothing is shown now.
        if (!policy.hasAds()) {
            if (hasAds()) {
                DaoSession daoSession = getDaoMaster(mContext).newSession();
                PushAdDao pushAdDao = daoSession.getPushAdDao();
                policy.reset(pushAdDao.loadAll());
            } else {
                updatePushAdList();
                return;
            }
            
        }
        // When the cursor is already on the last ad, a fetch is started in place of showing
        // anything.
        if(policy.isEnd()) {
            updatePushAdList();
            return;
        }
		PushAd ad = null;
		// Example with ads [A, B, C] where A is installed: next gives A (index 0), which is
		// skipped, then B (index 1), which is chosen. The next call gives C, and the call after
		// that finds isEnd and fetches. If every remaining ad is skipped, the loop stops at the
		// last ad and shows nothing.
		while (!policy.isEnd()) {

			PushAd pushAd = policy.next();
			// skip apps that are already installed
			if (AppUtils.hasPackage(mContext, pushAd.getPackageName())) {
				continue;
			} else {
				String downloadApkPath = null;
	            String fileName = pushAd.getPackageName() + "_0.apk";
	            try {
	                downloadApkPath = FileManager.getApksDownloadPath();
	            } catch (FileNotFoundException e) {
	                e.printStackTrace();
	            }
	            // When the download directory can't be resolved, the ad is shown without checking
	            // for its APK.
	            if (TextUtils.isEmpty(downloadApkPath)) {
	                ad = pushAd;
	                break;
	            } else {
					File apkFile = FileManager.getFileByName(mContext,
	                        downloadApkPath, fileName);
	                if (apkFile == null || !apkFile.exists()) {
	                    // apk not downloaded yet, show this ad
	                    ad = pushAd;
	                    break;
	                }
	            }
			}
		}
		// null when every ad left in the list was passed over
		if (ad != null) {
            Context context = mContext;
            // The cursor was left on the chosen ad by next(), so this returns that same ad.
            PushAd pushAd = policy.getCurrAd();
            if(pushAd == null) {
                Log.w(TAG, "displayAd :  null ad");
                return ;
            }
            SLog.d("test","111displayAd == " + pushAd);
			// The layout and view ids are looked up by name in the host package at runtime, so
			// these resources must exist in that app.
			int push_id = context.getResources().getIdentifier(
					"cs_notification_push", "layout", context.getPackageName());
			RemoteViews contentView = new RemoteViews(
					context.getPackageName(), push_id);
			// setup base content view
          String imagePath = FileManager.getImageCachePath(context);
            // This reads the icon that AdListCallBack downloaded to this same path.
            Bitmap bitmap = ImageUtil.parseBitmap(imagePath +FileManager.parseNameOf(pushAd.getIconUrl()));
			int image_id = mContext.getResources().getIdentifier("image", "id", mContext.getPackageName());
			// If the icon is missing or not decodable, the bundled install icon is used.
			if (bitmap == null) {
				int icon_id = mContext.getResources().getIdentifier("cs_install_app_icon", "drawable", mContext.getPackageName());
				bitmap = BitmapFactory.decodeResource(context.getResources(), icon_id);
			}
			contentView.setImageViewBitmap(image_id, bitmap);
			contentView.setTextViewText(mContext.getResources().getIdentifier("tvTitle", "id", mContext.getPackageName()), pushAd.getAppName() );

			contentView.setTextViewText(mContext.getResources().getIdentifier("tvContent", "id", mContext.getPackageName()), pushAd.getDescription());

			// Tapping the notification starts CoreService with the ad's download URL, id and
			// package. The value 2 under noti_download_app is the marker passed with it.
			Intent intent = new Intent(context, CoreService.class);
			intent.putExtra("download_url", pushAd.getLoadUrl());
            intent.putExtra("noti_download_app", 2);
            intent.putExtra("extra_id", pushAd.getId());
            intent.putExtra("package_name", pushAd.getPackageName());
			// A random request code gives each posting its own PendingIntent. FLAG_UPDATE_CURRENT
			// replaces the extras if a request code is ever reused.
			PendingIntent pi = PendingIntent.getService(context, (new Random()).nextInt(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
			int icon_id = mContext.getResources().getIdentifier("cs_install_app_icon", "drawable", mContext.getPackageName());
			// setup notification
			Notification notification = new Notification(icon_id, pushAd.getAppName(), System.currentTimeMillis());
			notification.setLatestEventInfo(context,
			        pushAd.getAppName(), pushAd.getDescription(), pi);
			notification.contentView = contentView;
			// Clear-all does not remove this notification. It goes away only through cancel with
			// id 28 in cancelPushAdNoti, or when another notify replaces it.
			notification.flags |= Notification.FLAG_NO_CLEAR;
			// Notification.priority exists only from API 16, so older devices skip it.
			if (Build.VERSION.SDK_INT >= 16) {
				notification.priority = Notification.PRIORITY_HIGH;
			}
			NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.notify(28, notification);
			// Reports that this package was pushed to the notification bar.
			ServerApi.PushAdApi.tongji(mContext, ServerApi.PushAdApi.TYPE_PUSH_TO_NOTIFICATION,
			        pushAd.getPackageName());

		}
		return;
	}

    /**
     * Loads every row just to test whether the table is non-empty.
     */
    public boolean hasAds() {
        DaoSession daoSession = getDaoMaster(mContext).newSession();
        PushAdDao pushAdDao = daoSession.getPushAdDao();
        return pushAdDao != null && pushAdDao.loadAll().size() > 0;
    }

    public void onDisable() {
        cancelPushAdNoti(mContext);
    }

	/**
	 * The new policy is loaded with the stored ads at once. An empty table leaves it with no ads.
	 */
	public void setPolicy(BasePolicy policy) {
		this.policy = policy;
		DaoSession daoSession = getDaoMaster(mContext).newSession();
		PushAdDao pushAdDao = daoSession.getPushAdDao();
		this.policy.reset(pushAdDao.loadAll());
	}

    /**
     * The request sends the ServerApi parameters plus p set to the host package name.
     * AdListCallBack handles the reply, storing the ads and calling displayAd again.
     */
    public void updatePushAdList() {
        FinalHttp fHttp = new FinalHttp();
        AjaxParams params = ServerApi.PushAdApi.getAjaxParams(mContext);
        params.put("p", mContext.getPackageName());
        fHttp.get("http://push.example/client/spiritnotify/recommend" , params, new AdListCallBack(this));
    }
}
