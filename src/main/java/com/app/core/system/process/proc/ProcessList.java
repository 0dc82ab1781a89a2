package com.app.core.system.process.proc;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Scanner for the process directories in /proc.
 * Returns the names of the numeric entries, one per process id.
 */
public final class ProcessList {

    /**
     * Filter (for use with File#list()) that only accepts names of the form ^[0-9]+$.
     */
    public static final NumericDirFilter DIGITS_FILTER = new NumericDirFilter();

    /**
     * @return list of pids.
     */
    public static List<String> listPids() {
        // This mutable empty list is returned when /proc is missing or unreadable.
        List<String> list = new ArrayList<String>();

        final File proc = new File("/proc/");

        if (proc.isDirectory()) {
            final String[] pids = proc.list(DIGITS_FILTER);
            // list() returns null on an I/O error.
            if (pids == null) return list;

            // Arrays.asList is fixed-size, so add or remove on the result throws
            // UnsupportedOperationException.
            list = Arrays.asList(pids);
        }
        return list;
    }

}
