/*
 * Stand-in for the JS bridge library, which no registry here serves: see BridgeWebView.
 */
package com.github.lzyzsd.jsbridge;

public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
