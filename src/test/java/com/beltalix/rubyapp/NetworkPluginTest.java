/*
 * Boots MainActivity under Robolectric, performs the bridge handshake, then drives the network
 * plugin by action name. Each test sets device state through Robolectric shadows (the active
 * network, granted permissions, the SDK level) before calling exec. It then checks either the
 * encoded reply or the intent the plugin started. startApp must finish before any exec, because
 * the secret it gets goes with every bridge call.
 */
package com.beltalix.rubyapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PermissionInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import org.apache.cordova.ExposedJsApi;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the app and calls the network plugin through Cordova's bridge, as the page's cordova.js does.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkPluginTest {
    private MainActivity activity;
    private ExposedJsApi bridge;
    private int secret;

    @Before
    public void startApp() {
        // setup() runs the activity through creation and resume, so the launch page and plugins
        // are in place before the web view is queried.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView webView = activity.findViewById(100);
        JsPromptResult prompt = new JsPromptResult(result -> { });
        // The gap_init prompt makes Cordova answer with the bridge secret, which is read back from
        // the prompt result; the receiver lambda does nothing because the result is only read.
        shadowOf(webView).getWebChromeClient()
                .onJsPrompt(webView, "file:///android_asset/www/", "", "gap_init:0", prompt);
        secret = Integer.parseInt(prompt.getStringResult());
        bridge = (ExposedJsApi) shadowOf(webView).getJavascriptInterface("_cordovaNative");
    }

    /** Runs an action and returns the one message that the plugin sent back, without its length, or null. */
    private String exec(String action) throws Exception {
        // Uses callback id cb and an empty argument array; null comes back when no message was
        // queued.
        String messages = bridge.exec(secret, "network", action, "cb", "[]");
        // The reply starts with its length and a space, so everything after the first space is the
        // message itself.
        return messages == null ? null : messages.substring(messages.indexOf(' ') + 1);
    }

    private void setNetwork(int type, boolean available) {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A negative type clears the active network; otherwise the network is connected, and
        // available only as the flag says.
        shadowOf(manager).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, available, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void typeNamesTheActiveNetwork() throws Exception {
        setNetwork(ConnectivityManager.TYPE_WIFI, true);
        // Each reply is a success header, then the callback id cb, then s marking a string
        // payload.
        assertEquals("S01 cb swifi", exec("type"));
        setNetwork(ConnectivityManager.TYPE_MOBILE, true);
        assertEquals("S01 cb smobile", exec("type"));
        setNetwork(ConnectivityManager.TYPE_ETHERNET, true);
        assertEquals("S01 cb sunknown", exec("type"));
        // A connected network that is not available still reports none.
        setNetwork(ConnectivityManager.TYPE_WIFI, false);
        assertEquals("S01 cb snone", exec("type"));
        setNetwork(-1, false);
        assertEquals("S01 cb snone", exec("type"));
    }

    @Test
    public void openUrlStartsLocationSettings() throws Exception {
        exec("openUrl");
        assertEquals("android.settings.LOCATION_SOURCE_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void openWiFiStartsWiFiSettings() throws Exception {
        exec("openWiFi");
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void openNotificationStartsThisAppsDetails() throws Exception {
        exec("openNotification");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", started.getAction());
        assertEquals("package:com.beltalix.rubyapp", started.getDataString());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        // Lowering SDK_INT sends the plugin down its older branch, which names the settings
        // component directly instead of using the details action.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.FROYO);
        exec("openNotification");
        assertEquals("com.android.settings.InstalledAppDetails",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eachPermissionActionReportsItsOwnPermission() throws Exception {
        String[][] jobs = {
            {"hasLocationPermission", android.Manifest.permission.ACCESS_FINE_LOCATION},
            {"hasBluetoothPermission", android.Manifest.permission.BLUETOOTH},
            {"hasCameraPermission", android.Manifest.permission.CAMERA},
        };
        // Grants pile up over the loop, so a later action that still gives the first reply proves
        // it ignores permissions granted in earlier passes.
        for (String[] job : jobs) {
            assertEquals("S01 cb s无权限", exec(job[0]));
            shadowOf(activity.getApplication()).grantPermissions(job[1]);
            assertEquals("S01 cb s有权限", exec(job[0]));
        }
    }

    @Test
    public void unknownActionIsInvalid() throws Exception {
        assertEquals("F07 cb sInvalid action", exec("vibrate"));
    }

    @Test
    public void jpushPermissionIsDeclaredByTheApp() throws Exception {
        // Unqualified Manifest is this package's class, not android.Manifest, so the lookup finds
        // the permission the app itself declares.
        PermissionInfo info = activity.getPackageManager().getPermissionInfo(Manifest.permission.JPUSH_MESSAGE, 0);
        assertEquals("com.beltalix.rubyapp", info.packageName);
        assertEquals(PermissionInfo.PROTECTION_SIGNATURE, info.getProtection());
    }
}
