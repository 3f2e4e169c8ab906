/*
 * Stand-in for the device's contacts provider (authority com.android.contacts), which
 * Robolectric does not have. It keeps contacts and groups in SQLite and serves just the
 * URIs and columns that the contact module uses. Tests register it with
 * Robolectric.setupContentProvider(ContactsProviderStub.class, ContactsContract.AUTHORITY).
 */
package contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

public class ContactsProviderStub extends ContentProvider {
	private static final int RAW_CONTACTS = 1;
	private static final int DATA = 2;
	private static final int PHONES = 3;
	private static final int EMAILS = 4;
	private static final int GROUPS = 5;
	private static final int CONTACT = 6;
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI(ContactsContract.AUTHORITY, "raw_contacts", RAW_CONTACTS);
		MATCHER.addURI(ContactsContract.AUTHORITY, "data", DATA);
		MATCHER.addURI(ContactsContract.AUTHORITY, "data/phones", PHONES);
		MATCHER.addURI(ContactsContract.AUTHORITY, "data/emails", EMAILS);
		MATCHER.addURI(ContactsContract.AUTHORITY, "groups", GROUPS);
		MATCHER.addURI(ContactsContract.AUTHORITY, "contacts/#", CONTACT);
	}
	private SQLiteDatabase mDb;

	@Override
	public boolean onCreate() {
		mDb = SQLiteDatabase.create(null);
		mDb.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER)");
		mDb.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER,"
				+ " mimetype TEXT, data1 TEXT, data2 TEXT)");
		mDb.execSQL("CREATE TABLE groups (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT)");
		// display_name: the name row's data1, else its data2
		mDb.execSQL("CREATE VIEW contacts AS SELECT contact_id AS _id, (SELECT coalesce(data1, data2) FROM data"
				+ " WHERE raw_contact_id = raw_contacts._id AND mimetype = '" + StructuredName.CONTENT_ITEM_TYPE
				+ "') AS display_name FROM raw_contacts");
		mDb.execSQL("CREATE VIEW data_view AS SELECT data.*, raw_contacts.contact_id, display_name FROM data"
				+ " JOIN raw_contacts ON raw_contacts._id = raw_contact_id"
				+ " JOIN contacts ON contacts._id = raw_contacts.contact_id");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		String table = "data_view";
		switch (MATCHER.match(uri)) {
		case RAW_CONTACTS:
			table = "raw_contacts";
			break;
		case GROUPS:
			table = "groups";
			break;
		case CONTACT:
			table = "contacts";
			selection = "_id=?";
			selectionArgs = new String[] { uri.getLastPathSegment() };
			break;
		case PHONES:
		case EMAILS:
			String mimetype = MATCHER.match(uri) == PHONES ? Phone.CONTENT_ITEM_TYPE : Email.CONTENT_ITEM_TYPE;
			selection = DatabaseUtils.concatenateWhere(selection, "mimetype=?");
			selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { mimetype });
			break;
		}
		return mDb.query(table, projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int match = MATCHER.match(uri);
		// Any URI but raw contacts and groups writes a data row here; the real contacts provider
		// throws on URIs it does not know.
		String table = match == RAW_CONTACTS ? "raw_contacts" : match == GROUPS ? "groups" : "data";
		long id = mDb.insert(table, "_id", values);
		// a raw contact joins the contact_id given (the device's aggregation), else makes its own contact
		if (match == RAW_CONTACTS) {
			mDb.execSQL("UPDATE raw_contacts SET contact_id = coalesce(contact_id, _id) WHERE _id = ?",
					new Object[] { id });
		}
		return ContentUris.withAppendedId(uri, id);
	}

	// raw_contacts: the raw contacts that the selection picks, with their data
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		if (MATCHER.match(uri) == GROUPS) {
			return mDb.delete("groups", selection, selectionArgs);
		}
		// Every non-group URI is treated as raw contacts, and rows go at once. For ordinary
		// callers, the real provider only marks raw contacts deleted.
		mDb.delete("data", "raw_contact_id IN (SELECT _id FROM raw_contacts WHERE " + selection + ")",
				selectionArgs);
		return mDb.delete("raw_contacts", selection, selectionArgs);
	}

	// data: the rows that the selection picks, contact_id and display_name included
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// The URI is ignored and only data rows change, unlike the real provider, which updates
		// the table its URI names.
		return mDb.update("data", values, "_id IN (SELECT _id FROM data_view WHERE " + selection + ")",
				selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		// Always null here, whereas the real provider returns a MIME type for its URIs.
		return null;
	}
}
