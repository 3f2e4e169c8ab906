/*
 * Drives the contact module end to end through Page. Each test builds groups and contacts, either
 * by page calls or by rows written straight into the provider, then compares the callback texts. A
 * success ends in ",null" and a failure starts with "null,". The tests also fix how many answers
 * come back: one per group member or per phone, and none for a repeated group name or an unknown
 * id in query.
 */
package com.pelronor.hybird.module.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import con.pelronor.liuzhougjj.Page;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * Each job runs as the page runs it: MainActivity, MDBridge.call, Contact, the contacts stand-in,
 * and the javascript: answers, read as "data,error".
 */
@RunWith(RobolectricTestRunner.class)
public class ContactTest {
	/**
	 * Two phones, 5550201 then 5550202. Most answers below show only the second, and company ACME
	 * comes back empty or not at all.
	 */
	private static final String ZHAO = "{\"groupId\":1,\"lastName\":\"Zhao\",\"firstName\":\"Li\","
			+ "\"email\":\"li@example.com\",\"company\":\"ACME\","
			+ "\"phones\":[{\"住宅\":\"5550201\"},{\"工作\":\"5550202\"}]}";
	/**
	 * What queryByGroupId should give for ZHAO: name parts read "undefine", fullName is lastName
	 * plus firstName (Zhao + Li = ZhaoLi), only the second phone is listed under 工作, the address
	 * is empty, and company, title and note are absent. Other tests build their expectations from
	 * this string with replace.
	 */
	private static final String ZHAO_IN_GROUP_1 = "{\"id\":1,\"lastName\":\"undefine\",\"firstName\":\"undefine\","
			+ "\"middleName\":\"undefine\",\"prefix\":\"undefine\",\"suffix\":\"undefine\",\"fullName\":\"ZhaoLi\","
			+ "\"phones\":[{\"工作\":\"5550202\"}],\"email\":\"li@example.com\",\"address\":{},"
			+ "\"groupId\":1,\"groupName\":\"Friends\"}";
	private Page page;

	@Before
	public void setUp() {
		// Each Page registers a new ContactsProviderStub whose onCreate opens an empty in-memory
		// database, so group and contact ids start at 1 in every test.
		page = new Page();
	}

	/**
	 * The answers come in arrival order. An empty list means the module sent no callback.
	 */
	private List<String> call(String method, String params) {
		return page.call("contact", method, params);
	}

	private void group(String title) {
		// The answer is dropped. Groups made in order get ids 1, 2 and so on, as
		// createGroupMakesEachNewNameOnce checks.
		call("createGroup", "{\"groupName\":\"" + title + "\"}");
	}

	// a contact made on the device, outside the module: a raw contact, its name and (mimetype, data1) rows
	private void deviceContact(ContentValues raw, String name, String... rows) {
		ContentResolver resolver = page.activity.getContentResolver();
		ContentValues values = new ContentValues();
		// The raw contact's id is parsed from the returned URI. A CONTACT_ID in raw joins that
		// contact; without one, the provider gives the raw contact a contact of its own.
		values.put(Data.RAW_CONTACT_ID, ContentUris.parseId(resolver.insert(RawContacts.CONTENT_URI, raw)));
		values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
		// StructuredName.DISPLAY_NAME is the data1 column, so the DATA1 puts below overwrite the
		// name in the reused values.
		values.put(StructuredName.DISPLAY_NAME, name);
		resolver.insert(Data.CONTENT_URI, values);
		// rows come in (mimetype, data1) pairs; an odd count fails at rows[i + 1].
		for (int i = 0; i < rows.length; i += 2) {
			values.put(Data.MIMETYPE, rows[i]);
			values.put(Data.DATA1, rows[i + 1]);
			resolver.insert(Data.CONTENT_URI, values);
		}
	}

