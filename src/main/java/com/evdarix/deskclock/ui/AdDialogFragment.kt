/*
 * Shows a dialog fragment whose content and window come from a DialogConfig, and when it is
 * dismissed it presents an ad that was prepared when it was shown. At most once per config tag,
 * showDialogWithTag builds an AdLoader2 request chain, hands it to AdCache and keeps the returned
 * value in tagMap under that tag. onDismiss reads that value back as the unit id it looks up in
 * AdCache. When an ad is presented, the tag's entry is cleared and the time is saved in shared
 * preferences, which blocks a new request for that tag for three minutes. When nothing is
 * presented, DS.Builder with isFallback set is started on the host activity.
 */
package com.evdarix.deskclock.ui

import android.app.Activity
import android.app.Dialog
import android.app.DialogFragment
import android.app.Fragment
import android.app.FragmentManager
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import com.android.absbase.AppContext
import com.android.absbase.ui.activity.SuggestActivity
import com.android.absbase.utils.DisplayUtils
import com.android.absbase.utils.SpHelper
import com.ads.cache.AdCache
import com.ads.cache.AdIntents
import com.ads.cache.AdListener2
import com.ads.cache.AdLoader2
import com.ads.cache.AdLoader3
import com.ads.core.cache.source.AdBaseView
import com.ads.core.cache.source.AdItem
import com.ads.core.cache.source.SelfLaunchingAd
import com.h.h.ipblock.AdPresenter
import com.sdk.analytics.Analytics
import com.evdarix.deskclock.DS
import com.evdarix.deskclock.R

class AdDialogFragment : DialogFragment() {
  /**
   * Only the launcher sets this, before show, and it is kept in neither the arguments nor the
   * saved state. A fragment that the system recreates therefore has it null, gets the base dialog
   * and uses the tag "dialog" on dismiss.
   */
  private var config: DialogConfig? = null

  interface DialogConfig {
    fun getTag(): String
    fun getUnitId(): String
    /**
     * May return null, in which case onCreateDialog falls back to the base DialogFragment dialog.
     */
    fun createDialog(fragment: AdDialogFragment): Dialog?

    fun setupWindow(dialog: Dialog) = WindowStyler.applyBottomSheetStyle(dialog)

