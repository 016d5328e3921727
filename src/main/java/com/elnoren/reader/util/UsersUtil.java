package com.elnoren.reader.util;

/** The users' folders and login records: the reader's own helper. */
public class UsersUtil extends com.zenrolio.reader.util.UsersUtil {
}
