/*
 * Shows an MDWebview as the whole screen with one module registered under the name "contact". It
 * hands every activity result to the webview.
 */
package con.pelronor.liuzhougjj;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.pelronor.hybird.md.engine.webview.MDWebview;
import com.pelronor.hybird.module.contact.Contact;

public class MainActivity extends Activity {
	private MDWebview mWebview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mWebview = new MDWebview(this);
		mWebview.registerModule("contact", new Contact(this, mWebview));
		setContentView(mWebview);
	}

	@Override
	protected void onActivityResult(int reqCode, int resultCode, Intent intent) {
		super.onActivityResult(reqCode, resultCode, intent);
		// Without this forwarding, a module that called startActivityForResult would never get its
		// result.
		mWebview.onActivityResult(reqCode, resultCode, intent);
	}
}
