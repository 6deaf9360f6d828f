/*
 * Exposes native Android checks and settings shortcuts to a Cordova web layer. execute maps each
 * action string to one branch, which either reports a result through the callback or launches a
 * system settings screen. The type action reads the active network from the connectivity service
 * and replies none, wifi, mobile or unknown. The permission actions each query one fixed
 * permission, and the settings actions start an activity without ever answering the callback.
 */
package com.dalvaren.network;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PermissionHelper;
import org.json.JSONArray;
import org.json.JSONException;

public class network extends CordovaPlugin {
    /**
     * Each permission action checks exactly one of these. Location means the fine-grained
     * permission, so an app holding only coarse location reports no permission.
     */
    private static final String PERMISSION_LOCATION = android.Manifest.permission.ACCESS_FINE_LOCATION;
    private static final String PERMISSION_BLUETOOTH = android.Manifest.permission.BLUETOOTH;
    private static final String PERMISSION_CAMERA = android.Manifest.permission.CAMERA;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if (action.equals("type")) {
            this.getNetworkType(callbackContext);
            return true;
        } else if (action.equals("openUrl")) {
            // Opens the system location settings screen; as with the other settings actions,
            // nothing is sent back to the callback.
            Intent i = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
            cordova.getActivity().startActivity(i);
            return true;
        } else if (action.equals("openWiFi")) {
            Intent i = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
            cordova.getActivity().startActivity(i);
            return true;
        } else if (action.equals("openNotification")) {
            // Links to this application's notification settings.
            Intent localIntent = new Intent();
            // Tests run newest first, so the O branch wins on 8.0 and later and the Lollipop
            // branch covers 5.0 to 7.1.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                localIntent.setData(Uri.fromParts("package", cordova.getActivity().getPackageName(), null));
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {            // 5.0
                localIntent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                // Pass the package name to the intent.
                localIntent.putExtra("app_package", cordova.getActivity().getPackageName());
                // Pass the UID to the intent.
                localIntent.putExtra("app_uid", cordova.getActivity().getApplicationInfo().uid);
            } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {// 4.4
                localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                localIntent.setData(Uri.parse("package:" + cordova.getActivity().getPackageName()));
            } else {
                // Below KitKat only two cases remain: Gingerbread up to 4.3 opens the app details
                // screen by package URI, and Froyo or older opens the legacy installed-app details
                // activity with the package passed as an extra.
                localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {// 2.3
                    localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                    localIntent.setData(Uri.fromParts("package", cordova.getActivity().getPackageName(), null));
                } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {// 2.2
                    localIntent.setAction(Intent.ACTION_VIEW);
                    localIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                    localIntent.putExtra("com.android.settings.ApplicationPkgName", cordova.getActivity().getPackageName());
                }
            }
            // Every version path above has set an action by this point, so the launch always
            // carries a target.
            cordova.getActivity().startActivity(localIntent);
            return true;
        } else if (action.equals("hasLocationPermission")) {
            // Both outcomes go through success, so the web side must compare the returned string
            // rather than rely on the error callback.
            boolean result = PermissionHelper.hasPermission(this, PERMISSION_LOCATION);
            if (result) {
                callbackContext.success("有权限");
            } else {
                callbackContext.success("无权限");
            }
            return true;
        } else if (action.equals("hasBluetoothPermission")) {
            boolean result = PermissionHelper.hasPermission(this, PERMISSION_BLUETOOTH);
            if (result) {
                callbackContext.success("有权限");
            } else {
                callbackContext.success("无权限");
            }
            return true;
        } else if (action.equals("hasCameraPermission")) {
            boolean result = PermissionHelper.hasPermission(this, PERMISSION_CAMERA);
            if (result) {
                callbackContext.success("有权限");
            } else {
                callbackContext.success("无权限");
            }
            return true;
        }
        return false;
    }

    /**
     * Replies exactly once with one of four strings. For example, on a cellular connection getType
     * returns TYPE_MOBILE, so the reply is mobile; an ethernet network falls through to unknown.
     */
    private void getNetworkType(CallbackContext callbackContext) {
        ConnectivityManager connectMgr = (ConnectivityManager) this.cordova.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectMgr == null) {
            callbackContext.success("none");
        } else {
            NetworkInfo mNetworkInfo = connectMgr.getActiveNetworkInfo();
            // A null active network means there is no connection. A network that exists but is not
            // available is also reported as none.
            if (mNetworkInfo == null || !mNetworkInfo.isAvailable()) {
                callbackContext.success("none");
            } else {
                int nType = mNetworkInfo.getType();
                if (nType == ConnectivityManager.TYPE_WIFI) {
                    callbackContext.success("wifi");
                } else if (nType == ConnectivityManager.TYPE_MOBILE) {
                    callbackContext.success("mobile");
                } else {
                    callbackContext.success("unknown");
                }
            }
        }
    }
}
