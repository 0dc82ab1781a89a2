/*
 * Deletes files and folder trees; null gives false, and so does any part left undeleted.
 */
package com.android.absbase.utils

import java.io.File

object FileUtils {
    /** Deletes a file, or a folder with all it holds. */
    @JvmStatic
    fun delete(file: File?): Boolean = file != null && file.deleteRecursively()
}
