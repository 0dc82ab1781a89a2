/*
 * The house native and interstitial names resolve to the AdMob native and banner adapters.
 */
package com.ads.core.cache.source.house

import com.ads.cache.sdk.base.admob.AdmobBannerAd
import com.ads.cache.sdk.base.admob.AdmobNativeAd

// Served through the AdMob adapters (the only network of these formats here).
typealias HouseAdLoader = AdmobNativeAd
typealias HouseInterstitialLoader = AdmobBannerAd
