/*
 * The web ad and web interstitial names both resolve to the AdMob banner adapter.
 */
package com.ads.core.cache.source.web

import com.ads.cache.sdk.base.admob.AdmobBannerAd

// Served through the AdMob adapters (the only network of these formats here).
typealias WebAdLoader = AdmobBannerAd
typealias WebInterstitialLoader = AdmobBannerAd
