package con.pelronor.liuzhougjj;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.ContactsContract;
import android.view.ViewGroup;

import com.pelronor.hybird.md.engine.webview.MDWebview;

import contacts.ContactsProviderStub;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

/**
 * MainActivity started under Robolectric on the contacts stand-in, seen as page JavaScript sees it.
 */
public class Page {
	public final MainActivity activity;
	private final ShadowWebView webview;

	public Page() {
		Robolectric.setupContentProvider(ContactsProviderStub.class, ContactsContract.AUTHORITY);
		activity = Robolectric.setupActivity(MainActivity.class);
		webview = shadowOf((MDWebview) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
	}

	// MDBridge.call(module, method, params, "cb"), then its answers
	public List<String> call(String module, String method, String params) {
		((MDWebview) webview.getJavascriptInterface("MDBridge")).call(module, method, params, "cb");
		return answers();
	}

	// each javascript:cb(data,error) that reached the page since the last look, as "data,error"
	public List<String> answers() {
		List<String> answers = new ArrayList<String>();
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		String last = webview.getLastLoadedUrl();
		while (!looper.isIdle()) {
			looper.runOneTask();
			if (webview.getLastLoadedUrl() != last) {
				last = webview.getLastLoadedUrl();
				answers.add(last.substring("javascript:cb(".length(), last.length() - 1));
			}
		}
		return answers;
	}
}
