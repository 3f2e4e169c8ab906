/*
 * Public mutable fields with no logic or validation; unset strings stay null and groupId defaults
 * to zero.
 */
package com.pelronor.hybird.module.contact;

import com.google.gson.JsonArray;

/**
 * 新增联系人. 用这个类
 */
public class ContactParams {
	public int groupId;
	public String title;
	public String lastName;
	public String firstName;
	public String prefix;
	public String middleName;
	public String suffix;
	public String company;
	public String email;
	public String note;
	public ConAddress address;
	/**
	 * Kept as a raw Gson array, so its element shape is not checked here.
	 */
	public JsonArray phones;
}
