/*
 * When the WebView starts a download, passes the url and the Content-Disposition value to
 * WebviewActivity.startDownload; the user agent, mime type and content length are dropped, so that
 * handler works from those two values alone.
 */
package app.listeners;

import android.webkit.DownloadListener;

import com.dalsanix.anywhereworks.activity.WebviewActivity;

public final class WebviewDownloadListener implements DownloadListener {
    public final WebviewActivity activity;

    public WebviewDownloadListener(WebviewActivity webviewActivity) {
        this.activity = webviewActivity;
    }

    @Override
    public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        WebviewActivity.startDownload(this.activity, url, contentDisposition);
    }
}
