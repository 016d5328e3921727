/*
 * Holds shared constants: an app directory under external storage, its files subdirectory, and the
 * broadcast action sent after a note is saved.
 */
package com.elnoren.fanya.common;

import android.os.Environment;

import java.io.File;

public class Constant {
    public static final File FANYA_DIR = new File(Environment.getExternalStorageDirectory(), "elnoren/fanya");
    public static final File FANYA_FILES_DIR = new File(FANYA_DIR, "files");

    /**
     * 保存笔记成功发送的广播
     */
    public static final String BCR_ACTION_SAVE_NOTE_SUCCESS = "com.mooc.savenotesuccess";
}
