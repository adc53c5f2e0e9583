/*
 * Shows the send tab as a WebView that loads AppConfig.LIST_PAGE_URL with JavaScript on. The
 * WebView is created in onCreateView, so reloadWebview works only after the view exists.
 */
package net.velrinix.express;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

/** The send tab: a web page in a WebView. */
public class ListFragment extends Fragment {
    private WebView webview;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webview = (WebView) inflater.inflate(R.layout.fragment_list, container, false);
        webview.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps followed links loading inside this WebView instead of
        // handing them to another app.
        webview.setWebViewClient(new WebViewClient());
        webview.loadUrl(AppConfig.LIST_PAGE_URL);
        return webview;
    }

    public void reloadWebview() {
        webview.reload();
    }
}
