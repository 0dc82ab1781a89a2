/*
 * Reads /proc/<pid>/oom_score_adj as one integer. oomScoreAdj is -99 when the file is empty or
 * unparsable, and a missing file throws IOException from the constructor.
 */
package com.app.core.system.process.proc;

import android.annotation.SuppressLint;

import java.io.IOException;

public final class OomScoreAdjReader extends ProcIntReader {

    int oomScoreAdj = -99;

    private OomScoreAdjReader(String path) throws IOException {
        super(path);
        oomScoreAdj = readInt();
    }

    @SuppressLint("DefaultLocale")
    public static OomScoreAdjReader forPid(int pid) throws IOException {
        return new OomScoreAdjReader(String.format("/proc/%d/oom_score_adj", pid));
    }
    
}
