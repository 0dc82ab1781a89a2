/*
 * Adds readInt for /proc files holding one number. The content is trimmed, stripped of double
 * quotes and parsed, so a 15 followed by a newline gives 15. Empty or unparsable content returns
 * -99.
 */
package com.app.core.system.process.proc;

import android.text.TextUtils;

import java.io.IOException;

public class ProcIntReader extends ProcFileReader{

    protected ProcIntReader(String path) throws IOException {
        super(path);
    }

    protected final int readInt() {
        int i = -99;
        if (!TextUtils.isEmpty(content)) {
            try {
                i = Integer.parseInt(content.trim().replace("\"", ""));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return i;
    }
}
