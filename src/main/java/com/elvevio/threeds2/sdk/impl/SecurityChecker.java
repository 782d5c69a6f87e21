/*
 * Runs device-integrity checks and records each check that fires as a SecurityIssue with a code, a
 * message and a level. collectSecurityIssues calls the root, debugger, emulator and OS-version
 * checks in that order, so the list keeps that order and is empty when no check fires. Root
 * detection combines build tags, known su file paths and a which su lookup. Emulator detection
 * reads system properties through reflection.
 */
package com.elvevio.threeds2.sdk.impl;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Debug;

import com.elvevio.threeds2.sdk.cfg.Level;
import com.elvevio.threeds2.sdk.cfg.SecurityIssue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class SecurityChecker {
    private static String getSystemProperty(String propName) throws Exception {
        String mPropVal = null;
        // SystemProperties is not part of the public SDK, so it is reached by reflection; any
        // lookup or invoke failure propagates as an Exception.
        Class mClass = Class.forName("android.os.SystemProperties");
        Method mGet = mClass.getMethod("get", new Class[]{String.class});
        // get is static, so invoke ignores its receiver; the Class object only fills that
        // argument.
        Object mOBJ = mClass;
        mPropVal = (String) mGet.invoke(mOBJ, new Object[]{propName});
        return mPropVal;
    }

    private static boolean isOsVersionSupported() {
        // API level 15 or higher passes; a lower level adds issue SW05.
        return Build.VERSION.SDK_INT >= 15;
    }

    public static boolean isDebuggable(Context context) {
        // Both conditions must hold: a debuggable build with no debugger attached returns false,
        // and so does a debugger attached to a non-debuggable build.
        return ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) && Debug.isDebuggerConnected();
    }

    public static List<SecurityIssue> collectSecurityIssues(Context context) {
        List<SecurityIssue> securityIssues = new ArrayList<SecurityIssue>();
        if (isRooted()) {
            securityIssues.add(new SecurityIssue("SW01", "This Device is rooted.", Level.HIGH));
        }
        if (isDebuggable(context)) {
            securityIssues.add(new SecurityIssue("SW04", "The app is debuggable.", Level.MEDIUM));
        }
        if (isEmulator()) {
            securityIssues.add(new SecurityIssue("SW03", "The app is being launched from a non trusted environment.", Level.HIGH));
        }
        if (!isOsVersionSupported()) {
            securityIssues.add(new SecurityIssue("SW05", "This OS version is not supported.", Level.HIGH));
        }
        return securityIssues;
    }

    public static boolean isEmulator() {
        boolean checkProperty = false;
        try {
            // The non-short-circuit | reads every property in turn; if one read throws, the later
            // reads are skipped but any match found earlier is kept.
            checkProperty = (checkProperty | getSystemProperty("ro.hardware").contains("goldfish"));
            checkProperty = (checkProperty | getSystemProperty("ro.product.model").equals("sdk"));
            checkProperty = (checkProperty | getSystemProperty("ro.product.brand").equals("generic"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return checkProperty;
    }

    private static boolean isRooted() {
        // Evaluates left to right and short-circuits, so the su paths and the shell lookup are
        // skipped once an earlier check matches.
        return hasTestKeys() || hasSuBinaryFile() || hasSuCommand();
    }

    private static boolean hasTestKeys() {
        String tags = android.os.Build.TAGS;
        return tags != null && tags.contains("test-keys");
    }

    private static boolean hasSuBinaryFile() {
        // Nine fixed paths; if any one of them exists, the device counts as rooted.
        return new File("/system/app/Superuser.apk").exists()
                ||
                new File("/sbin/su").exists() ||
                new File("/system/bin/su").exists() ||
                new File("/system/xbin/su").exists() ||
                new File("/data/local/xbin/su").exists() ||
                new File("/data/local/bin/su").exists() ||
                new File("/system/sd/xbin/su").exists() ||
                new File("/system/bin/failsafe/su").exists() ||
                new File("/data/local/su").exists();
    }

    private static boolean hasSuCommand() {
        Process process = null;

        try {
            process = Runtime.getRuntime().exec(new String[]{"/system/xbin/which", "su"});
            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            // which prints a path only when su is on its search path, so any output line counts as
            // found.
            if (in.readLine() != null) {
                process.destroy();
                return true;
            } else {
                process.destroy();
                return false;
            }
        } catch (Throwable t) {
            if (process != null) process.destroy();
            return false;
        }
    }

}
