/*
 * Displays one work order image from the server in a zoomable WebView, with a button that finishes
 * the activity. onCreate reads the path, property, image number and company from the intent,
 * clears the cache, configures the view, builds the image URL and loads it.
 */
package com.fensavik.app.modules.workorder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.fensavik.app.R;

public class WebViewActivity extends Activity
{
    WebView webView;
    Button doneButton;
    String woId;
    String selectedPropertyId;
    String imageNum;
    String companyId;

    public void back()
    {
        finish();
    }

    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        setContentView(R.layout.activity_webview);
        // Lowercased so the file name matches regardless of case; a missing "path" extra throws a
        // NullPointerException here.
        woId = intent.getStringExtra("path").toLowerCase();
        selectedPropertyId = intent.getStringExtra("property_id");
        // Must not be null, because the URL step calls equals on it; for company 3, property 12,
        // path "WO55" and imageNum "2" the file is files/company/3/property/12/wo55-2.jpg.
        imageNum = intent.getStringExtra("imageNum");
        companyId = intent.getStringExtra("companyId");
        doneButton = ((Button) findViewById(R.id.woBackButton));
        doneButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                back();
            }
        });
        webView = ((WebView) findViewById(R.id.webView1));
        // Clearing the cache, disk files included, makes a replaced image on the server be fetched
        // again.
        webView.clearCache(true);
        // Together with the wide viewport this first shows the image zoomed out to the screen
        // width.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setBuiltInZoomControls(true);
        // Image file name is the work order id, with "-<imageNum>" appended when an image number is given
        String imageUrl = getString(R.string.server_url) + "files/company/" + companyId + "/property/" + selectedPropertyId + "/" + woId + (imageNum.equals("") ? "" : "-" + imageNum) + ".jpg";
        webView.setWebViewClient(new HelloWebViewClient());
        webView.loadUrl(imageUrl);
    }

    private class HelloWebViewClient
            extends WebViewClient
    {
        private HelloWebViewClient() {}

        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // Returning false lets the WebView load the requested URL itself.
            return false;
        }
    }
}
