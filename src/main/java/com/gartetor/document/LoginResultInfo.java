/*
 * Holds the parsed reply to a login or profile-completion request: a result code, an error code,
 * the user's profile fields, one editable flag each for department, email, name and phone, and the
 * uid and account id.
 */
package com.gartetor.document;

/**
 * What the login and profile-completion requests answer: result 1 ok, 2 profile must be completed, else errorCode.
 */
public class LoginResultInfo {

	/**
	 * Defaults to 0 when never set, which is neither of the documented outcome codes.
	 */
	private int result;
	private String errorCode;
	/**
	 * Kept as a long, so a leading zero or a plus sign cannot be represented, and 0 stands for no
	 * number.
	 */
	private long phoneNumber;
	private String email;
	private String headpic;
	/**
	 * headpic and minheadpic are two separate image addresses; neither is derived from the other
	 * here.
	 */
	private String minheadpic;
	private String department;
	private String name;
	/**
	 * Each editable flag defaults to false when the reply does not set it.
	 */
	private boolean departmentEditable;
	private boolean emailEditable;
	private boolean nameEditable;
	private boolean phoneEditable;
	private String uid;
	private int accountId;
	/**
	 * stringResult is its own field and is not derived from the int result.
	 */
	private String stringResult;

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public long getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(long phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getHeadpic() {
		return headpic;
	}

	public void setHeadpic(String headpic) {
		this.headpic = headpic;
	}

	public String getMinheadpic() {
		return minheadpic;
	}

	public void setMinheadpic(String minheadpic) {
		this.minheadpic = minheadpic;
	}

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isDepartmentEditable() {
		return departmentEditable;
	}

	public void setDepartmentEditable(boolean departmentEditable) {
		this.departmentEditable = departmentEditable;
	}

	public boolean isEmailEditable() {
		return emailEditable;
	}

	public void setEmailEditable(boolean emailEditable) {
		this.emailEditable = emailEditable;
	}

	public boolean isNameEditable() {
		return nameEditable;
	}

	public void setNameEditable(boolean nameEditable) {
		this.nameEditable = nameEditable;
	}

	public boolean isPhoneEditable() {
		return phoneEditable;
	}

	public void setPhoneEditable(boolean phoneEditable) {
		this.phoneEditable = phoneEditable;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public int getAccountId() {
		return accountId;
	}

	public void setAccountId(int accountId) {
		this.accountId = accountId;
	}

	public String getStringResult() {
		return stringResult;
	}

	public void setStringResult(String stringResult) {
		this.stringResult = stringResult;
	}
}
