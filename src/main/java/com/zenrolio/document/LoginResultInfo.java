/*
 * Holds the answer as a number and two strings. result is 0 until set, so an unset answer reads as
 * the error code.
 */
package com.zenrolio.document;

/**
 * The answer of the OPAC login (result 1 ok, 2 user information to complete, 0 error) or of the user information form.
 */
public class LoginResultInfo {

	private int result;
	/**
	 * errorCode and regCode are strings and stay null until set.
	 */
	private String errorCode;
	private String regCode;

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

	public String getRegCode() {
		return regCode;
	}

	public void setRegCode(String regCode) {
		this.regCode = regCode;
	}
}
