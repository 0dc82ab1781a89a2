/*
 * Parses /proc/<pid>/status, a file of Name: value lines. It takes the first whitespace-separated
 * field of the Uid, Gid and PPid lines as integers and of the State line as text.
 */
package com.app.core.system.process.proc;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.io.IOException;

public final class StatusReader extends ProcFileReader {

    int uid = -1;
    private int gid = -1;
    int ppid = -1;
    private String state = "";

    private StatusReader(String path) throws IOException {
        super(path);
        // One try wraps the whole loop, so a parse failure leaves the failing field and every
        // later one at its default.
        try {
            String statuses[] = content.split(LINE_SEPARATOR);

            for (String status : statuses) {
                // A Uid line lists several ids, as in Uid: 10123 10123 10123 10123, and only the
                // first is kept. Lines without a colon are skipped.
                String pair[] = status.split(":");
                if (pair.length >=2 ) {
                    String name = pair[0].trim();
                    String v = pair[1].trim();
                    if (TextUtils.equals(name, "Uid")) {
                        uid = Integer.parseInt(v.split("\\s+")[0]);
                    } else if (TextUtils.equals(name, "Gid")) {
                        gid = Integer.parseInt(v.split("\\s+")[0]);
                    } else if (TextUtils.equals(name, "PPid")) {
                        ppid = Integer.parseInt(v.split("\\s+")[0]);
                    } else if(TextUtils.equals(name, "State")) {
                        state = v.split("\\s+")[0].trim();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("DefaultLocale")
    public static StatusReader forPid(int pid) throws IOException {
        return new StatusReader(String.format("/proc/%d/status", pid));
    }
}