	@Test
	public void selectAnswersThePickedContact() {
		group("Friends");
		call("add", ZHAO);
		call("select", "");
		// select must have started a pick. Its result is then fed back through
		// MainActivity.onActivityResult, which MDWebview hands to every module.
		ShadowActivity.IntentForResult picker = shadowOf(page.activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
		// The pick is contact 1, the one that add just made.
		shadowOf(page.activity).receiveResult(picker.intent, Activity.RESULT_OK,
				new Intent().setData(ContentUris.withAppendedId(Contacts.CONTENT_URI, 1)));
		// The id comes back as a JSON string. The name matches ZHAO_IN_GROUP_1, but the only
		// phone, the second one, is labelled 电话. Company, title, address, note and groupName are
		// empty, though groupId is 1.
		assertEquals(Arrays.asList("{\"status\":true,\"id\":\"1\",\"groupId\":1,\"lastName\":\"undefine\","
				+ "\"firstName\":\"undefine\",\"middleName\":\"undefine\",\"prefix\":\"undefine\","
				+ "\"suffix\":\"undefine\",\"fullName\":\"ZhaoLi\",\"email\":\"li@example.com\","
				+ "\"phones\":[{\"电话\":\"5550202\"}],\"company\":\"\",\"title\":\"\",\"address\":{\"City\":\"\","
				+ "\"Country\":\"\",\"State\":\"\",\"Street\":\"\",\"ZIP\":\"\"},\"note\":\"\",\"groupName\":\"\"},null"),
				page.answers());
	}

	@Test
	public void selectAnswersACancelledPick() {
		call("select", "");
		ShadowActivity.IntentForResult picker = shadowOf(page.activity).getNextStartedActivityForResult();
		// A cancel with no data intent gives null data and error code "1".
		shadowOf(page.activity).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
		assertEquals(Arrays.asList("null,{\"1\":\"用户取消\"}"), page.answers());
	}

	@Test
	public void addStoresTheContactAndQueryByGroupIdAnswersOnlyThatGroup() {
		group("Friends");
		group("Work");
		assertEquals(Arrays.asList("{\"status\":true},null"), call("add", ZHAO));
		// Qian goes to group 2 and must not show up in group 1's answers.
		call("add", ZHAO.replace("Zhao", "Qian").replace("\"groupId\":1", "\"groupId\":2"));
		// raw contact 3 of contact 5, in group 1: its phone and email are contact 5's
		ContentValues raw = new ContentValues();
		// The provider keeps contact id 5 for raw contact 3, so Sun's answer shows id 5.
		raw.put(RawContacts.CONTACT_ID, 5);
		deviceContact(raw, "Sun", GroupMembership.CONTENT_ITEM_TYPE, "1", Phone.CONTENT_ITEM_TYPE, "5550301",
				Email.CONTENT_ITEM_TYPE, "sun@example.com");
		// Two answers, one per member of group 1, each holding a one-element groups list: Zhao's
		// first, then Sun's.
		assertEquals(Arrays.asList("{\"status\":true,\"groups\":[" + ZHAO_IN_GROUP_1 + "]},null",
				"{\"status\":true,\"groups\":[" + ZHAO_IN_GROUP_1.replace("\"id\":1", "\"id\":5").replace("ZhaoLi", "Sun")
						.replace("5550202", "5550301").replace("li@", "sun@") + "]},null"),
				call("queryByGroupId", "{\"groupId\":1}"));
	}

	@Test
	public void deleteRemovesTheContact() {
		group("Friends");
		call("add", ZHAO);
		call("add", ZHAO.replace("Zhao", "Qian"));
		assertEquals(Arrays.asList("{\"status\":true},null"), call("delete", "{\"ids\":[1]}"));
		// Only Qian, contact 2, is left in group 1.
		assertEquals(Arrays.asList("{\"status\":true,\"groups\":[" + ZHAO_IN_GROUP_1.replace("\"id\":1", "\"id\":2")
				.replace("Zhao", "Qian") + "]},null"), call("queryByGroupId", "{\"groupId\":1}"));
	}

	@Test
	public void updateWritesNamePhonesAndEmail() {
		group("Friends");
		call("add", ZHAO);
		// Only firstName is given, and the expected fullName is then Wei alone, not ZhaoWei. The
		// label 住宅 given here is read back as 工作.
		assertEquals(Arrays.asList("{\"status\":true},null"), call("update", "{\"id\":1,\"firstName\":\"Wei\","
				+ "\"email\":\"wei@example.com\",\"company\":\"Mill\",\"phones\":[{\"住宅\":\"5550999\"}]}"));
		assertEquals(Arrays.asList("{\"status\":true,\"groups\":[" + ZHAO_IN_GROUP_1.replace("ZhaoLi", "Wei")
				.replace("5550202", "5550999").replace("li@", "wei@") + "]},null"),
				call("queryByGroupId", "{\"groupId\":1}"));
		// no phones and no email: the name alone
		assertEquals(Arrays.asList("{\"status\":true},null"),
				call("update", "{\"id\":1,\"firstName\":\"Wen\",\"phones\":[]}"));
		// The phone and email from the first update survive, because an empty phones list and a
		// missing email leave those rows as they were.
		assertTrue(call("queryByGroupId", "{\"groupId\":1}").get(0).contains("\"fullName\":\"Wen\","
				+ "\"phones\":[{\"工作\":\"5550999\"}],\"email\":\"wei@example.com\""));
	}

	@Test
	public void moveTakesTheContactToTheOtherGroup() {
		group("Friends");
		group("Work");
		call("add", ZHAO);
		assertEquals(Arrays.asList("{\"status\":true},null"), call("move", "{\"id\":1,\"groupId\":2}"));
		assertEquals(Arrays.asList("{\"status\":true,\"groups\":[" + ZHAO_IN_GROUP_1.replace("\"groupId\":1", "\"groupId\":2")
				.replace("Friends", "Work") + "]},null"), call("queryByGroupId", "{\"groupId\":2}"));
		// Group 1 still exists but is now empty, yet it gets the same error as the unknown group 9
		// in missingContactsAndGroupsAreAnsweredAsErrors.
		assertEquals(Arrays.asList("null,{\"code:1\":\"分组不存在\"}"), call("queryByGroupId", "{\"groupId\":1}"));
	}

	@Test
	public void queryAnswersEachStoredIdWithItsGroup() {
		group("Friends");
		group("Work");
		call("add", ZHAO.replace("\"groupId\":1", "\"groupId\":2"));
		// contact 2 is made on the device, outside any group
		deviceContact(new ContentValues(), "Sun", Phone.CONTENT_ITEM_TYPE, "5550301");
		// Id 7 matches nothing and gets no answer, not even an error, so three ids give two
		// answers, in the order given.
		List<String> answers = call("query", "{\"ids\":[1,7,2]}");
		assertEquals(2, answers.size());
		assertTrue(answers.get(0).contains("\"id\":\"1\",\"lastName\":\"undefine\""));
		assertTrue(answers.get(0).contains("\"fullName\":\"ZhaoLi\",\"email\":\"li@example.com\","
				+ "\"phones\":[{\"电话\":\"5550202\"}]"));
		assertTrue(answers.get(0).contains("\"groupId\":2,"));
		assertTrue(answers.get(1).contains("\"fullName\":\"Sun\""));
		// Sun has no membership row, so groupId comes back 0.
		assertTrue(answers.get(1).contains("\"groupId\":0,"));
	}

	@Test
	public void queryByKeywordFindsByNameWithEmailAndGroup() {
		group("Friends");
		group("Work");
		call("add", ZHAO.replace("\"groupId\":1", "\"groupId\":2"));
		call("add", ZHAO.replace("Zhao", "Qian").replace("li@", "qian@"));
		// Zhao has two phones, so he gets one answer per phone, each repeating the same contact
		// fields, in the order the phones were added.
		List<String> answers = call("queryByKeyword", "{\"keyword\":\"Zhao\"}");
		assertEquals(2, answers.size());
		for (String answer : answers) {
			assertTrue(answer.contains("\"id\":\"1\""));
			assertTrue(answer.contains("\"fullName\":\"ZhaoLi\",\"email\":\"li@example.com\""));
			assertTrue(answer.contains("\"groupId\":2,"));
		}
		assertTrue(answers.get(0).contains("\"phones\":[{\"电话\":\"5550201\"}]"));
		assertTrue(answers.get(1).contains("\"phones\":[{\"电话\":\"5550202\"}]"));
	}

	@Test
	public void createGroupMakesEachNewNameOnce() {
		assertEquals(Arrays.asList("{\"status\":true,\"groupId\":1},null"),
				call("createGroup", "{\"groupName\":\"Friends\"}"));
		assertEquals(Arrays.asList("{\"status\":true,\"groupId\":2},null"),
				call("createGroup", "{\"groupName\":\"Work\"}"));
		// A repeated name gets no callback at all, not an error.
		assertEquals(Arrays.asList(), call("createGroup", "{\"groupName\":\"Friends\"}"));
	}

	@Test
	public void deleteGroupRemovesTheGroupAndAnswersOnce() {
		group("Friends");
		group("Work");
		assertEquals(Arrays.asList("{\"status\":true},null"), call("deleteGroup", "{\"groupId\":1}"));
		// queryGroups lists name before id, and Work keeps id 2 after group 1 is deleted.
		assertEquals(Arrays.asList("{\"status\":true,\"groups\":[{\"name\":\"Work\",\"id\":2}]},null"),
				call("queryGroups", ""));
	}

	@Test
	public void queryGroupsAnswersAllGroupsOnce() {
		// With no groups there is still one answer, holding an empty list.
		assertEquals(Arrays.asList("{\"status\":true,\"groups\":[]},null"), call("queryGroups", ""));
		group("Friends");
		group("Work");
		assertEquals(Arrays.asList("{\"status\":true,\"groups\":[{\"name\":\"Friends\",\"id\":1},"
				+ "{\"name\":\"Work\",\"id\":2}]},null"), call("queryGroups", ""));
	}

	@Test
	public void missingContactsAndGroupsAreAnsweredAsErrors() {
		group("Friends");
		call("add", ZHAO);
		// Error keys: "2" only when move names a missing target group, "code:1" only from
		// queryByGroupId, and "1" everywhere else.
		assertEquals(Arrays.asList("null,{\"1\":\"分组不存在\"}"), call("add", ZHAO.replace("\"groupId\":1", "\"groupId\":9")));
		assertEquals(Arrays.asList("null,{\"1\":\"联系人 id 不存在\"}"), call("update", "{\"id\":9,\"email\":\"\",\"phones\":[]}"));
		assertEquals(Arrays.asList("null,{\"1\":\"id不存在\"}"), call("delete", "{\"ids\":[9]}"));
		assertEquals(Arrays.asList("null,{\"1\":\"联系人 id 不存在\"}"), call("move", "{\"id\":9,\"groupId\":1}"));
		assertEquals(Arrays.asList("null,{\"2\":\"所传分组 id 不存在\"}"), call("move", "{\"id\":1,\"groupId\":9}"));
		assertEquals(Arrays.asList("null,{\"code:1\":\"分组不存在\"}"), call("queryByGroupId", "{\"groupId\":9}"));
		assertEquals(Arrays.asList("null,{\"1\":\"分组不存在\"}"), call("deleteGroup", "{\"groupId\":9}"));
	}
}
