/*
 * Shows a web page whose address DomainManager picks, behind a background image and a spinning
 * loading indicator. onCreate exposes a WebAppInterface to page scripts under the name "Android",
 * loads channel data through PromoteTools, configures DomainManager and then asks it for a domain.
 * The answer comes back on another thread, so both outcomes are posted to the UI thread: success
 * loads the URL, and failure shows the message as a toast.
 */
package com.game.pawpaw_play;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.tools.DomainManager;
import com.tools.PromoteTools;
import com.tools.WebAppInterface;

public class MainActivity extends Activity {

    public WebView webView;
    public ImageView backgroundImage;
    public ImageView loadingIndicator;
    private boolean webViewShown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        webView = findViewById(R.id.webView);
        backgroundImage = findViewById(R.id.backgroundImage);
        loadingIndicator = findViewById(R.id.loadingIndicator);
        loadingIndicator.startAnimation(AnimationUtils.loadAnimation(this, R.anim.rotate));

        // 页面通过 "Android" 接口调用 showWebView() 后才显示 WebView
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new WebAppInterface(this), "Android");
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing URLs
        // to another app.
        webView.setWebViewClient(new WebViewClient());

        PromoteTools.getInstance().initPromoteInfoFromWalle(this);

        DomainManager domainManager = DomainManager.getInstance(this);
        // Both addresses must be set before getDomain runs; DomainManagerTest shows the local
        // domain is the fallback when no dynamic domain is known.
        domainManager.setLocalDomain(getString(R.string.local_domain));
        domainManager.setDynamicUrl(getString(R.string.dynamic_url));
        domainManager.setStatusCallback(status -> Log.d("MainActivity", status));
        // 回调来自 DomainManager 的工作线程
        domainManager.getDomain(new DomainManager.DomainCallback() {
            @Override
            public void onSuccess(String domain) {
                runOnUiThread(() -> webView.loadUrl(domain));
            }

            @Override
            public void onError(String error) {
                runOnUiThread(() -> Toast.makeText(MainActivity.this, error, Toast.LENGTH_LONG).show());
            }
        });
    }

    public void setWebViewShown(boolean shown) {
        webViewShown = shown;
    }
}
