package com.zallalio.plankchallenge.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class PhoneManager {
    public static boolean isPackageInstalled(String packageName, Context context) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
