/*
 * The AdMob loader names resolve to the two AdMob adapter classes; they are aliases, not separate
 * classes.
 */
package com.ads.core.cache.source.admob

import com.ads.cache.sdk.base.admob.AdmobBannerAd
import com.ads.cache.sdk.base.admob.AdmobNativeAd

// The AdMob loaders AdLoader2 adds are the AdMob adapters themselves.
typealias AdmobNativeLoader = AdmobNativeAd
typealias AdmobBannerLoader = AdmobBannerAd
typealias AdmobBannerBackupLoader = AdmobBannerAd
typealias AdmobInterstitialLoader = AdmobBannerAd
