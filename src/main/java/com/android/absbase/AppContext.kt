/*
 * Keeps one process-wide application Context, set by init or, when nothing was set, fetched from
 * the framework's current Application through reflection. getPackageName and versionCode try that
 * reflective fallback first. getContext and isMainProcess do not, so they throw if neither init
 * nor a fallback has filled the context.
 */
package com.android.absbase

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import com.android.absbase.ui.BaseApplication
import com.android.absbase.utils.ProcessUtils
import java.lang.reflect.InvocationTargetException

@SuppressLint("StaticFieldLeak")
/**
 * 在Application中初始化:
 * <p>
 * AppContext.init(this);
 *
 * 单独进程使用
 * 由于非主进程Application有可能没有被创建，因此需要使用ApplicationContext兼容
 */
object AppContext {
    /**
     * Written only through setAppContext, which stores the given context's applicationContext
     * rather than the context itself; null until init or the fallback succeeds.
     */
    private var appContext: Context? = null

    private fun setAppContext(context: Context?) {
        appContext = context?.applicationContext
    }

    fun init(context: Context) {
        setAppContext(context)
    }

    /**
     * Runs no fallback: the !! throws NullPointerException while appContext is still null.
     */
    @JvmStatic
    fun getContext(): Context = appContext!!

    @JvmStatic
    fun getPackageName(): String {
        // May fill appContext by reflection; if that also yields null, the !! below throws.
        ensureContext()
        return appContext!!.packageName
    }

    @JvmStatic
    fun isMainProcess(): Boolean = ProcessUtils.isMainProcess(getContext())

    val isBaseApplicationReady: Boolean
        get() = BaseApplication.isReady()

    val versionCode: Int
        get() {
            ensureContext()
            // A NullPointerException from the !! is caught here too, so a context that cannot be
            // found gives 0 rather than a crash, as does a failed package lookup.
            return try {
                appContext!!.packageManager
                        .getPackageInfo(appContext!!.packageName, PackageManager.GET_ACTIVITIES)?.versionCode ?: 0
            } catch (e: Exception) {
                0
            }

        }

    private fun ensureContext() {
        // Only tries the fallback when nothing is stored, so a context given to init is never
        // replaced.
        if (appContext == null) {
            setAppContext(findApplicationContext())
        }
    }

    @SuppressLint("PrivateApi")
    private fun findApplicationContext(): Context? {
        var application: Application? = null
        try {
            val activityThread = Class.forName("android.app.ActivityThread")
            val thread = activityThread.getMethod("currentActivityThread").invoke(null)
            val app = activityThread.getMethod("getApplication").invoke(thread)
            application = app as Application
        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
        } catch (e: NoSuchMethodException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        } catch (e: InvocationTargetException) {
            e.printStackTrace()
        }
        return application
    }
}
