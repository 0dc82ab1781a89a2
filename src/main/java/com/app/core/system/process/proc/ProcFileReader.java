/*
 * Base for the /proc readers. The constructor reads the whole file at path into content before any
 * subclass code runs, so subclass constructors can parse content directly. A file that cannot be
 * opened throws IOException.
 */
package com.app.core.system.process.proc;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class ProcFileReader {

    public static final String LINE_SEPARATOR = System.getProperty("line.separator");

    public final String path;

    public final String content;

    private static String readFile(String path) throws IOException {
        BufferedReader reader = null;
        StringBuilder sb = new StringBuilder();
        try {
            reader = new BufferedReader(new FileReader(path));
            String tmp = reader.readLine();
            String separator = "";
            // Lines are joined with the platform separator and get no trailing one, so lines a and
            // b give a, separator, b. An empty file gives an empty string.
            while (tmp != null) {
                sb.append(separator).append(tmp);
                separator = LINE_SEPARATOR;
                tmp = reader.readLine();
            }
        } finally {
            if (reader != null)
                reader.close();
        }
        return sb.toString();
    }

    protected ProcFileReader(String path) throws IOException {
        this.path = path;
        content = readFile(path);
    }
}
