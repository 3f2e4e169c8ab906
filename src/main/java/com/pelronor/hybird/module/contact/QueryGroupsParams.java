/*
 * Bean for one contact group: its numeric id, which is 0 until set, and its name.
 */
package com.pelronor.hybird.module.contact;

//分组
public class QueryGroupsParams {
	private int groupId;
	private String groupName;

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
