/*
 * Builds per-process snapshots from /proc. getProcesses parses each pid string, and create runs
 * the cmdline, status and three OOM readers for that pid, then looks up the packages for the UID
 * found in status. Each reader sits in its own try, so a file that cannot be read leaves only its
 * own fields at their defaults of -99, -1, empty or null.
 */
package com.app.core.system.process.proc;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class ProcessInfo {

    public int oomAdj = -99;
    public int oomScoreAdj = -99;
    public int oomScore = -99;

    private int ppid = -1;
    private int pid = -1;

    public String[] packages = null;

    public String cmdline = "";
    private int uid = -1;

    private static ProcessInfo create(PackageManager manager, int pid) {
        ProcessInfo info = new ProcessInfo();
        info.pid = pid;

        try {
            CmdlineReader rd = CmdlineReader.forPid(pid);
            info.cmdline = rd.cmdline.trim();
        } catch (IOException e) {

        }
        try {
            StatusReader rd = StatusReader.forPid(pid);
            info.ppid = rd.ppid;
            info.uid = rd.uid;
            info.packages = manager.getPackagesForUid(info.uid);
        } catch (IOException e) {

        }
        try {
            OomAdjReader rd = OomAdjReader.forPid(pid);
            info.oomAdj = rd.oomAdj;
        } catch (IOException e) {

        }
        try {
            OomScoreReader rd = OomScoreReader.forPid(pid);
            info.oomScore = rd.oomScore;

        } catch (IOException e) {

        }
        try {
            OomScoreAdjReader rd = OomScoreAdjReader.forPid(pid);
            info.oomScoreAdj = rd.oomScoreAdj;
        } catch (IOException e) {

        }

        info.pidText = String.valueOf(pid).trim();
        return info;
    }

    private String pidText = "";

    public static List<ProcessInfo> getProcesses(Context context, List<String> pids) {
        List<ProcessInfo> processes = new ArrayList<>();
        PackageManager packageManager = context.getPackageManager();

        if (null == packageManager || null == pids) return processes;

        for (int i = 0; i < pids.size(); ++i) {
            try {
                // A pid string that is not a number throws NumberFormatException and is skipped,
                // so the result can be shorter than the input.
                ProcessInfo process = create(packageManager, Integer.parseInt(pids.get(i)));
                processes.add(process);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return processes;
    }
}
