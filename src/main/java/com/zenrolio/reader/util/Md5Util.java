package com.zenrolio.reader.util;

/**
 * MD5 digests: the shelf's {@link com.zenrolio.bookshelf.util.Md5Util} under the reader's package.
 */
public class Md5Util extends com.zenrolio.bookshelf.util.Md5Util {
}
