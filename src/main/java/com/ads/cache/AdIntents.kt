/*
 * Turns a loaded ad into launch data for an activity and starts it. buildIntent unwraps an
 * AdLoader3 to the ad it holds. It then copies image, icon, rating, call to action, body and
 * headline into bundle extras, taking them from either a NativeAdSource or a Facebook NativeAd.
 * IntentBuilder collects layout, priority and display options as extras on one NEW_TASK intent.
 * Its launch call takes the ad from the argument or from AdCache by unitId, then either lets a
 * SelfLaunchingAd show itself or fills the intent through buildIntent and starts the activity.
 */
package com.ads.cache

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.android.absbase.AppContext
import com.facebook.ads.NativeAd
import com.ads.core.cache.source.AdBaseView
import com.ads.core.cache.source.NativeAdSource
import com.ads.core.cache.source.SelfLaunchingAd
import com.h.h.ipblock.AdPresenter
import java.util.Random

object AdIntents {

    /**
     * Adds the ad's extras to the given intent, or to a new one when it is null; null comes back
     * for a missing or self-launching ad.
     */
    @JvmStatic
    fun toIntent(ad: Any?, intent: Intent?): Intent? = buildIntent(ad, intent)

    /**
     * When ad is null it is looked up in AdCache under the bare unitId; the unitId goes into
     * "key_1" of an intent that is dropped if the result is null.
     */
    @JvmStatic
    fun toIntent(unitId: String?, ad: Any?): Intent? {
        val intent = Intent()
        intent.putExtra("key_1", unitId)
        return buildIntent(ad ?: AdCache.getInstance().get(unitId), intent)
    }

    /**
     * An AdLoader3 is replaced by its inner ad first. An ad of any type other than the two native
     * kinds gets back the intent with no ad extras. With an existing intent the extras are merged
     * into that same object, so callers may ignore the return value.
     */
    @JvmStatic
    private fun buildIntent(adSource: Any?, intent: Intent?): Intent? {
        var ad = adSource
        if (ad is AdLoader3) ad = ad.ad

        val result = intent ?: Intent()

        // A SelfLaunchingAd shows itself and so gets no intent; callers must handle null even when
        // they passed an intent in.
        if (ad == null || ad is SelfLaunchingAd) {
            return null
        }

        // Both branches write the same six bundle keys, so the receiving activity reads one format
        // whatever the ad source.
        if (ad is NativeAdSource) {
            val bd = Bundle()
            bd.putString("bundle_key_1", ad.getImageUrl())
            bd.putString("bundle_key_2", ad.getIconUrl())
            bd.putFloat("bundle_key_3", ad.getStarRating())
            bd.putString("bundle_key_4", ad.getCallToAction())
            bd.putString("bundle_key_5", ad.getBody())
            bd.putString("bundle_key_6", ad.getHeadline())
            result.putExtras(bd)
        } else if (ad is NativeAd) {
            val bd = Bundle()

            // Facebook's image, icon and rating can be absent, and then those keys are left out;
            // the three text keys below are always written, possibly as null.
            ad.adCoverImage?.let {
                bd.putString("bundle_key_1", it.url)
            }

            ad.adIcon?.let {
                bd.putString("bundle_key_2", it.url)
            }

            ad.adStarRating?.let {
                bd.putFloat("bundle_key_3", it.value.toFloat())
            }

            bd.putString("bundle_key_4", ad.adCallToAction)
            bd.putString("bundle_key_5", ad.adBody)
            bd.putString("bundle_key_6", ad.adTitle)
            result.putExtras(bd)
        }

        return result
    }

    /**
     * Setters write extras straight into intent as they are called, so a later call with the same
     * key overwrites an earlier one; most setters leave the intent untouched for a null argument.
     */
    class IntentBuilder {
        @JvmField
        var intent: Intent
        @JvmField
        var context: Context
        var unitId: String? = null
            private set
        /** What launching came to: 0 nothing shown, 1 the ad went into [intent], 2 it showed itself. */
        @JvmField
        var result = 0
        @JvmField
        var autoPlay: Boolean = false
        @JvmField
        var priority = 0

        private var adPriorityId: Int? = null

