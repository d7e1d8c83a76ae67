/*
 * Shows a crew's agenda page from the server in an embedded WebView, with a button that closes the
 * screen. onCreate reads the crew id from the launching intent, builds the agenda URL from the
 * server_url string resource and loads it with JavaScript and automatic image loading turned on.
 */
package com.fensavik.app.modules.workorder;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.fensavik.app.R;
import com.fensavik.app.modules.routing.BaseRoutingActivity;

public class CrewAgenda extends BaseRoutingActivity {
    private WebView webView;
    String crewId;
    Button leaveAgenda;
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agenda);
        // If the "crewId" extra is absent this is null, and string concatenation then puts the
        // text "null" into the query.
        crewId = getIntent().getStringExtra("crewId");
        webView = (WebView) findViewById(R.id.webView);
        webView.setWebViewClient(new MyBrowser());
        // For crew 7 the URL ends with agenda/crewworkpage?crew=7 after the server prefix.
        String agendaUrl = getString(R.string.server_url) + "agenda/crewworkpage?crew=" + crewId;
        leaveAgenda = (Button) findViewById(R.id.leaveAgenda);
        leaveAgenda.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                finish();
            }
        });
        // The settings are applied before loadUrl so the first page already runs with JavaScript
        // enabled.
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.loadUrl(agendaUrl);
    }

    // Keeps navigation inside this WebView instead of handing it to a browser
    private class MyBrowser extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }
}
