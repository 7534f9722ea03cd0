// Stand-in for Umeng update's UmengUpdateAgent: the check compares the version a test has offered
// (offerVersion) with the installed package's version code and answers on the main thread:
// 0 with the response when the offer is newer, 2 when only Wi-Fi is allowed and the device is not
// on Wi-Fi, else 1 (no update). Delta updates are not modelled.
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
    private static boolean onlyWifi = true;
    private static boolean autoPopup = true;
    private static UmengUpdateListener listener;
    private static UpdateResponse offered;

    /** The version the update server offers; null offers none. */
    public static void offerVersion(String version, int versionCode, String updateLog) {
        offered = version == null ? null : new UpdateResponse(version, versionCode, updateLog);
    }

    public static void setUpdateOnlyWifi(boolean only) {
        onlyWifi = only;
    }

    public static void setDeltaUpdate(boolean delta) {
    }

    public static void setUpdateAutoPopup(boolean popup) {
        autoPopup = popup;
    }

    public static void setUpdateListener(UmengUpdateListener updateListener) {
        listener = updateListener;
    }

    public static void update(Context context) {
        forceUpdate(context);
    }

    public static void forceUpdate(final Context context) {
        new Handler(Looper.getMainLooper()).post(() -> {
            NetworkInfo net = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            int status = 1;
            UpdateResponse response = null;
            if (onlyWifi && (net == null || net.getType() != ConnectivityManager.TYPE_WIFI)) {
                status = 2;
            } else if (offered != null && offered.versionCode > installedVersionCode(context)) {
                status = 0;
                response = offered;
            }
            if (listener != null) {
                listener.onUpdateReturned(status, response);
            }
            if (status == 0 && autoPopup) {
                showUpdateDialog(context, response);
            }
        });
    }

    private static long installedVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).getLongVersionCode();
        } catch (Exception e) {
            return 0;
        }
    }

    public static void showUpdateDialog(Context context, UpdateResponse response) {
        new AlertDialog.Builder(context).setTitle(response.version).setMessage(response.updateLog)
                .setPositiveButton(android.R.string.ok, null).show();
    }
}
