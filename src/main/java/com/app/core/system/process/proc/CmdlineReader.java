/*
 * Reads /proc/<pid>/cmdline and keeps the first NUL-separated argument, so the arguments app and
 * --flag give app. Empty content yields an empty string, and a missing file throws IOException.
 */
package com.app.core.system.process.proc;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.io.IOException;

public final class CmdlineReader extends ProcFileReader {

    String cmdline = "";

    private CmdlineReader(String path) throws IOException {
        super(path);
        if (TextUtils.isEmpty(content)){
            cmdline = "";
        } else {
            cmdline = content.trim().split("\0")[0];
        }
    }

    @SuppressLint("DefaultLocale")
    public static CmdlineReader forPid(int pid) throws IOException {
        return new CmdlineReader(String.format("/proc/%d/cmdline", pid));
    }

}
