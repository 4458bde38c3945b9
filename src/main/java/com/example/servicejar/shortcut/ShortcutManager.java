package com.example.servicejar.shortcut;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import java.io.IOException;
import java.io.InputStream;

public class ShortcutManager {
    private static final String TAG = ShortcutManager.class.getSimpleName();

    public static final String LEWAN_PACKAGE_NAME = "com.baoruan.lewan";
    public static final String XIUBIZHI_PACKAGE_NAME = "com.baoruan.picturestore"; // 秀壁纸包名
    public static final String BAORUAN_LAUNCHER_PACKAGE_NAME = "com.baoruan.launcher2";

    public static final String SHORTCUT_NAME_LEWAN = "乐玩游戏";
    public static final String SHORTCUT_NAME_LAUNCHER = "3D桌面";
    public static final String SHORTCUT_NAME_XIUBIZHI = "秀壁纸";

    private static Context mContext = null;
    private static ShortcutManager instance = null;

    private ShortcutManager(Context context) {
        mContext = context;
    }

    private static Bitmap scaleIconForDensity(Bitmap src) {
        Bitmap dst = src;

        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);

        Log.d(TAG, "displayMetrics.density === " + metrics.density);

        if (metrics.density == 1.5) {
            dst = scaleBitmap(src, 72, 72);
        } else if (metrics.density == 2) {
            dst = scaleBitmap(src, 96, 96);
        } else if (metrics.density == 1) {
            dst = scaleBitmap(src, 48, 48);
        } else if (metrics.density == 3) {
            dst = scaleBitmap(src, 144, 144);
        }

        return dst;
    }

    private static Bitmap scaleBitmap(Bitmap src, int newWidth, int newHeight) {
        if (src == null) {
            return null;
        }

        int oldWidth = src.getWidth();
        int oldHeight = src.getHeight();

        float widthScale = (float) newWidth / oldWidth;
        float heightScale = (float) newHeight / oldHeight;

        Matrix matrix = new Matrix();
        matrix.postScale(widthScale, heightScale);

        Bitmap dst = Bitmap.createBitmap(src, 0, 0, oldWidth, oldHeight, matrix, true);

        return dst;
    }

    public static ShortcutManager getInstance(Context context) {
        if (instance == null) {
            instance = new ShortcutManager(context);
        } else {
            mContext = context;
        }

        return instance;
    }

    public boolean installBaoruanLauncherShortcut() {
        boolean bRet = false;
        InputStream is = null;
        Bitmap bitmap = null;

        try {
            is = mContext.getAssets().open("CoreTop/baoruan_launcher_icon.png");
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
            bitmap = ShortcutManager.scaleIconForDensity(bitmap);

            bRet = ShortcutHelper.installUniqueShortcut(mContext, BAORUAN_LAUNCHER_PACKAGE_NAME, SHORTCUT_NAME_LAUNCHER, bitmap);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bRet;
    }

    public boolean installLewanShortcut() {
        boolean bRet = false;
        InputStream is = null;
        Bitmap bitmap = null;

        try {
            is = mContext.getAssets().open("CoreTop/launcher_icon.png");
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
            bitmap = ShortcutManager.scaleIconForDensity(bitmap);

            bRet = ShortcutHelper.installUniqueShortcut(mContext, LEWAN_PACKAGE_NAME, SHORTCUT_NAME_LEWAN, bitmap);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bRet;
    }

    public void installShortcuts() {
        installXiubizhiShortcut();
        installBaoruanLauncherShortcut();
        installLewanShortcut();
    }

    public boolean installXiubizhiShortcut() {
        boolean bRet = false;
        InputStream is = null;
        Bitmap bitmap = null;

        try {
            is = mContext.getAssets().open("CoreTop/xiubizhi_icon.png");
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
            bitmap = ShortcutManager.scaleIconForDensity(bitmap);

            bRet = ShortcutHelper.installUniqueShortcut(mContext, XIUBIZHI_PACKAGE_NAME, SHORTCUT_NAME_XIUBIZHI, bitmap);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bRet;
    }
}
