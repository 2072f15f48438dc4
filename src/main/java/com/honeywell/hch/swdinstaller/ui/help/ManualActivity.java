/*
 * Shows a legal-terms page in a WebView whose address is built from a fixed country, the device
 * language and a fixed version filled into a format template. initView sets the title and back
 * handling, then configures the WebView before initData loads the URL, so settings and the client
 * are in place before the first load. A loading dialog opens in initData and closes when the inner
 * client reports the page finished. The client hands mailto and tel links to other apps and
 * answers certificate errors with a dialog. Back presses step through the WebView's history before
 * leaving the screen.
 */
package com.honeywell.hch.swdinstaller.ui.help;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.Bind;

import com.honeywell.hch.swdinstaller.R;
import com.honeywell.hch.swdinstaller.framework.view.DialogHelper;
import com.honeywell.hch.swdinstaller.ui.SimpleActivity;
import com.honeywell.mobile.platform.base.util.AppLogger;

public class ManualActivity extends SimpleActivity {
    private static final String TAG = "ManualActivity";

    @Bind(R.id.webView)
    WebView mWebView;
    @Bind(R.id.title_textview_id)
    TextView mTvTitle;
    @Bind(R.id.enroll_back_layout)
    View mBackView;

    private WebSettings mWebSettings;
    private String mLanguage;
    private String mVersion;
    private String mLoadUrl;
    private String mCountry;

    /**
     * Callers start this screen through this intent; it carries no extras because everything the
     * page needs is computed in initData.
     */
    public static Intent buildIntent(Context context) {
        return new Intent(context, ManualActivity.class);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_manual;
    }

    @Override
    protected void initView() {
        mTvTitle.setText(getString(R.string.common_legal_terms));

        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // initWebViewSetting must run before initData, because initData calls loadUrl and the
        // client set there must already be handling the page.
        initStatusBar(R.id.title_id);
        initWebViewSetting();
        initData();
    }

    @Override
    protected void onDestroy() {
        // Passing false clears only the in-memory cache, not the disk files. The WebView is
        // destroyed before super.onDestroy so it is released while the activity still exists.
        mWebView.clearCache(false);
        mWebView.destroy();
        super.onDestroy();
    }

    private void initWebViewSetting() {
        mWebSettings = mWebView.getSettings();
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setBuiltInZoomControls(false);
        // Installs the inner client below, which handles link routing, certificate errors and
        // hiding the loading dialog.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.getSettings().setAllowFileAccess(false);

        // Remove the JavaScript interfaces that WebView exposes by default
        mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
        mWebView.removeJavascriptInterface("accessibility");
        mWebView.removeJavascriptInterface("accessibilityTraversal");
    }

    /**
     * Handles mailto and tel links, SSL errors and the end of page loading.
     */
    private class WebViewClient extends android.webkit.WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true in either link branch stops the WebView from trying to open mailto or
            // tel addresses itself. Every other URL falls through to the default handling.
            if (url.startsWith("mailto:")) {
                MailTo mm = MailTo.parse(url);
                // MailTo splits the link into recipient, subject, body and cc, which
                // newEmailIntent packs into a send intent.
                Intent i = newEmailIntent(mm.getTo(), mm.getSubject(),
                        mm.getBody(), mm.getCc());
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    // No app on this device takes mail or calls; the link then does nothing.
                    AppLogger.logError("ManualActivity", e);
                }
                // After the mail app is started or fails to start, the current page is reloaded in
                // place.
                view.reload();
            } else if (url.startsWith("tel:")) {
                Intent newurl = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    startActivity(newurl);
                } catch (ActivityNotFoundException e) {
                    AppLogger.logError("ManualActivity", e);
                }
            } else {
                return super.shouldOverrideUrlLoading(view, url);
            }

            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            // Both the OK and the Cancel button call handler.cancel, so the page with the
            // certificate error is never loaded, whichever button the user taps.
            DialogHelper.showTwoButtonDialog(ManualActivity.this, null, ManualActivity.this.getString(R.string.common_operation_failed_try_again),
                    null, ManualActivity.this.getString(R.string.common_ok), new DialogHelper.ViewClickListener() {
                        @Override
                        public void onViewClick(View v) {
                            handler.cancel();
                        }
                    }, ManualActivity.this.getString(R.string.common_cancel), new DialogHelper.ViewClickListener() {
                        @Override
                        public void onViewClick(View v) {
                            handler.cancel();
                        }
                    });

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            AppLogger.log(AppLogger.LogLevel.INFO, TAG, " onPageFinished " + url);
            // Closes the dialog opened in initData; a page that never finishes loading leaves it
            // on screen.
            dismissLoadingDialog();
            super.onPageFinished(view, url);
        }
    }

    private void initData() {
        mLanguage = getResources().getConfiguration().locale.getLanguage();
        mVersion = "4";
        mCountry = "CN";

        showLoadingDialog();
        // The language slot gets "CN" for any language code ending in "zh" and "en" for every
        // other, so "zh" yields CN while "fr" or "de" fall back to en. With country CN and version
        // 4, the three positional placeholders become country=CN, language=CN or en, and
        // version=4.
        mLoadUrl = getLocalUrl(getEULAUrl(),
                mCountry,
                mLanguage.endsWith("zh") ? "CN" : "en",
                mVersion);
        AppLogger.log(AppLogger.LogLevel.INFO, TAG, "url: " + mLoadUrl);
        mWebView.loadUrl(mLoadUrl);
    }

    private Intent newEmailIntent(String address, String subject, String body, String cc) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
        intent.putExtra(Intent.EXTRA_TEXT, body);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // Recipient and cc are each wrapped in a one-element array because these extras expect
        // string arrays; the message/rfc822 type limits the chooser to apps that handle mail.
        intent.putExtra(Intent.EXTRA_CC, new String[]{cc});
        intent.setType("message/rfc822");
        return intent;
    }

    private String getLocalUrl(String url, Object... data) {
        // With no format arguments the template is returned untouched; otherwise String.format
        // fills the positional placeholders in the order given.
        return data == null || data.length == 0 ? url : String.format(url, data);
    }

    @Override
    public void onBackPressed() {

        // Pages opened inside the WebView are walked back one at a time; only when its history is
        // empty does the activity close.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }

    }

    public String getEULAUrl() {
        // The three placeholders are positional, %1$s country, %2$s language and %3$s version,
        // matching the argument order in initData.
        return "https://eula-portal.example/hplus/eula/index.html?country=%1$s&language=%2$s&version=%3$s&prj=swd433installer";
    }

}
