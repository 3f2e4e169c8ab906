/*
 * A WebView with JavaScript enabled that exposes itself to the page as MDBridge and keeps modules
 * by name. call dispatches by reflection to a method of the named module, and onActivityResult
 * passes each activity result to every module.
 */
package com.pelronor.hybird.md.engine.webview;

import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.pelronor.hybird.md.engine.bridge.MDModule;

import java.util.HashMap;
import java.util.Map;

/**
 * 页面 JavaScript 通过接口 MDBridge 调用已注册的模块.
 */
public class MDWebview extends WebView {
	private Map<String, MDModule> mModules = new HashMap<String, MDModule>();

	public MDWebview(Context context) {
		super(context);
		getSettings().setJavaScriptEnabled(true);
		addJavascriptInterface(this, "MDBridge");
	}

	public void registerModule(String name, MDModule module) {
		// A second module under the same name replaces the first.
		mModules.put(name, module);
	}

	public void onActivityResult(int reqCode, int resultCode, Intent intent) {
		for (MDModule module : mModules.values()) {
			module.onActivityResult(reqCode, resultCode, intent);
		}
	}

	@JavascriptInterface
	public void call(String module, String method, String params, String callbackId) {
		try {
			MDModule target = mModules.get(module);
			// The method must be public and take exactly (String params, String callbackId). An
			// unknown module or method only prints a stack trace, and the page gets no callback.
			target.getClass().getMethod(method, String.class, String.class)
					.invoke(target, params, callbackId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
