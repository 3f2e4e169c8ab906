/*
 * Address holder with five public string fields, set directly.
 */
package com.pelronor.hybird.module.contact;

//联系人地址
public class ConAddress {
	public String City;
	public String Country;
	public String State;
	public String Street;
	public String ZIP;
}
