package com.example.servicejar.shortcut;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.example.servicejar.common.util.AppUtils;

import java.util.List;

public class ShortcutHelper {
    public static final String EXTRA_PACKAGE_NAME = "extra_package_name";
    public static String getAuthorityFromPermission(Context context) {
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(PackageManager.GET_PROVIDERS);
        if (packages != null) {
            for (PackageInfo packageInfo : packages) {
                ProviderInfo[] providers = packageInfo.providers;
                if (providers != null) {
                    for (ProviderInfo provider : providers) {
                        String readPermission = provider.readPermission;
                        if (!TextUtils.isEmpty(readPermission) && readPermission.contains("launcher")) {
                            return provider.authority;

                        }

                        String writePermission = provider.writePermission;
                        if (!TextUtils.isEmpty(writePermission) && writePermission.contains("launcher")) {
                            return provider.authority;
                        }
                    }
                }
            }
        }
        return null;
    }

    public static boolean hasShortCut(Context context, String title) {
        try {
            String authority = getAuthorityFromPermission(context);

            if (TextUtils.isEmpty(authority)) {
                if (Build.VERSION.SDK_INT < 8) {
                    authority = "com.android.launcher.settings";
                } else {
                    authority = "com.android.launcher2.settings";
                }
            }

            Uri CONTENT_URI = Uri.parse("content://" + authority + "/favorites?notify=true");
            Cursor cursor = null;
            String[] projection = new String[]{"title"};
            cursor = context.getContentResolver().query(CONTENT_URI, projection, "title=?", new String[]{title}, null);

            if (cursor == null) return false;

            while (cursor.moveToNext()) {
                String name = cursor.getString(cursor.getColumnIndex("title"));

                if (!TextUtils.isEmpty(name) && title.equals(name)) {
                    cursor.close();
                    return true;
                }
            }
            cursor.close();

        } catch (SecurityException e) {
            e.printStackTrace();
        }

        return false;
    }


    public static boolean installUniqueShortcut(Context context, String packageName, String shortcutTitle, Bitmap shortcutIcon) {
        boolean bRet = true;
        if (!AppUtils.hasPackage(context, packageName)) {
            // 判断是否已经装了快捷方式
            if (!hasShortCut(context, shortcutTitle)) {
                if (shortcutIcon != null) {
                    Intent addIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
                    addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutTitle); // 快捷方式的名称
                    addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, shortcutIcon);// 获取快捷键显示的图片

                    addIntent.putExtra("duplicate", false);// 不允许重复创建

                    Intent myIntent = new Intent();
                    myIntent.setClassName(context.getPackageName(), "com.example.servicejar.MainActivity");// 设置点击后的运行程序
                    myIntent.setAction(Intent.ACTION_MAIN);
                    myIntent.putExtra(EXTRA_PACKAGE_NAME, packageName);

                    addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, myIntent);// 设置点击后的运行程序
                    context.sendBroadcast(addIntent);
                } else {
                    bRet = false;
                }
            }
        }

        return bRet;
    }

}
