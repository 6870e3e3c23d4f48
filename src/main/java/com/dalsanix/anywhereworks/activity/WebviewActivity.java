/*
 * Hosts a JavaScript-enabled WebView under a title bar, with back navigation through the page
 * history. Downloads go through startDownload. It accepts only http and https links. Below Android
 * 10, it first asks for the storage permission and parks the link in pendingUrl.
 * onRequestPermissionsResult then either resumes that download or explains the refusal. The
 * download icon feeds the current page URL, or the starting URL, into the same path.
 */
package com.dalsanix.anywhereworks.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import app.listeners.ActionClickRouter;
import app.listeners.CommonActivityClickRouter;
import app.listeners.WebviewDialogClickListener;
import app.listeners.WebviewDownloadListener;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.customviews.LatoTextView;
import compat.helpers.NotificationCompat2;

/**
 * Shows a web page (billing, refer a friend, ...) under a title. Extras: web_view_title,
 * web_view_url and web_view_download, which shows the download icon. Downloads started by the
 * page or by the icon go through DownloadManager into the public Downloads folder.
 */
public class WebviewActivity extends FragmentActivity {

    /**
     * Read by the dialog listener; no flag is set.
     */
    public static final int DEFAULT_FLAG = 0;
    /**
     * Matched in onRequestPermissionsResult, so results of other requests are ignored.
     */
    static final int STORAGE_PERMISSION_REQUEST = 1001;

    WebView webView;
    ProgressBar progressBar;
    /**
     * Kept after loading, because the download icon falls back to it when the web view has no
     * current URL.
     */
    String webUrl;
    /**
     * The download waiting for the storage permission.
     */
    String pendingUrl, pendingContentDisposition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        LatoTextView titleText = findViewById(R.id.web_view_title);
        ImageView backIcon = findViewById(R.id.web_view_back);
        ImageView downloadIcon = findViewById(R.id.web_view_download);
        webView = findViewById(R.id.webview);
        progressBar = findViewById(R.id.progressBar2);

        titleText.setText(getIntent().getStringExtra("web_view_title"));
        webUrl = getIntent().getStringExtra("web_view_url");
        backIcon.setOnClickListener(new ActionClickRouter(this, 10));
        // The icon is hidden unless the caller asks for it, but its click handler is always
        // attached.
        downloadIcon.setVisibility(getIntent().getBooleanExtra("web_view_download", false) ? View.VISIBLE : View.GONE);
        downloadIcon.setOnClickListener(new CommonActivityClickRouter(this, 7));

        WebSettings settings = webView.getSettings();
        // Pages get JavaScript and DOM storage. Without them, pages that rely on scripts or local
        // storage do not work.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
            }
        });
        webView.setDownloadListener(new WebviewDownloadListener(this));
        // With no URL extra, nothing is loaded and the page stays blank.
        if (webUrl != null) {
            webView.loadUrl(webUrl);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first walks the page history. It leaves the screen only when there is nothing to go
        // back to.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for other request codes, or with no download waiting, are ignored.
        if (requestCode != STORAGE_PERMISSION_REQUEST || pendingUrl == null) {
            return;
        }
        String url = pendingUrl;
        // The pending URL is cleared before acting, so a second result cannot start the same
        // download again.
        pendingUrl = null;
        // An empty grantResults, as with a cancelled request, counts as refused.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startDownload(this, url, pendingContentDisposition);
        } else {
            new AlertDialog.Builder(this)
                    .setTitle("Permission needed")
                    .setMessage("Allow storage access to download files.")
                    .setPositiveButton("OK", new WebviewDialogClickListener(1))
                    .show();
        }
    }

    /**
     * The file name comes from the URL and the Content-Disposition header. Below Android 10 the
     * public Downloads folder needs the storage permission, which is asked for first.
     */
    public static void startDownload(WebviewActivity activity, String url, String contentDisposition) {
        // URLUtil.isNetworkUrl accepts only http and https, so links such as data: or blob: are
        // silently skipped.
        if (url == null || !URLUtil.isNetworkUrl(url)) {
            return;
        }
        // Q is Android 10. From there on, the public Downloads folder is written without this
        // permission.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                && NotificationCompat2.checkWriteStoragePermission(activity) != PackageManager.PERMISSION_GRANTED) {
            activity.pendingUrl = url;
            activity.pendingContentDisposition = contentDisposition;
            // The download stops here and resumes in onRequestPermissionsResult with the saved URL
            // and header.
            activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_PERMISSION_REQUEST);
            return;
        }
        // For example, ".../files/report.pdf" with no Content-Disposition header gives
        // "report.pdf".
        String fileName = URLUtil.guessFileName(url, contentDisposition, null);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        // The page's session cookies go along, so pages behind a login still download.
        String cookies = CookieManager.getInstance().getCookie(url);
        if (cookies != null) {
            request.addRequestHeader("cookie", cookies);
        }
        request.setTitle(fileName);
        // The system notification stays visible while the download runs and after it completes.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        DownloadManager downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        downloadManager.enqueue(request);
        Toast.makeText(activity, "Downloading " + fileName, Toast.LENGTH_SHORT).show();
    }

    /**
     * The download icon saves what is shown: the current page, or the URL it was opened with.
     */
    public static void downloadImage(WebviewActivity activity) {
        // getUrl is null before any page has loaded. In that case the URL from the intent is used,
        // and with no header the name comes from the URL alone.
        String url = activity.webView.getUrl();
        startDownload(activity, url != null ? url : activity.webUrl, null);
    }
}
