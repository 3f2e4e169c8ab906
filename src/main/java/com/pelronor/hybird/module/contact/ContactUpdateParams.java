/*
 * Same fields as the create parameters, except an int id replaces groupId; nothing here checks or
 * fills any field.
 */
package com.pelronor.hybird.module.contact;

import com.google.gson.JsonArray;

//更新联系人参数
public class ContactUpdateParams {
	public int id;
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
	public JsonArray phones;
}
