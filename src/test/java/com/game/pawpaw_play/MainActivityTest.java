/*
 * Checks startup with no server behind dynamic_url. The activity loads local_domain while the
 * background stays visible and the WebView invisible. Calling the bridge's showWebView then swaps
 * them and hides the loading indicator.
 */
package com.game.pawpaw_play;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.tools.DomainManager;
import com.tools.WebAppInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsOnLocalDomainAndBridgeShowsWebView() throws Exception {
        // 无服务应答 dynamic_url 时使用 local_domain
        DomainManager.getInstance(RuntimeEnvironment.getApplication()).clearCurrentDomain();
        // The DomainManager singleton keeps its last domain between tests, hence the clear above,
        // so this start does a fresh lookup.
        MainActivity activity = Launcher.start();
        assertEquals(activity.getString(R.string.local_domain), shadowOf(activity.webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, activity.backgroundImage.getVisibility());
        assertEquals(View.INVISIBLE, activity.webView.getVisibility());

        ((WebAppInterface) shadowOf(activity.webView).getJavascriptInterface("Android")).showWebView();
        // Runs whatever the bridge call queued on the main looper before the visibility checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.webView.getVisibility());
        assertEquals(View.GONE, activity.backgroundImage.getVisibility());
        assertEquals(View.GONE, activity.loadingIndicator.getVisibility());
    }
}
