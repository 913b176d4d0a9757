// Stand-in for the WebView Flutter plugin's client (the host side of a renderer, not rebuilt
// here): it keeps the resource requests for its Dart side and has no client certificates.
package io.flutter.plugins.webviewflutter;

import android.webkit.ClientCertRequest;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.List;

public class WebViewClientProxyApi {

    public static class WebViewClientImpl extends WebViewClient {
        public final List<WebResourceRequest> requests = new ArrayList<>();

        public static void e(WebViewClientImpl impl, WebView view, WebResourceRequest request) {
            impl.requests.add(request);
        }

        public static void s(WebViewClientImpl impl, WebView view, ClientCertRequest request) {
            request.cancel();
        }
    }
}
