package com.app.core.system.process.proc;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Pattern;

/**
 * Filter (for use with File#list()) that only accepts names of the form ^[0-9]+$.
 */
final class NumericDirFilter implements FilenameFilter {
    /**
     * matches() tests the whole name: "123" is accepted, while "self", "net" and "12a" are
     * rejected.
     */
    private Pattern pattern = Pattern.compile("^[0-9]+$");

    @Override
    public final boolean accept(File dir, String name) {
        return pattern.matcher(name).matches();
    }
}
