/*
 * Resolves resource IDs by type and name at run time through Resources.getIdentifier. It also
 * keeps one instance whose construction tries to load the app package's generated R inner classes.
 */
package com.example.servicejar;

import android.content.Context;

public class MResource {
	private static MResource instance;//实例对象

    /**
     * Each Class.forName call sits in its own try block, so a missing class such as R$anim is
     * skipped without stopping the later lookups.
     */
    private MResource(Context context){
        String packageName = context.getApplicationContext().getPackageName();
        // 预先加载各个R资源类，不存在时忽略
        try {
            Class.forName(packageName + ".R$drawable");
        } catch (ClassNotFoundException e) {
        }
        try {
            Class.forName(packageName + ".R$layout");
        } catch (ClassNotFoundException e) {
        }
        try {
            Class.forName(packageName + ".R$id");
        } catch (ClassNotFoundException e) {
        }
        try {
            Class.forName(packageName + ".R$anim");
        } catch (ClassNotFoundException e) {
        }
        try {
            Class.forName(packageName + ".R$style");
        } catch (ClassNotFoundException e) {
        }
        try {
            Class.forName(packageName + ".R$string");
        } catch (ClassNotFoundException e) {
        }
        try {
            Class.forName(packageName + ".R$array");
        } catch (ClassNotFoundException e) {
        }
    }

    /**
     * 根据R文件的名字获取res的属性id
     * @param clazz 目标属性的类型
     * @param resName 目标属性的名字
     * @return 指定属性的id
     */
    public static int getIdByName(Context context, String clazz, String resName){
        // getIdentifier returns 0 when nothing matches. For example, getIdByName(ctx, "layout",
        // "main") gives 0 if the package has no layout named main.
        return context.getResources().getIdentifier(resName, clazz, context.getPackageName());
    }

    /**
     * 获取单例模式的MResource实例
     * @return MResource的实例
     */
    public static MResource getInstance(Context context){
        // The instance is built with the first caller's context only; contexts passed on later
        // calls are ignored.
        if (instance == null) {
            instance = new MResource(context);
        }

        return instance;
    }

}
