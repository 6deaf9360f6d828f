/*
 * Hands startup to Cordova's activity, then loads launchUrl, which super.onCreate reads from the
 * configuration first.
 */
package com.beltalix.rubyapp;

import android.os.Bundle;

import org.apache.cordova.CordovaActivity;

/**
 * The app's start: Cordova's activity, which loads the plugins named in res/xml/config.xml.
 */
public class MainActivity extends CordovaActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadUrl(launchUrl);
    }
}