    companion object WindowStyler {
      /** A transparent sheet across the bottom of the screen that slides up. */
      fun applyBottomSheetStyle(dialog: Dialog) {
        // A dialog without a window is left unstyled.
        val window = dialog.window ?: return
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window.setGravity(Gravity.BOTTOM)
        window.setWindowAnimations(R.style.DialogStyleBottom2Up)
        // Assigning the attributes back to the window makes it apply the new width and height.
        val lp = window.attributes
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window.attributes = lp
      }
    }
  }

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    return config?.createDialog(this) ?: super.onCreateDialog(savedInstanceState)
  }

  override fun onStart() {
    super.onStart()
    // Runs after super.onStart, which shows the dialog, so the styling is applied to the window of
    // the shown dialog.
    config?.setupWindow(dialog)
  }

  override fun onDismiss(di: DialogInterface?) {
    super.onDismiss(di)
    val tag = config?.getTag() ?: "dialog"
    // This is the value prepareRequest returned at show time. A missing entry or a null value
    // gives a null unit id, which is passed to AdCache as is.
    val adUnitId = tagMap[tag]
    val presented = if (AdCache.getInstance().isAvailable(adUnitId)) {
      val adInfo = AdCache.getInstance().get(adUnitId)
      if (adInfo != null) {
        val builder = AdIntents.IntentBuilder(AppContext.getContext(), SuggestActivity::class.java)
          .setAutoPlay(false)
          .setUnitId(adUnitId)
          .setInScroller(true)
          .setLayoutId(R.layout.sc_layout_style)
          .setCardMaxHeight(DisplayUtils.dpToPx(200f))
          .setIconDrawableId(R.drawable.sc_ad_icon_default)
        // A cached loader is unwrapped to the ad it holds
        val ad: Any? = if (adInfo is AdLoader3) adInfo.ad else adInfo
        // The result is 0 when there is no usable ad, 2 when the ad shows itself, and 1 when the
        // ad is packed into the intent for SuggestActivity. notifyShow runs only for 1 and 2, and
        // only 1 starts an activity below.
        builder.result = when {
          ad == null -> 0
          ad is AdBaseView && !ad.isValid() -> 0
          else -> {
            AdPresenter.getInstance().notifyShow(builder.unitId)
            if (ad is SelfLaunchingAd) {
              ad.show()
              2
            } else {
              AdIntents.toIntent(ad, builder.intent)
              1
            }
          }
        }
        if (builder.result == 1) {
          builder.context.startActivity(builder.intent)
        }
        // The entry and the timestamp are updated whatever the result, even 0, so any ad taken
        // from the cache counts as presented and starts the three-minute gap.
        tagMap.remove(tag)
        SpHelper.with(SpHelper.getDefault()).putLong("sp_klsadt_dkdkf$tag", System.currentTimeMillis())
        true
      } else false
    } else false
    // The fallback runs only when the cache had no ad for the unit id, and only while the fragment
    // is still attached to an activity.
    if (!presented) {
      super.getActivity()?.also { DS.Builder().apply { isFallback = true }.start(it) }
    }
  }

  companion object DialogLauncher {
    /**
     * The class name of DialogFragment, used both as the default show tag and as the tag of the
     * fragment removed before each show.
     */
    private val TAG = DialogFragment::class.java.name
    /**
     * Keyed by config tag and held in the companion, so every instance shares it. A non-null value
     * means a request is already prepared, and showDialogWithTag builds no other until onDismiss
     * removes the entry.
     */
    private val tagMap = HashMap<String, String?>()

    fun removeFragmentByTag(manager: FragmentManager?, tag: String) {
      if (manager == null) return
      val target = manager.findFragmentByTag(tag) ?: return
      // commitAllowingStateLoss lets the removal go through even after the host has saved its
      // state.
      manager.beginTransaction().remove(target).commitAllowingStateLoss()
    }

    fun showDialog(fragment: Fragment, dialog: DialogConfig) {
      showDialogWithTag(fragment, dialog, TAG)
    }

    fun showDialogWithTag(parentFragment: Fragment, dialog: DialogConfig, tag: String) {
      val fragmentManager = parentFragment.childFragmentManager ?: return
      // Nothing is shown once the child fragment manager is destroyed.
      if (fragmentManager.isDestroyed) return

      val dialogTag = dialog.getTag()
      // A stored null, left by the three-minute check, passes this test again, so the timing is
      // checked afresh on the next show.
      if (tagMap[dialogTag] == null) {
        val unitId = dialog.getUnitId()
        val lastShowTime = SpHelper.getLong(SpHelper.with(SpHelper.getDefault()), "sp_klsadt_dkdkf$dialogTag")
        // No new ad is requested within three minutes of the last one shown
        val loader = if (System.currentTimeMillis() - lastShowTime < 3 * 60 * 1000L) {
          // For example, if the ad was last shown at 1,000,000 ms and it is now 1,100,000 ms,
          // 100,000 is below 180,000, so null is stored.
          null
        } else {
          val context = AppContext.getContext()
          val request = AdLoader2()
          // The tag becomes the request's prefix, and the loaders below are added to the returned
          // object in this order.
          val prefixed = request.setPrefix(dialogTag)
          prefixed.addLoader(context, 250)
          prefixed.addCacheLoader(context)
          prefixed.addPreloader(context)
          prefixed.addAdmobLoader(context, 300)
          prefixed.addAdmobInterstitialLoader(context)
          prefixed.addAdmobBannerLoader(context, 300)
          prefixed.addFacebookLoader(context)
          // Added only when the context from AppContext is itself an Activity.
          if (context is Activity) {
            prefixed.addActivityLoader(context)
          }
          prefixed.addFacebookInterstitialLoader(context)
          prefixed.addPartnerNativeLoader(context)
          prefixed.addPartnerBannerLoader(context)
          prefixed.addPartnerInterstitialLoader(context)
          prefixed.addHouseAdLoader(context)
          prefixed.addHouseInterstitialLoader(context)
          prefixed.addWebAdLoader(context)
          prefixed.addVideoAdLoader(context)
          prefixed.addOfferWallLoader(context)
          prefixed.addWebInterstitialLoader(context)
          prefixed.addPromoAdLoader(context)
          prefixed.addBackupAdLoader(context)
          prefixed.setUnitId(unitId)
          // Each callback logs an analytics event named by the tag plus a suffix, carrying the
          // unit id. Loaded ads are not logged.
          request.listener = object : AdListener2 {
            override fun onAdRequested() {
              Analytics.logEvent("${dialogTag}_request", "unitid", unitId)
            }

            override fun onAdLoaded(adContent: AdItem) {
            }

            override fun onAdFailed(errorCode: String) {
              Analytics.logEvent("${dialogTag}_falid", "unitid", unitId, "reqerror", errorCode)
            }

            override fun onAdFilled(adContent: AdItem) {
              Analytics.logEvent("${dialogTag}_fill", "unitid", unitId)
            }

            override fun onAdClicked(adContent: AdItem) {
              Analytics.logEvent("${dialogTag}_click", "unitid", unitId)
            }

            override fun onAdShown(adContent: AdItem) {
              Analytics.logEvent("${dialogTag}_show", "unitid", unitId)
            }
          }
          AdCache.getInstance().prepareRequest(request)
        }
        // Stores prepareRequest's result, or null when the request was skipped by the three-minute
        // check.
        tagMap.put(dialogTag, loader)
      }

      // Removes any fragment under TAG, not under the tag passed in, before showing the new one.
      removeFragmentByTag(fragmentManager, TAG)
      // Any exception from creating or showing the fragment is caught and dropped, and no dialog
      // is shown.
      runCatching {
        AdDialogFragment().also {
          it.config = dialog
          it.show(fragmentManager, tag)
        }
      }
    }
  }
}
