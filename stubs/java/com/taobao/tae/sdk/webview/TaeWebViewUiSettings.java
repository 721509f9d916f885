// Stand-in for the trade SDK's web view settings (com.taobao.tae.sdk.webview.TaeWebViewUiSettings); the app sets none.
package com.taobao.tae.sdk.webview;

public class TaeWebViewUiSettings {
}