        constructor(cls: Class<*>?) : this(AppContext.getContext(), cls)

        /**
         * Assigning flags replaces any others; starting an activity from a context that is not an
         * Activity requires NEW_TASK.
         */
        constructor(context: Context, cls: Class<*>?) {
            this.context = context
            intent = if (cls == null) Intent() else Intent(this.context, cls)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }

        fun setAutoPlay(autoPlay: Boolean?): IntentBuilder {
            if (autoPlay != null) {
                intent.putExtra("key_4", autoPlay)
                this.autoPlay = autoPlay
            }
            return this
        }

        /**
         * A null unitId clears the field that launch uses for its cache lookup but leaves any
         * "key_1" already in the intent.
         */
        fun setUnitId(unitId: String?): IntentBuilder {
            this.unitId = unitId
            if (unitId != null) {
                intent.putExtra("key_1", unitId)
            }
            return this
        }

        fun setPriority(priority: Int?): IntentBuilder {
            if (priority != null) {
                intent.putExtra("key_5", priority)
            }
            return this
        }

        fun setLayoutId(layoutId: Int?): IntentBuilder {
            if (layoutId != null) {
                intent.putExtra("key_2", layoutId)
            }
            return this
        }

        /**
         * value is 1-based: with five entries, "3" gives index 2 and writes "3" to outPriority[0];
         * "9" gives index 0 and writes "1"; null or non-numeric text counts as 1.
         */
        fun applyPriority(value: String?, outPriority: Array<String>?): IntentBuilder {
            val priorityInt = value?.toIntOrNull() ?: 1
            // 0 picks a random entry, out-of-range values fall back to the first one
            val index: Int
            if (priorityInt < 0) {
                index = 0
            } else if (priorityInt == 0) {
                index = Random().nextInt(AdPriorities.getPriorities().size)
            } else {
                index = if (priorityInt > AdPriorities.getPriorities().size) {
                    0
                } else {
                    priorityInt - 1
                }
            }
            if (outPriority != null && outPriority.isNotEmpty()) {
                outPriority[0] = (index + 1).toString()
            }
            val adPriority = AdPriorities.getPriorities()[index]
            // A null entry adds no layout id or "key_3", but outPriority has already been updated.
            if (adPriority != null) {
                setLayoutId(adPriority.layoutId)
                adPriorityId = adPriority.adPriorityId
                if (adPriorityId != null) {
                    intent.putExtra("key_3", adPriorityId!!)
                }
            }
            return this
        }

        /** In a scroller the ad's image is held to the card's maximum height. */
        fun setInScroller(inScroller: Boolean): IntentBuilder {
            intent.putExtra("key_7", inScroller)
            return this
        }

        fun setCardMaxHeight(maxHeight: Int): IntentBuilder {
            intent.putExtra("key_8", maxHeight)
            return this
        }

        /** Shown in the icon and image slots until the ad's own images arrive. */
        fun setIconDrawableId(drawableId: Int): IntentBuilder {
            intent.putExtra("key_12", drawableId)
            return this
        }

        fun setFloatValue(floatValue: Float?): IntentBuilder {
            if (floatValue != null) {
                intent.putExtra("key_11", floatValue)
            }
            return this
        }

        fun setExtraText(extraText: String?): IntentBuilder {
            if (extraText != null) {
                intent.putExtra("key_10", extraText)
            }
            return this
        }

        /**
         * Returns false, with nothing started, when no ad is found or an AdBaseView is not ready
         * yet, and true otherwise. The activity starts from the context argument, not from the
         * builder's context field.
         */
        fun launch(context: Context, ad: Any?): Boolean {
            var target = ad ?: AdCache.getInstance().get(unitId)

            if (target is AdLoader3) {
                target = target.ad
            }

            if (target == null) return false

            if (target is AdBaseView) {
                if (!target.isReady()) return false
            }

            AdPresenter.getInstance().autoPlay = autoPlay

            if (target is SelfLaunchingAd) {
                target.show()
            } else {
                // buildIntent fills this builder's intent in place, so its return value is not
                // needed here.
                toIntent(target, intent)
                context.startActivity(intent)
            }

            return true
        }
    }
}
