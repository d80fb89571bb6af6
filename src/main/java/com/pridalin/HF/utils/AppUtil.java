package com.pridalin.HF.utils;

import android.os.Environment;

import java.io.File;

/**
 * Where the hidden-files vault keeps its folders: a hidden directory at the top of external
 * storage, so AddDirectory can create it with mkdir.
 */
public class AppUtil {
    public static final File FOLDER = new File(Environment.getExternalStorageDirectory(), ".HiddenFiles");
}
