/*
 * Reads /proc/<pid>/oom_score as one integer. oomScore is -99 when the file is empty or
 * unparsable, and a missing file throws IOException from the constructor.
 */
package com.app.core.system.process.proc;

import android.annotation.SuppressLint;

import java.io.IOException;

public final class OomScoreReader extends ProcIntReader {

    int oomScore = -99;

    private OomScoreReader(String path) throws IOException {
        super(path);
        oomScore = readInt();
    }

    @SuppressLint("DefaultLocale")
    public static OomScoreReader forPid(int pid) throws IOException {
        return new OomScoreReader(String.format("/proc/%d/oom_score", pid));
    }

}
