/*
 * Calls two static methods of a class looked up by name through reflection, so that class need not
 * be linked at build time. Any lookup or call failure is swallowed, and isRiskUser then returns
 * false.
 */
package com.android.xml;

import java.lang.reflect.Method;

public class A4Bridge {
    public static final boolean isRiskUser(){
        try {
            Class clazz = Class.forName("com.jiayou.ad.a4.A4Manager");
            Method method = clazz.getDeclaredMethod("isRiskUser");
            method.setAccessible(true);
            return (boolean) method.invoke(null);
        }catch (Exception e){

        }
        return false;
    }

    public static void reportWithdraw(String money,String account){
        try {
            Class clazz = Class.forName("com.jiayou.ad.a4.A4Manager");
            Method method = clazz.getDeclaredMethod("onWithdraw",float.class,String.class);
            method.setAccessible(true);
            // Float.parseFloat throws on a null or non-numeric money string; the catch covers that
            // too, and then nothing is reported.
            method.invoke(null,Float.parseFloat(money),account);
        }catch (Exception e){

        }
    }
}
