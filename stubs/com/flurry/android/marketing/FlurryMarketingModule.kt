// Stand-in for Flurry marketing's FlurryMarketingModule (not served here): carries the options that
// FlurryAgent.Builder.withModule registers; it receives no messages by itself. The served Flurry SDK
// starts and stops each registered module through its module interface (com.flurry.sdk.dc).
package com.flurry.android.marketing

import android.content.Context
import com.flurry.android.FlurryModule
import com.flurry.sdk.dc

class FlurryMarketingModule(val options: FlurryMarketingOptions) : FlurryModule, dc {

    /** Nothing to start: messages reach the options' listener only from their callers. */
    override fun init(context: Context) = Unit

    override fun destroy() = Unit
}
