/*
 * Static forwarders for permission checks in the chat and webview screens, StaticLayout builder
 * creation and WebMessage creation.
 */
package compat.helpers;

import android.text.StaticLayout;
import android.text.TextPaint;
import android.webkit.WebMessage;
import android.webkit.WebMessagePort;

import com.dalsanix.anywhereworks.activity.ChatActivity;
import com.dalsanix.anywhereworks.activity.WebviewActivity;

public final class WebCompat {

    /**
     * Both checks return checkSelfPermission's result, PERMISSION_GRANTED or PERMISSION_DENIED,
     * unchanged.
     */
    public static int checkChatImagesPermission(ChatActivity a) { return a.checkSelfPermission("android.permission.READ_MEDIA_IMAGES"); }
    public static int checkWebviewStoragePermission(WebviewActivity a) { return a.checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE"); }
    /**
     * end marks the end of a text range that starts at 0; width is the actual layout width.
     */
    public static StaticLayout.Builder obtainStaticLayoutBuilder(CharSequence src, int end, TextPaint paint, int width){ return StaticLayout.Builder.obtain(src, 0, end, paint, width); }
    /**
     * Wraps the string payload and the given ports in a single message object for a web message
     * channel.
     */
    public static WebMessage createWebMessage(String data, WebMessagePort[] ports){ return new WebMessage(data, ports); }
}
