/*
 * Bean for one contact in a group: its id, name parts and full name, phones, email, company,
 * title, address parts, note, and the id and name of its group. Phones is one string, not a list.
 */
package com.pelronor.hybird.module.contact;

//分组内的联系人
public class QueryByGroupIdParams {
	/**
	 * An int, so it reads 0 until it is set.
	 */
	private int id;
	private String lastName;
	private String firstName;
	private String middleName;
	private String prefix;
	private String suffix;
	private String fullName;
	private String phones;
	private String email;
	private String company;
	private String title;
	/**
	 * These are capitalised like ConAddress's fields. Like company, title and note, they have no
	 * setter, so only direct field access can fill them.
	 */
	private String City;
	private String Country;
	private String State;
	private String Street;
	private String ZIP;
	private String note;
	/**
	 * Also an int, so 0 means that no group was set.
	 */
	private int groupId;
	private String groupName;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getMiddleName() {
		return middleName;
	}

	public void setMiddleName(String middleName) {
		this.middleName = middleName;
	}

	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public String getSuffix() {
		return suffix;
	}

	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public String getPhones() {
		return phones;
	}

	public void setPhones(String phones) {
		this.phones = phones;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * From here down to getNote there are only getters: company, title, the address parts and note
	 * are read-only through the methods.
	 */
	public String getCompany() {
		return company;
	}

	public String getTitle() {
		return title;
	}

	public String getCity() {
		return City;
	}

	public String getCountry() {
		return Country;
	}

	public String getState() {
		return State;
	}

	public String getStreet() {
		return Street;
	}

	public String getZIP() {
		return ZIP;
	}

	public String getNote() {
		return note;
	}

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
}
