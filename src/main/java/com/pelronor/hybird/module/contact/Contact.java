/*
 * Gives a web page access to the device address book through the MDModule bridge. Each public
 * operation takes a JSON params string and a callback id, reads or writes the Android contacts
 * provider, and answers through a per-operation result helper; every helper ends in
 * handleCallback. Contact picking takes two steps: select stores its callback id in the static
 * selectCallback and launches the system picker, then onActivityResult reads that field when the
 * picker returns. Group checks in add, move, createGroup, deleteGroup and the picker path all go
 * through getqueryGroups. Success replies carry a status flag as data, and failures carry a
 * one-entry code-to-message object as the error.
 */
package com.pelronor.hybird.module.contact;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;

import com.pelronor.hybird.md.engine.bridge.MDModule;
import com.pelronor.hybird.md.engine.entity.CallbackInfo;
import com.pelronor.hybird.md.engine.util.MDGsonUtil;
import com.pelronor.hybird.md.engine.util.MDTextUtil;
import com.pelronor.hybird.md.engine.webview.MDWebview;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Contact extends MDModule {
	/**
	 * Request code given to startActivityForResult in select and matched again in
	 * onActivityResult.
	 */
	private static final int REQUEST_CONTACT_SELECT = 0;
	/**
	 * Column read from Data rows to find which aggregated contact a row belongs to, and also used
	 * in selections.
	 */
	private static final String COLUMN_CONTACT_ID = "contact_id";
	private static final String MIMETYPE_STRING_NAME = "vnd.android.cursor.item/name";
	private static final String COLUMN_MIMETYPE = "mimetype";
	/**
	 * COLUMN_NUMBER, COLUMN_NAME and COLUMN_EMAIL all name the generic data1 column; what it holds
	 * depends on the row's mimetype. Move and add also write a group row id into it on
	 * group-membership rows.
	 */
	private static final String COLUMN_NUMBER = "data1";
	private static final String COLUMN_NAME = "data1";
	private static final String MIMETYPE_STRING_PHONE = "vnd.android.cursor.item/phone_v2";
	private static final String COLUMN_EMAIL = "data1";
	private static final String MIMETYPE_STRING_EMAIL = "vnd.android.cursor.item/email_v2";
	/**
	 * Static, so every instance shares it. A second select before the picker returns overwrites
	 * it, and handleSelect replies to whichever id was stored last.
	 */
	private static String selectCallback;
	private static int add;

	public Contact(Context context, MDWebview webview) {
		super(context, webview);
	}

	/**
	 * Returns nothing itself: the reply is sent later from onActivityResult, and params is not
	 * read.
	 */
	public void select(String params, String callback) {
		this.selectCallback = callback;
		Intent intent = new Intent();
		// A PICK action on the contact directory type opens the system contact picker; the chosen
		// contact's Uri comes back in the result intent.
		intent.setAction("android.intent.action.PICK");
		intent.setType("vnd.android.cursor.dir/contact");
		startActivityForResult(intent, REQUEST_CONTACT_SELECT);
	}

	/**
	 * Empty params are ignored without any callback.
	 */
	public void add(String params, String callback) {
		if (!MDTextUtil.isEmpty(params)) {
			handleAdd(params, callback);
		}
	}

	/**
	 * getId reads the "ids" array. Entries it could not parse are left as 0, which handleDelete
	 * skips.
	 */
	public void delete(String params, String callback) {
		if (!MDTextUtil.isEmpty(params)) {
			int[] id = getId(params);
			handleDelete(id, callback);
		}
	}

	/**
	 * Only the "phones" array is read here; handleUpdate parses the rest of params again with
	 * Gson. A missing key throws and is only printed, so no callback is sent.
	 */
	public void update(String params, String callback) {
		if (!MDTextUtil.isEmpty(params)) {
			try {
				JSONObject jsonObject = new JSONObject(params);
				JSONArray phoneJSA = jsonObject.getJSONArray("phones");
				int len = phoneJSA.length();
				String usernumber = null;
				String worknumber = null;
				for (int i = 0; i < len; i++) {
					JSONObject phoneJsonObject = (JSONObject) phoneJSA.get(i);
					// The first phone object is read under key 住宅. Every later object is read
					// under 工作, so the last one wins: for [{"住宅":"1"},{"工作":"2"},{"工作":"3"}],
					// usernumber is "1" and worknumber is "3".
					if (i == 0) {
						usernumber = phoneJsonObject.getString("住宅");
					} else {
						worknumber = phoneJsonObject.getString("工作");
					}
				}
				handleUpdate(usernumber, worknumber, params, callback);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Moves a contact into an existing group by rewriting its group-membership rows. Codes: 0 on
	 * success, 1 when the contact id is not found, 2 when the target group is not found.
	 * Exceptions are only printed and send no callback.
	 */
	public void move(String params, String callback) {
		if (!MDTextUtil.isEmpty(params)) {
			try {
				JSONObject jsonObject = new JSONObject(params);
				int newgroupId = 0;
				int id = jsonObject.getInt("id");
				List<Integer> grouplist;
				List<Integer> idlist = new ArrayList<Integer>();
				// Reads contact_id from every Data row. A contact has one row per data item, so
				// its id appears several times in idlist.
				Cursor idcursor = mContext.getContentResolver()
						.query(Data.CONTENT_URI, null, null, null, null);
				grouplist = new ArrayList<Integer>();
				int oldid;
				while (idcursor.moveToNext()) {
					oldid = idcursor.getInt(idcursor
							.getColumnIndex(COLUMN_CONTACT_ID));
					idlist.add(oldid);
				}
				// Stops at the first matching row through the break below, so the duplicate ids do
				// not repeat the work.
				for (int i = 0; i < idlist.size(); i++) {
					if (idlist.get(i) == id) {
						newgroupId = jsonObject.getInt("groupId");
						// The group id list is only built once a matching contact is found.
						List<QueryGroupsParams> list = getqueryGroups();
						for (int index = 0; index < list.size(); index++) {
							grouplist.add(list.get(index).getGroupId());
						}

						for (int j = 0; j < grouplist.size(); j++) {
							if (grouplist.get(j) == newgroupId) {
									ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
									// The selection matches every group-membership row of the
									// contact. A contact in two groups ends up with both rows
									// pointing at newgroupId.
									ops.add(ContentProviderOperation
											.newUpdate(Data.CONTENT_URI)
											.withSelection("contact_id=? AND "
															+ COLUMN_MIMETYPE
															+ "=?",
													new String[] {
															id + "",
															"vnd.android.cursor.item/group_membership" })
											.withValue(COLUMN_NUMBER,
													newgroupId + "").build());
									mContext.getContentResolver().applyBatch(ContactsContract.AUTHORITY,
											ops);
									handleMoveRet(callback, true, 0);
									return;
							} else {
								// Code 2 is sent only after the last group id has been compared
								// without a match. An empty group list sends no callback at all.
								if (j == grouplist.size() - 1) {
									handleMoveRet(callback, false, 2);
								}
							}
						}
						break;
					} else {

						// Code 1 is sent only when the scan reaches the last Data row without a
						// match. If the Data table is empty, nothing is sent.
						if (i == idlist.size() - 1) {
							handleMoveRet(callback, false, 1);
						}
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Converts "ids" into an int array. getQueryData then sends one callback for each id that
	 * resolves to a contact with a phone row.
	 */
	public void query(String params, String callback) {
		if (!MDTextUtil.isEmpty(params)) {
			try {
				JSONObject jsonObject = new JSONObject(params);
				JSONArray idsjsonArray = jsonObject.getJSONArray("ids");
				int[] ids = new int[idsjsonArray.length()];
				for (int i = 0; i < idsjsonArray.length(); i++) {
					ids[i] = idsjsonArray.getInt(i);
				}
				getQueryData(ids, callback);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The keyword is matched as a substring of display names. The number of callbacks depends on
	 * how many phone rows match.
	 */
	public void queryByKeyword(String params, String callback) {
		if (!MDTextUtil.isEmpty(params)) {
			try {
				JSONObject jsonObject = new JSONObject(params);
				String keyword = jsonObject.getString("keyword");
				getqueryByKeywordData(keyword, callback);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * If a group with exactly the same title already exists, the method returns without a
	 * callback.
	 */
	public void createGroup(String params, String callback) {
		if (!MDTextUtil.isEmpty(params)) {
			try {
				JSONObject jsonObject = new JSONObject(params);
				String groupName = jsonObject.getString("groupName");
				List<QueryGroupsParams> list = getqueryGroups();
				for (int index = 0; index < list.size(); index++) {
					QueryGroupsParams queryGroupsParams = list.get(index);
					if (groupName.equals(queryGroupsParams.getGroupName())) {
						return;
					}
				}
				ContentValues values = new ContentValues();
				values.put(Groups.TITLE, groupName);

				// Only the title is set. The new group's row id is parsed from the returned Uri;
				// for example, a Uri ending in /groups/7 gives groupId 7.
				Uri groupUri = mContext.getContentResolver().insert(
						Groups.CONTENT_URI, values);
				handleCreateGroup(callback, true, 0, ContentUris.parseId(groupUri));

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Replies with code 0 when the group id exists and is deleted, or code 1 when it is absent
	 * from the group list.
	 */
	public void deleteGroup(String params, String callback) {
		if (!MDTextUtil.isEmpty(params)) {
			try {
				JSONObject jsonObject = new JSONObject(params);
				int groupId = jsonObject.getInt("groupId");

				List<QueryGroupsParams> list = getqueryGroups();
				for (int i = 0; i < list.size(); i++) {
					QueryGroupsParams queryGroupsParams = list.get(i);
					if (groupId == queryGroupsParams.getGroupId()) {

						// The caller_is_syncadapter=true parameter makes the contacts provider
						// remove the group row, rather than only flagging it as deleted.
						mContext.getContentResolver().delete(
								Uri.parse(Groups.CONTENT_URI + "?caller_is_syncadapter=true"),
								"_id=" + groupId, null);

						handleDeleteGroup(callback, true, 0);
						break;
					} else if (i == list.size() - 1) {
						handleDeleteGroup(callback, false, 1);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * params is ignored and the reply is always a success listing every group row.
	 */
	public void queryGroups(String params, String callback) {
		List<QueryGroupsParams> list = getqueryGroups();
		getGroupsData(callback, true, 0, list);
	}

	/**
	 * Sends one callback per member contact, each carrying a one-element "groups" array. A group
	 * with no members, or an unknown id, gets code 1.
	 */
	public void queryByGroupId(String params, String callback) {
		if (!MDTextUtil.isEmpty(params)) {
			try {
				JSONObject jsonObject = new JSONObject(params);
				int groupid = jsonObject.getInt("groupId");
				List<QueryByGroupIdParams> list = getAllContactsByGroupId(groupid);
				if(list.size() > 0){
					for (int i = 0; i < list.size(); i++) {
						QueryByGroupIdParams queryByGroupIdParams = list.get(i);
						handleQueryByGroupId(callback, true, 0, queryByGroupIdParams);
					}
				}else{
					handleQueryByGroupId(callback, false, 1, null);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Handles the picker result requested by select. It gathers name, last phone number, last
	 * email and group, then replies through handleSelect.
	 */
	@Override
	public void onActivityResult(int reqCode, int resultCode, Intent intent) {
		switch (reqCode) {
		
			case REQUEST_CONTACT_SELECT:
				String contactId = null;
				String username = null;
				String usernumber = null;
				String email =  null;
				int groupId = 0;
				if (resultCode == Activity.RESULT_OK) {
					Uri contactData = intent.getData();
					@SuppressWarnings("deprecation")
					Cursor cursor = mContext.getContentResolver().query(
							contactData, null, null, null, contactId);
					// The picked Uri is expected to yield one row; its display name and _id come
					// from that row.
					cursor.moveToFirst();
					username = cursor.getString(cursor
							.getColumnIndex("display_name"));
					contactId = cursor.getString(cursor
							.getColumnIndex(Contacts._ID));
					cursor.close();
					// 获取手机号
					@SuppressWarnings("deprecation")
					Cursor phone = mContext.getContentResolver().query(
							Phone.CONTENT_URI, null,
							Phone.CONTACT_ID + " = " + contactId, null, null);
					// With several phone rows, each one overwrites usernumber, so the last number
					// returned is reported. The email loop below works the same way.
					while (phone.moveToNext()) {
						usernumber = phone.getString(phone
								.getColumnIndex(Phone.NUMBER));
					}
					phone.close();
					
					// 获取email
					@SuppressWarnings("deprecation")
					Cursor emailCursor = mContext.getContentResolver().query(
							Email.CONTENT_URI, null,
							Email.CONTACT_ID + " = " + contactId, null, null);
					while (emailCursor.moveToNext()) {
						email = emailCursor.getString(emailCursor.getColumnIndex(Email.ADDRESS));
					}
					emailCursor.close();
					// Finds the contact's group by listing the members of every group. If the
					// contact belongs to several groups, the last group scanned wins; it stays 0
					// if none.
					List<Integer> grouplist = new ArrayList<Integer>();
					List<QueryByGroupIdParams> querylist;
					List<QueryGroupsParams> list = getqueryGroups();
					for (int index = 0; index < list.size(); index++) {
						grouplist.add(list.get(index).getGroupId());
					}
					for(int i=0;i<grouplist.size();i++){
						querylist = getAllContactsByGroupId(grouplist.get(i));
						for(int j=0;j<querylist.size();j++){
							// Works because getAllContactsByGroupId replaces each entry's id with
							// the aggregated contact id, which is the id the picker returned.
							if(contactId.equals(querylist.get(j).getId()+"")){
								groupId = querylist.get(j).getGroupId();
							}
						}
					}
					handleSelect(true, 0, contactId, username, usernumber, email,groupId);

				} else {
					// Any result other than RESULT_OK, such as a cancelled picker, is reported as
					// code 1 with null fields and group 0.
					handleSelect(false, 1, contactId, username,
							usernumber, email,groupId);
				}
				break;
		}
		// Called after the local handling, whatever the request code.
		super.onActivityResult(reqCode, resultCode, intent);
	}

	/**
	 * Gson maps names, email and company into ContactParams, while groupId and phones are read
	 * with JSONObject. The contact is created only if groupId matches an existing group; otherwise
	 * code 1 is sent.
	 */
	public void handleAdd(String params, String callback) {
		if (!MDTextUtil.isEmpty(params)) {
			ContactParams con = MDGsonUtil.getInstance().fromJson(params,
					ContactParams.class);
			try {
				JSONObject jsonObject = new JSONObject(params);
				int groupId = jsonObject.getInt("groupId");
				JSONArray phoneJSA = jsonObject.getJSONArray("phones");
				int len = phoneJSA.length();
				String usernumber = null;
				String worknumber = null;
				List<QueryGroupsParams> list = getqueryGroups();
				for (int i = 0; i < list.size(); i++) {
					QueryGroupsParams queryGroupsParams = list.get(i);
					if (groupId == queryGroupsParams.getGroupId()) {
						for (int j = 0; j < len; j++) {
							JSONObject phoneJsonObject = (JSONObject) phoneJSA.get(j);
							// Same phone-key rule as update: the first object is read under 住宅,
							// and later objects under 工作, where the last one wins.
							if (j == 0) {
								usernumber = phoneJsonObject.getString("住宅");
							} else {
								worknumber = phoneJsonObject.getString("工作");
							}
						}
						// 插数据
						ContentValues values = new ContentValues();
						// 在raw_contacts 插入一条数据，并返回id，用这个id继续在其他表插入联系人姓名等信息
						Uri rawContactUri = mContext.getContentResolver().insert(
								RawContacts.CONTENT_URI, values);
						// The new raw contact's row id is parsed from the returned Uri. Every Data
						// row inserted below carries it, so they all belong to this contact.
						long rawContactId = ContentUris.parseId(rawContactUri);
						// 清空values
						values.clear();
						// 姓名

						values.put(StructuredName.RAW_CONTACT_ID, rawContactId);
						values.put(
								COLUMN_MIMETYPE,
								MIMETYPE_STRING_NAME);
						// Last name and first name are joined with no separator; for example, "Li"
						// and "Lei" are stored as "LiLei".
						values.put(StructuredName.GIVEN_NAME,con.lastName + con.firstName);
						mContext.getContentResolver().insert(Data.CONTENT_URI, values);
						// 清空values
						values.clear();
						// 添加电话号码
						values.put(StructuredName.RAW_CONTACT_ID, rawContactId);
						values.put(
								COLUMN_MIMETYPE,
								MIMETYPE_STRING_PHONE);
						values.put(COLUMN_NUMBER,usernumber);
						// The number read from the first phone object is stored with the mobile
						// type, and the later one with the work-mobile type.
						values.put(Phone.TYPE,Phone.TYPE_MOBILE);
						mContext.getContentResolver().insert(Data.CONTENT_URI, values);
						values.clear();

						// 添加给定的电话号码
						values.put(StructuredName.RAW_CONTACT_ID, rawContactId);
						values.put(
								COLUMN_MIMETYPE,
								MIMETYPE_STRING_PHONE);
						values.put(COLUMN_NUMBER, worknumber);
						values.put(Phone.TYPE,Phone.TYPE_WORK_MOBILE);
						mContext.getContentResolver().insert(Data.CONTENT_URI, values);
						values.clear();

						// 添加Email
						values.put(StructuredName.RAW_CONTACT_ID, rawContactId);
						values.put(
								COLUMN_MIMETYPE,
								MIMETYPE_STRING_EMAIL);
						values.put(COLUMN_EMAIL, con.email);
						values.put(Email.TYPE,Email.TYPE_WORK);
						mContext.getContentResolver().insert(Data.CONTENT_URI, values);
						values.clear();

						// 添加公司
						values.put(StructuredName.RAW_CONTACT_ID, rawContactId);
						values.put(
								COLUMN_MIMETYPE,
								ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE);
						values.put(COLUMN_NAME, con.company);
						mContext.getContentResolver().insert(Data.CONTENT_URI, values);
						values.clear();

						// 添加分组
						values.put(StructuredName.RAW_CONTACT_ID, rawContactId);
						// A group-membership row keeps the group's row id in data1. This is the
						// value getGroupId and getAllContactsByGroupId later match on.
						values.put(COLUMN_NUMBER, groupId);
						values.put(
								COLUMN_MIMETYPE,
								ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE);
						mContext.getContentResolver().insert(Data.CONTENT_URI, values);
						// Success is reported after the last insert. The break stops the group
						// scan, so no failure code follows.
						handleAddRet(callback, true, 0);
						break;

					} else if (i == list.size() - 1) {
						handleAddRet(callback, false, 1);
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns the contacts that belong to the given group.
	 * 
	 * @param groupId
	 *            id of the group.
	 */
	public List<QueryByGroupIdParams> getAllContactsByGroupId(int groupId) {
		List<QueryByGroupIdParams> contactList = new ArrayList<QueryByGroupIdParams>();


		// Only the raw contact id is needed from the membership rows; the details are fetched per
		// raw contact below.
		final String[] RAW_PROJECTION = new String[] { ContactsContract.Data.RAW_CONTACT_ID};

		// Matches the group-membership rows whose data1 equals the group id bound as the single
		// argument.
		final String RAW_CONTACTS_WHERE = "data1=? and mimetype='"
				+ GroupMembership.CONTENT_ITEM_TYPE + "'";

		String groupName = null;
		Cursor groupcursor = mContext.getContentResolver().query(
				android.provider.ContactsContract.Groups.CONTENT_URI,
				null, null, null, null);
		int oldgroupId;
		// Scans every group to find the title for groupId. groupName stays null if the id is
		// unknown.
		while (groupcursor.moveToNext()) {
			oldgroupId = groupcursor.getInt(groupcursor
					.getColumnIndex(android.provider.ContactsContract.Groups._ID));
			if(oldgroupId == groupId){
				groupName = groupcursor.getString(groupcursor
						.getColumnIndex(ContactsContract.Groups.TITLE));
			}
		}
		groupcursor.close();

		Cursor cursor = mContext.getContentResolver().query(Data.CONTENT_URI,
				RAW_PROJECTION,
				RAW_CONTACTS_WHERE,
				new String[] { groupId + "" },
				ContactsContract.Data.DATA1 + " asc");

			while (cursor.moveToNext()) {

				int col = cursor.getColumnIndex(Data.RAW_CONTACT_ID);

				int raw_contact_id = cursor.getInt(col);

				QueryByGroupIdParams query = new QueryByGroupIdParams();		
				// The raw contact id is stored first; it is replaced by the aggregated contact id
				// below if any data rows exist.
				query.setId(raw_contact_id);
				// 查询具体的联系人信息
				Uri dataUri = Uri.parse("content://com.android.contacts/data");
				Cursor mCursor = mContext.getContentResolver().query(dataUri, null,
						"raw_contact_id=?",
						new String[] { raw_contact_id + "" }, null);
				// Each Data row of the raw contact repeats the same name and contact-id lookups.
				// The values from the last row remain in query.
				while (mCursor.moveToNext()) {

					// 联系人姓名
					String name = mCursor
							.getString(mCursor
									.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
					
				
					// 联系人id
			
					String contactId = mCursor
					.getString(mCursor
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
					// 获取手机号
					String usernumber = null;
					// Phone and email are looked up by aggregated contact id, keeping the last row
					// of each, or null if none.
					@SuppressWarnings("deprecation")
					Cursor phone = mContext.getContentResolver().query(
							Phone.CONTENT_URI, null,
							Phone.CONTACT_ID + " = " + contactId, null, null);
					while (phone.moveToNext()) {
						usernumber = phone.getString(phone
								.getColumnIndex(Phone.NUMBER));
					}
					phone.close();
					
					// 获取email
					String email = null;
					@SuppressWarnings("deprecation")
					Cursor emailCursor = mContext.getContentResolver().query(
							Email.CONTENT_URI, null,
							Email.CONTACT_ID + " = " + contactId, null, null);
					while (emailCursor.moveToNext()) {
						email = emailCursor.getString(emailCursor.getColumnIndex(Email.ADDRESS));
					}
					emailCursor.close();
					query.setFullName(name);
					query.setId(Integer.valueOf(contactId));
					query.setPhones(usernumber);
					query.setEmail(email);
					query.setGroupId(groupId);
					query.setGroupName(groupName);
					// The name parts are never read from the provider; the fixed string "undefine"
					// fills them.
					query.setFirstName("undefine");
					query.setLastName("undefine");
					query.setMiddleName("undefine");
					query.setPrefix("undefine");
					query.setSuffix("undefine");
				}

				mCursor.close();
				// One entry is added per membership row, whether or not the raw contact had any
				// data rows.
				contactList.add(query);
			}
			cursor.close();
		
		return contactList;
	}

	/**
	 * On success, each group becomes {"name","id"} inside a "groups" array. On failure, the code
	 * is mapped to a message under its own number as the key.
	 */
	private void getGroupsData(String queryGroupsCallback,
			Boolean status, int code, List<QueryGroupsParams> list) {
		JSONObject jsonObject = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		JSONObject codeObj = new JSONObject();
		try {
			if (status) {
				jsonObject.put("status", status);
				for (int i = 0; i < list.size(); i++) {
					QueryGroupsParams queryGroupsParams = list.get(i);
					JSONObject groupsObj = new JSONObject();
					groupsObj.put("name", queryGroupsParams.getGroupName());
					groupsObj.put("id", queryGroupsParams.getGroupId());
					jsonArray.put(groupsObj);
				}
				jsonObject.put("groups", jsonArray);
				handleCallback(queryGroupsCallback, jsonObject.toString(),
						null);
			} else {
				switch (code) {
				case -1:
					codeObj.put(code + "",
							"用户未授权本应用访问通讯录，Android 平台忽略此错误码");
					break;

				case 0:
					codeObj.put(code + "", "获取成功");
					break;
				}
				handleCallback(queryGroupsCallback, null,
						codeObj.toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns every row of the Groups table as id/title pairs. The finally block closes the cursor
	 * even if reading throws.
	 */
	public List<QueryGroupsParams> getqueryGroups() {
			List<QueryGroupsParams> groupList = new ArrayList<QueryGroupsParams>();
		Cursor cursor = null;
		try {
			cursor = mContext.getContentResolver().query(
					android.provider.ContactsContract.Groups.CONTENT_URI,
					null, null, null, null);
			while (cursor.moveToNext()) {
				QueryGroupsParams groupInfo = new QueryGroupsParams();
				int groupId = cursor
						.getInt(cursor
								.getColumnIndex(android.provider.ContactsContract.Groups._ID));
				String groupName = cursor.getString(cursor
						.getColumnIndex(ContactsContract.Groups.TITLE));
				groupInfo.setGroupId(groupId);
				groupInfo.setGroupName(groupName);
				groupList.add(groupInfo);
			}
			return groupList;
		}finally{
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Runs a LIKE query over phone rows. A contact with two numbers matches twice and produces two
	 * callbacks, and no match produces none. Any % or _ in the keyword also acts as a wildcard.
	 */
	private void getqueryByKeywordData(String keyword,
			String queryByKeywordCallback) {
		ContentResolver cr = mContext.getContentResolver();
		String[] projection = new String[] {
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
				ContactsContract.CommonDataKinds.Phone.NUMBER,
				ContactsContract.CommonDataKinds.Phone.NUMBER,
				ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
				ContactsContract.CommonDataKinds.Phone.CONTACT_ID };
		Cursor keycursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				projection,  "display_name like ?", new String[] { "%" + keyword + "%" }, null);

		String name ;
		String contactId  ;
		String usernumber;
		int groupId ;
		String email =  null;
		while (keycursor.moveToNext()) {
			 name = keycursor.getString(keycursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)); 
			 contactId  = keycursor.getString(keycursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
			 usernumber = keycursor.getString(keycursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
			 // Group and email are fetched again for each matching row, by aggregated contact id.
			 groupId = getGroupId(contactId);
			 email = getEmail(contactId);
			if(	contactId!=null){
			handleQuery(queryByKeywordCallback, true, 0, contactId,
					name, usernumber,email, groupId);
							}
				}
		keycursor.close();
	}

/**
 * For each id, it takes the group, then the last display name and last number from phone rows,
 * then the last email. Contacts without phone rows leave username null and are skipped, so ids [3,
 * 9], where 9 has no phone, yield a single callback for 3.
 */
private void getQueryData(int[] id,
			String queryCallback) {
	String contactId;
	String username = null;
	String usernumber;
	String email;
	int groupId;
	for(int i=0;i<id.length;i++){
	 contactId = id[i] +"";
	// 获取groupId
		groupId = getGroupId(contactId);
		// 获取联系人姓名
				username = null;
				@SuppressWarnings("deprecation")
				Cursor cursor = mContext.getContentResolver().query(
						Phone.CONTENT_URI, null,
						Phone.CONTACT_ID + " = " + contactId, null, null);
				while (cursor.moveToNext()) {
					username = cursor.getString(cursor
							.getColumnIndex(Phone.DISPLAY_NAME));
				}
				cursor.close();
				// 获取手机号
				usernumber = null;
				@SuppressWarnings("deprecation")
				Cursor phone = mContext.getContentResolver().query(
						Phone.CONTENT_URI, null,
						Phone.CONTACT_ID + " = " + contactId, null, null);
				while (phone.moveToNext()) {
					usernumber = phone.getString(phone
							.getColumnIndex(Phone.NUMBER));
				}
				phone.close();
				// 获取email
				email = getEmail(contactId);
				if(username != null){
					handleQuery(queryCallback, true, 0, contactId,
						username, usernumber, email, groupId);
				}
		}
		 
	}

	// 联系人分组行的 data1, 无分组为 0
	private int getGroupId(String contactId) {
		int groupId = 0;
		Cursor groupCursor = mContext.getContentResolver().query(
				Data.CONTENT_URI, null,
				COLUMN_CONTACT_ID + " = ? AND " + COLUMN_MIMETYPE + " = ?",
				new String[] { contactId, GroupMembership.CONTENT_ITEM_TYPE }, null);
		while (groupCursor.moveToNext()) {
			groupId = groupCursor.getInt(groupCursor
					.getColumnIndex(GroupMembership.GROUP_ROW_ID));
		}
		groupCursor.close();
		return groupId;
	}

	/**
	 * Returns the last email address row for the contact, or null when it has none.
	 */
	private String getEmail(String contactId) {
		String email = null;
		Cursor emailCursor = mContext.getContentResolver().query(
				Email.CONTENT_URI, null,
				Email.CONTACT_ID + " = " + contactId, null, null);
		while (emailCursor.moveToNext()) {
			email = emailCursor.getString(emailCursor
					.getColumnIndex(Email.ADDRESS));
		}
		emailCursor.close();
		return email;
	}

	/**
	 * Returns null if "ids" cannot be read. If an entry fails part-way, the earlier entries are
	 * kept and the rest stay 0; for example, [5,"x"] gives [5,0].
	 */
	private int[] getId(String params) {
		int userId[] = null;
		try {
			JSONObject jsonObject = new JSONObject(params);
			JSONArray jsonArray = jsonObject.getJSONArray("ids");
			int len = jsonArray.length();
			userId = new int[len];
			for (int i = 0; i < len; i++) {
				userId[i] = jsonArray.getInt(i);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return userId;
	}

	/**
	 * Collects contact_id from every raw contact. For each requested id, it deletes all raw
	 * contacts with that contact id, and sends code 0 for each matching row or code 1 when none
	 * was deleted. If there are no raw contacts at all, no callback is sent.
	 */
	private void handleDelete(int[] id, String deleteCallback) {
		List<Integer> idlist;
		Uri rawUri = Uri.parse("content://com.android.contacts/raw_contacts");
		Cursor idCursor = mContext.getContentResolver().query(rawUri, new String[]{"contact_id"}, null, null, null);
		idlist = new ArrayList<Integer>();
		while (idCursor.moveToNext()) {
			int allid = idCursor.getInt(0);
			idlist.add(allid);
		}
		idCursor.close();
		// One flag per requested id, set to 1 once a delete batch for it succeeds.
		int deleted[]=new int[id.length];
		for(int index=0;index < deleted.length;index++){
			deleted[index] = 0;
		}
		// 根据id删除相应的联系人
		if (idlist.size() > 0) {
			for (int i = 0; i < id.length; i++) {
				for (int j = 0; j < idlist.size(); j++) {
					// Ids of 0 never match, and 0 is what getId leaves for entries it could not
					// parse. A contact made of two raw contacts matches twice, so it gets two
					// success callbacks.
					if (id[i] != 0 && idlist.get(j) == id[i]) {
						ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
						ops.add(ContentProviderOperation
								.newDelete(ContactsContract.RawContacts.CONTENT_URI)
								.withSelection("contact_id=" + id[i],
										null).build());
						// A failed batch is silently dropped: deleted[i] stays 0, so code 1 may
						// follow when the scan ends.
						try {
							mContext.getContentResolver().applyBatch(
									ContactsContract.AUTHORITY, ops);
							handleDeleteRet(deleteCallback, true, 0);
							deleted[i] = 1;
						} catch (Exception e) {
						}
					} else {
						if(j==idlist.size()-1){
							// Together with the inner check, code 1 is sent exactly when the scan
							// reaches the last raw contact and deleted[i] is still 0.
							if((i==id.length-1) || deleted[i]==0)
								if (deleted[i] == 0) {
									handleDeleteRet(deleteCallback, false, 1);
								}
						}
						
					}
					

				}
			}

		}
	}

	/**
	 * Checks that con.id appears as a contact_id in some Data row, and sends code 1 otherwise. It
	 * then applies one batch of updates keyed by contact id and mimetype: code 0 if the batch
	 * succeeds, -1 if it throws.
	 */
	private void handleUpdate(String usernumber, String worknumber,
			String updateParams, String updateCallback) {
		List<Integer> idlist = new ArrayList<Integer>();
		ContactUpdateParams con = MDGsonUtil.getInstance().fromJson(updateParams,
				ContactUpdateParams.class);
		Cursor idcursor = mContext.getContentResolver().query(Data.CONTENT_URI,
				null, null, null, null);
		while (idcursor.moveToNext()) {
			int oldId = idcursor.getInt(idcursor
					.getColumnIndex(COLUMN_CONTACT_ID));
			idlist.add(oldId);
		}
		String id = null;
		for (int i = 0; i < idlist.size(); i++) {
			if (con.id == idlist.get(i)) {
				id = con.id + "";
				break;
			}
			if (i == idlist.size() - 1) {
				handleUpdateRet(updateCallback, false, 1);
				return;
			}
		}
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		// 修改电话号码
		if(usernumber != null && !usernumber.trim().equals("")){
			ops.add(ContentProviderOperation.newUpdate(Data.CONTENT_URI)
					.withSelection(
							"contact_id=? AND " + COLUMN_MIMETYPE + "=?",
							new String[] { id,
									MIMETYPE_STRING_PHONE }).withValue(COLUMN_NUMBER,
									usernumber).build());
		}
		// 修改Email
		if(con.email != null && !con.email.trim().equals("")){
			ops.add(ContentProviderOperation.newUpdate(Data.CONTENT_URI)
					.withSelection(
							"contact_id=? AND " + COLUMN_MIMETYPE + "=?",
							new String[] { id,
									MIMETYPE_STRING_EMAIL }).withValue(COLUMN_EMAIL,
									con.email).build());
		}
		// 修改联系人姓名
		ops.add(ContentProviderOperation.newUpdate(Data.CONTENT_URI)
				.withSelection("contact_id=? AND " + COLUMN_MIMETYPE + "=?",
						new String[] { id,
								MIMETYPE_STRING_NAME }).withValue(COLUMN_NUMBER,
										con.firstName).build());
		// 修改Organization

		ops.add(ContentProviderOperation
				.newUpdate(Data.CONTENT_URI)
				.withSelection(
						"contact_id=? AND " + COLUMN_MIMETYPE + "=?",
						new String[] {
								id,
								"vnd.android.cursor.item/organization" })
				.withValue(ContactsContract.CommonDataKinds.Organization.COMPANY,
						con.company).build());

		// 修改Note
		ops.add(ContentProviderOperation
				.newUpdate(Data.CONTENT_URI)
				.withSelection(
						"contact_id=? AND " + COLUMN_MIMETYPE + "=?",
						new String[] {
								id,
								"vnd.android.cursor.item/note" })
				.withValue(COLUMN_NUMBER,
						con.note).build());
		// Updates whose selection matches no rows, such as a contact without a note row, change
		// nothing and do not make the batch fail.
		try {
			mContext.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
			handleUpdateRet(updateCallback, true, 0);
		} catch (Exception e) {
			handleUpdateRet(updateCallback, false, -1);
		}

	}

	/**
	 * Success sends {"status":true}. Failure sends the message for code 1 (group missing) or -1
	 * under the code as its key.
	 */
	private void handleAddRet(String callback, boolean status, int code) {
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject();
			if (status) {
				jsonObject.put("status", status);
				handleCallback(callback, jsonObject.toString(), null);
			} else {
				JSONObject codeObj = new JSONObject();
				switch (code) {
				case 0:
					codeObj.put(code + "", "添加成功");
					break;
				case 1:
					codeObj.put(code + "", "分组不存在");
					break;
				case -1:
					codeObj.put(code + "", "用户未授权本app访问通讯录");
					break;
				}
				handleCallback(callback, null, codeObj.toString());
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Success and failure are shaped as in handleAddRet. handleDelete uses code 1 for an id that
	 * no raw contact has.
	 */
	private void handleDeleteRet(String callback, boolean status, int code) {
		try {
			if (status) {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("status", status);
				handleCallback(callback, jsonObject.toString(), null);
			} else {
				JSONObject codeObj = new JSONObject();
				switch (code) {
				case 0:
					codeObj.put(code + "", "删除成功");
					break;
				case 1:
					codeObj.put(code + "", "id不存在");
					break;
				case -1:
					codeObj.put(code + "",
							"用户未授权本app访问通讯录，Android 平台忽略此错误码");
					break;
				}
				handleCallback(callback, null, codeObj.toString());
			}
		} catch (Exception e) {
		}

	}

	/**
	 * handleUpdate uses code 1 when the contact id is not found in Data rows, and -1 when the
	 * batch throws.
	 */
	private void handleUpdateRet(String callback, boolean status, int code) {
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject();
			if (status) {
				jsonObject.put("status", status);
				handleCallback(callback, jsonObject.toString(), null);
			} else {
				JSONObject codeObj = new JSONObject();
				switch (code) {
				case 0:
					codeObj.put(code + "", "更新成功");
					break;
				case 1:
					codeObj.put(code + "", "联系人 id 不存在");
					break;
				case -1:
					codeObj.put(code + "", "用户未授权本应用访问通讯录");
					break;
				}
				handleCallback(callback, null, codeObj.toString());
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Codes from move: 1 when the contact id is absent, 2 when the target group id is absent.
	 */
	private void handleMoveRet(String callback, boolean status, int code) {
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject();
			if (status) {
				jsonObject.put("status", status);
				handleCallback(callback, jsonObject.toString(), null);
			} else {
				JSONObject codeObj = new JSONObject();
				switch (code) {
				case 0:
					codeObj.put(code + "", "移动成功");
					break;
				case 1:
					codeObj.put(code + "", "联系人 id 不存在");
					break;
				case 2:
					codeObj.put(code + "", "所传分组 id 不存在");
					break;
				case -1:
					codeObj.put(code + "", "用户未授权本应用访问通讯录");
					break;

				}
				handleCallback(callback, null, codeObj.toString());
			}
		} catch (Exception e) {
		}
	}
	/**
	 * Wraps one contact in a single-element "groups" array. The one phone is placed under key 工作,
	 * and fields the group lookup never fills come from QueryByGroupIdParams' own values. Unlike
	 * the other helpers, error keys have the form "code:N".
	 */
	private void handleQueryByGroupId(String callback, boolean status, int code, QueryByGroupIdParams query) {
		JSONObject obj = new JSONObject();
		JSONArray groupsjsonArray = new JSONArray();
		JSONObject groupsObj = new JSONObject();
		JSONObject codeObj = new JSONObject();
		try {
			if (status) {
				groupsObj.put("id", query.getId());
				groupsObj.put("lastName", query.getLastName());
				groupsObj.put("firstName", query.getFirstName());
				groupsObj.put("middleName", query.getMiddleName());
				groupsObj.put("prefix", query.getPrefix());
				groupsObj.put("suffix", query.getSuffix());
				groupsObj.put("fullName", query.getFullName());
				JSONArray phonesJSA = new JSONArray();
				JSONObject phonesObj = new JSONObject();
				phonesObj.put("工作", query.getPhones());
				phonesJSA.put(phonesObj);
				groupsObj.put("phones", phonesJSA);
				groupsObj.put("email", query.getEmail());
				groupsObj.put("company", query.getCompany());
				groupsObj.put("title", query.getTitle());
				JSONObject addressObj = new JSONObject();
				addressObj.put("City", query.getCity());
				addressObj.put("Country", query.getCountry());
				addressObj.put("State", query.getState());
				addressObj.put("Street", query.getStreet());
				addressObj.put("ZIP", query.getZIP());
				groupsObj.put("address", addressObj);
				groupsObj.put("note", query.getNote());
				groupsObj.put("groupId", query.getGroupId());
				groupsObj.put("groupName", query.getGroupName());
				groupsjsonArray.put(groupsObj);
				obj.put("status", status);
				obj.put("groups", groupsjsonArray);
				handleCallback(callback, obj.toString(), null);
			} else {
				switch (code) {
				case -1:
					codeObj.put("code:"+code, "用户未授权本应用访问通讯录，Android 平台忽略此错误码");
					break;
				case 0:
					codeObj.put("code:"+code, "获取成功");
					break;

				case 1:
					codeObj.put("code:"+code, "分组不存在");
					break;	
				}
				handleCallback(callback, null, codeObj.toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	/**
	 * Builds one "contacts" object with fixed "undefine" name parts and empty company, title,
	 * address, note and groupName. Only the id, name, email, number (under key 电话) and group id
	 * come from the provider.
	 */
	private void handleQuery(String callback, Boolean status, int code,
			String id, String username, String usernumber, String email,
			int groupid) {
		JSONObject obj = new JSONObject();
		String undefine = "undefine";
		JSONObject codeObj = null;
		try {
			if (status) {
				obj.put("status", status);
				JSONObject conObj = new JSONObject();
				conObj.put("id", id);
				conObj.put("lastName", undefine);
				conObj.put("firstName", undefine);
				conObj.put("middleName", undefine);
				conObj.put("prefix", undefine);
				conObj.put("suffix", undefine);
				conObj.put("fullName", username);
				conObj.put("email", email);
				JSONArray phones = new JSONArray();
				JSONObject phonesObj = new JSONObject();
				phonesObj.put("电话", usernumber);
				phones.put(phonesObj);
				conObj.put("phones", phones);			
				conObj.put("company", "");
				conObj.put("title", "");
				JSONObject address = new JSONObject();
				address.put("City", "");
				address.put("Country", "");
				address.put("State", "");
				address.put("Street", "");
				address.put("ZIP", "");
				conObj.put("address", address);
				conObj.put("note", "");
				conObj.put("groupId", groupid);
				conObj.put("groupName", "");
				obj.put("contacts", conObj);
				handleCallback(callback, obj.toString(), null);
			} else {
				switch (code) {
				case -1:
					codeObj = new JSONObject();
					codeObj.put(code + "",
							"用户未授权本应用访问通讯录，Android 平台忽略此错误码");
					break;
				case 0:
					codeObj.put(code + "", "获取成功");
					break;
				}
				handleCallback(callback, null, codeObj.toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A successful reply carries the new group's row id as "groupId".
	 */
	private void handleCreateGroup(String callback, boolean status, int code, long groupId) {
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject();
			JSONObject codeObj = new JSONObject();
			if (status) {
				jsonObject.put("status", status);
				jsonObject.put("groupId", groupId);
				handleCallback(callback, jsonObject.toString(), null);
			} else {
				switch (code) {
				case -1:
					codeObj.put(code + "",
							"用户未授权本应用访问通讯录，Android 平台忽略此错误码");
					break;
				case 0:
					codeObj.put(code + "", "创建成功");
					break;
				}
				handleCallback(callback, null, codeObj.toString());
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Codes from deleteGroup: 0 on success, 1 when the id is absent from the group list.
	 */
	private void handleDeleteGroup(String callback, boolean status, int code) {
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject();
			JSONObject codeObj = new JSONObject();
			if (status) {
				jsonObject.put("status", status);
				handleCallback(callback, jsonObject.toString(), null);
			} else {
				switch (code) {
				case -1:
					codeObj.put(code + "",
							"用户未授权本应用访问通讯录，Android 平台忽略此错误码");
					break;
				case 0:
					codeObj.put(code + "", "删除成功");
					break;
				case 1:
					codeObj.put(code + "", "分组不存在");
					break;
				}
				handleCallback(callback, null, codeObj.toString());
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Replies to the static selectCallback set by select, not to a parameter, so it reaches the
	 * page whose pick was started last. Code 1 marks a picker that did not return RESULT_OK.
	 */
	private void handleSelect(boolean status, int code, String id,
			String username, String usernumber, String email,
			int groupid) {
		JSONObject obj;
		String undefine = "undefine";
		try {
			if (status) {
				obj = new JSONObject();
				obj.put("status", status);
				obj.put("id", id);
				obj.put("groupId", groupid);
				obj.put("lastName", undefine);
				obj.put("firstName", undefine);
				obj.put("middleName", undefine);
				obj.put("prefix", undefine);
				obj.put("suffix", undefine);
				obj.put("fullName", username);
				obj.put("email", email);
				JSONArray phones = new JSONArray();
				JSONObject phonesObj = new JSONObject();
				phonesObj.put("电话", usernumber);
				phones.put(phonesObj);
				obj.put("phones", phones);			
				obj.put("company", "");
				obj.put("title", "");
				JSONObject address = new JSONObject();
				address.put("City", "");
				address.put("Country", "");
				address.put("State", "");
				address.put("Street", "");
				address.put("ZIP", "");
				obj.put("address", address);
				obj.put("note", "");
				obj.put("groupName", "");
				handleCallback(selectCallback, obj.toString(), null);
			} else {
				JSONObject codeObj = new JSONObject();
				switch (code) {
				case -1:
					codeObj.put(code + "", "用户未授权本app访问通讯录");
					break;
				case 0:
					codeObj.put(code + "", "获取成功");
					break;
				case 1:
					codeObj.put(code + "", "用户取消");
					break;
				}
				handleCallback(selectCallback, null, codeObj.toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Every caller passes either data or err and leaves the other null. The info is handed to the
	 * base class's excuteCallback.
	 */
	private void handleCallback(String callback, String data, String err) {
		CallbackInfo callbackInfo = new CallbackInfo();
		callbackInfo.callbackId = callback;
		callbackInfo.data = data;
		callbackInfo.error = err;
		excuteCallback(callbackInfo);
	}


}
