/*
 * Stand-in for the JS bridge library, which no registry here serves: see BridgeWebView.
 * Answers a page message that names no handler with an empty reply.
 */
package com.github.lzyzsd.jsbridge;

public class DefaultHandler implements BridgeHandler {
    @Override
    public void handler(String data, CallBackFunction function) {
        if (function != null) {
            function.onCallBack("");
        }
    }
}
