/*
 * Reads /proc/<pid>/oom_adj as one integer. oomAdj is -99 when the file is empty or unparsable,
 * and a missing file throws IOException from the constructor.
 */
package com.app.core.system.process.proc;

import android.annotation.SuppressLint;

import java.io.IOException;

public final class OomAdjReader extends ProcIntReader {

    int oomAdj = -99;

    private OomAdjReader(String path) throws IOException {
        super(path);
        oomAdj = readInt();
    }

    @SuppressLint("DefaultLocale")
    public static OomAdjReader forPid(int pid) throws IOException {
        return new OomAdjReader(String.format("/proc/%d/oom_adj", pid));
    }

}
