/*
 * Shows the Instagram authorization page in a full-screen WebView and turns the redirect it ends
 * on into a long-lived access token. The constructor builds the authorization URL, onCreate loads
 * it, and SourceWebViewClient watches each navigation. Once a URL starting with the redirect URI
 * carries a code, getAccessToken trades it for a short-lived token and then a long-lived one. The
 * result or failure goes to the OnSourceCodeRetrievalListener and the dialog dismisses itself,
 * except on the error-redirect path, which reports without dismissing.
 */
package com.zenvatia.photokit.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.zenvatia.photokit.R;
import com.zenvatia.photokit.network.InstagramApiService;

import io.reactivex.schedulers.Schedulers;

public class InstagramLoginDialog extends Dialog {

    /**
     * For logging purposes.
     */
    private static final String TAG = "Login_Dialog";

    private final String mClientId;
    private final String mRedirectUri;
    private final String mAuthUrl;
    private final String mSecret;
    private final OnSourceCodeRetrievalListener mListener;
    private ProgressBar mProgressBar;
    private WebView mWebView;

    public InstagramLoginDialog(Context context, String url, String clientId, String secret, String redirectUri,
                                OnSourceCodeRetrievalListener listener) {
        super(context, android.R.style.Theme_Light_NoTitleBar);
        // The query is appended to url as plain text with no encoding, so clientId and redirectUri
        // are used exactly as given; the scope asks for profile and media, and response_type=code
        // asks for an authorization code in the redirect.
        mAuthUrl = url + "?client_id=" + clientId + "&redirect_uri=" + redirectUri +
                "&scope=user_profile,user_media&response_type=code";
        mClientId = clientId;
        mSecret = secret;
        mListener = listener;
        mRedirectUri = redirectUri;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_sourcelogin);
        setUpWebView();
    }

    private void setUpWebView() {
        mProgressBar = findViewById(R.id.progress_bar_webview);
        mProgressBar.setVisibility(View.VISIBLE);
        mWebView = findViewById(R.id.webview);
        mWebView.setWebViewClient(new SourceWebViewClient());
        // Scale 0 leaves the first zoom to the WebView default, which together with overview mode
        // and wide viewport fits the page to the dialog width.
        mWebView.setInitialScale(0);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Nothing typed on the login page is kept by the WebView's password or form-data stores.
        mWebView.getSettings().setSavePassword(false);
        mWebView.getSettings().setSaveFormData(false);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        mWebView.setScrollbarFadingEnabled(false);
        mWebView.loadUrl(mAuthUrl);
    }

    private void clearCacheHistoryAndFormData() {
        mWebView.clearCache(true);
        mWebView.clearHistory();
        mWebView.clearFormData();
    }

    private void getAccessToken(final String code) {
        final InstagramApiService service = InstagramApiService.retrofit.create(InstagramApiService.class);
        // Two chained requests: the code is traded for a short-lived token with grant type
        // authorization_code, then concatMap sends that token to the long-lived exchange. The
        // second call starts only after the first succeeds, and an error in either goes straight
        // to the error handler. Both are subscribed on the io scheduler and no observeOn is
        // applied, so the listener and dismiss run on whatever thread the service emits on.
        service.getAccessToken(mClientId, mSecret, "authorization_code", mRedirectUri, code)
                .subscribeOn(Schedulers.io())
                .concatMap(accessToken -> service.getLongLifeAccessToken("ig_exchange_token", mSecret,
                        accessToken.getAccessToken()))
                .subscribe(token -> {
                    mListener.onSuccess(token.getAccessToken());
                    dismiss();
                }, e -> {
                    mListener.onError(e.getMessage());
                    dismiss();
                });
    }

    public interface OnSourceCodeRetrievalListener {
        void onSuccess(String accessToken);

        void onError(String error);
    }

    /**
     * The client to be used to perform page loading.
     */
    private class SourceWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Any URL on the redirect URI is consumed here and never loaded; every other URL
            // returns false so the WebView follows it normally.
            if (url.startsWith(mRedirectUri)) {
                if (url.contains("code=")) {
                    // Takes everything after "code=" and drops its last two characters, e.g.
                    // "<redirect>?code=AB12#_" gives parts[1] "AB12#_" and code "AB12".
                    final String[] parts = url.split("code=");
                    final String code = parts[1].substring(0, parts[1].length() - 2);
                    getAccessToken(code);
                } else if (url.contains("token")) {
                    // Takes the value after the first '=' up to the next '&', e.g.
                    // "<redirect>?access_token=XY9&x=1" gives "XY9", which then goes through the
                    // same code exchange.
                    final String[] parts = url.split("=")[1].split("&");
                    final String code = parts[0];
                    getAccessToken(code);
                } else if (url.contains("error")) {
                    // Reports the text after the last '=', e.g. "...&error_description=denied"
                    // reports "denied"; the dialog stays open.
                    final String[] parts = url.split("=");
                    mListener.onError(parts[parts.length - 1]);
                }
                // Prevent this webview from redirecting.
                return true;
            }
            return false;
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Only the login page itself failing ends the login; a failed image or script does not.
            if (request.isForMainFrame()) {
                mListener.onError(error.toString());
                dismiss();
            }
            // Logged for every failed load, main frame or not.
            Log.d(TAG, "Page error: " + error.toString());
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Shown at each navigation start and hidden in onPageFinished, so it also tracks
            // redirects inside the login flow.
            mProgressBar.setVisibility(View.VISIBLE);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            mProgressBar.setVisibility(View.INVISIBLE);
        }

    }

}
