/*
 * Stand-in for the JS bridge library, which no registry here serves: a small working replacement.
 * The page reaches Java through one @JavascriptInterface object named "JavaBridge":
 * send(handlerName, data, callbackId) runs the named handler (or the default one) on the main
 * thread and answers the page with loadUrl("javascript:WebViewJavascriptBridge._handleResponse(id, data)");
 * response(callbackId, data) is the page's answer to callHandler, which sent
 * "javascript:WebViewJavascriptBridge._handleMessage(name, data, id)" and kept the callback under id.
 */
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class BridgeWebView extends WebView {
    public static final String INTERFACE_NAME = "JavaBridge";

    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    private final Map<String, CallBackFunction> callbacks = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private BridgeHandler defaultHandler = new DefaultHandler();
    private long nextCallbackId = 0;

    public BridgeWebView(Context context) {
        this(context, null);
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addJavascriptInterface(new PageEntry(), INTERFACE_NAME);
    }

    public void registerHandler(String name, BridgeHandler handler) {
        handlers.put(name, handler);
    }

    public void setDefaultHandler(BridgeHandler handler) {
        defaultHandler = handler;
    }

    public void callHandler(String name, String data, CallBackFunction callback) {
        String id;
        synchronized (callbacks) {
            id = "java_cb_" + (++nextCallbackId);
            callbacks.put(id, callback);
        }
        runOnMain(() -> loadUrl("javascript:WebViewJavascriptBridge._handleMessage("
                + JSONObject.quote(name) + "," + JSONObject.quote(data) + "," + JSONObject.quote(id) + ")"));
    }

    private void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    /** The object that the page calls. */
    public class PageEntry {
        @JavascriptInterface
        public void send(String handlerName, String data, String callbackId) {
            runOnMain(() -> {
                BridgeHandler handler = handlerName == null ? null : handlers.get(handlerName);
                if (handler == null) {
                    handler = defaultHandler;
                }
                handler.handler(data, reply -> runOnMain(() -> loadUrl(
                        "javascript:WebViewJavascriptBridge._handleResponse("
                                + JSONObject.quote(callbackId) + "," + JSONObject.quote(reply) + ")")));
            });
        }

        @JavascriptInterface
        public void response(String callbackId, String data) {
            CallBackFunction callback;
            synchronized (callbacks) {
                callback = callbacks.remove(callbackId);
            }
            if (callback != null) {
                runOnMain(() -> callback.onCallBack(data));
            }
        }
    }
}
