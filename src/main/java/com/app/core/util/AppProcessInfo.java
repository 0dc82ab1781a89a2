/*
 * Looks up the current process name from three sources and tests names against a marker string
 * built at class load. resolveProcessName tries ProcessNameProvider first, then
 * DisplayUtils.getProcessName, then DisplayUtils.queryProcessName, and moves on only when the
 * previous result is empty.
 */
package com.app.core.util;

import android.text.TextUtils;

import com.android.absbase.AppContext;
import com.android.absbase.utils.DisplayUtils;
import com.app.core.system.runtime.ProcessNameProvider;

import java.util.ArrayList;
import java.util.Collection;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

public final class AppProcessInfo {
    public static final AppProcessInfo INSTANCE = new AppProcessInfo();
    private static final String TAG = AppProcessInfo.class.getName();
    private static final String marker;

    static {
        // Each character is shifted down by 10 code units and the result is Base64-decoded.
        // Malformed input would throw during class initialization.
        CharSequence sequence = "V`XRV_rVV_XYV[GG";
        Collection<Character> shifted = new ArrayList<>(sequence.length());
        for (int i = 0; i < sequence.length(); i++) {
            shifted.add((char) (sequence.charAt(i) - 10));
        }
        marker = Base64Decoder.decode(CollectionsKt.joinToString(shifted, "", "", "", -1, "...", null));
    }

    private AppProcessInfo() {
    }

    public static String getProcessName() {
        return DisplayUtils.getProcessName(AppContext.getContext());
    }

    public static String getCurrentProcessName() {
        return ProcessNameProvider.getProcessName();
    }

    public static String resolveProcessName() {
        String name = ProcessNameProvider.getProcessName();
        if (TextUtils.isEmpty(name)) {
            name = DisplayUtils.getProcessName(AppContext.getContext());
        }

        return TextUtils.isEmpty(name) ? DisplayUtils.queryProcessName(AppContext.getContext()) : name;
    }

    public static boolean matchesProcessName(String processName) {
        if (TextUtils.isEmpty(processName)) {
            return false;
        } else {
            // Matches only a whole hyphen-delimited entry, ignoring case, because the name is
            // wrapped in hyphens before the search.
            if (StringsKt.contains(marker, "-" + processName + "-", true)) {
                return true;
            }

            return false;
        }
    }
}
