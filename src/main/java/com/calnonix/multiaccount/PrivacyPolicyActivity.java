/*
 * Displays the privacy policy as an HTML file bundled with the app, in a full-screen WebView.
 */
package com.calnonix.multiaccount;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.welvoria.securespaceaccount.R;

public class PrivacyPolicyActivity extends Activity {

    WebView wvPrivacy;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacypolicylayout);

        wvPrivacy = (WebView)findViewById(R.id.wvPrivacy);
        wvPrivacy.loadUrl("file:///android_asset/PrivacyPolicy-MultiAccountReny.htm");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
