/*
 * Base class for native modules that the page reaches through MDWebview's MDBridge. It keeps the
 * Context and webview it was given, starts activities for a result, and answers the page by
 * loading a javascript: URL. onActivityResult does nothing here.
 */
package com.pelronor.hybird.md.engine.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.pelronor.hybird.md.engine.entity.CallbackInfo;
import com.pelronor.hybird.md.engine.webview.MDWebview;

/**
 * 原生模块基类. 页面通过 MDBridge.call 调用模块的 public 方法 method(params, callback).
 */
public class MDModule {
	protected Context mContext;
	protected MDWebview mWebview;

	public MDModule(Context context, MDWebview webview) {
		mContext = context;
		mWebview = webview;
	}

	/**
	 * mContext must be an Activity, or the cast throws ClassCastException.
	 */
	public void startActivityForResult(Intent intent, int requestCode) {
		((Activity) mContext).startActivityForResult(intent, requestCode);
	}

	public void onActivityResult(int reqCode, int resultCode, Intent intent) {
	}

	// 在 UI 线程回调页面: callbackId(data,error)
	public void excuteCallback(CallbackInfo callbackInfo) {
		// data and error go in as raw text, so callbackId cb, data {"status":true} and error null
		// give javascript:cb({"status":true},null).
		final String url = "javascript:" + callbackInfo.callbackId + "("
				+ callbackInfo.data + "," + callbackInfo.error + ")";
		mWebview.post(new Runnable() {
			@Override
			public void run() {
				mWebview.loadUrl(url);
			}
		});
	}
}
