/*
 * Holds the outcome of a server action: whether it succeeded and the server's message.
 */
package com.elnoren.fanya.common.http;

/**
 * The status and message of a server action, as Api.addStuToCourse returns them.
 */
public class ApiResult {
	public boolean status;
	public String msg;
}
