package com.ads.core.cache.source.offer

import com.ads.cache.sdk.base.admob.AdmobBannerAd

// Served through the AdMob adapters (the only network of these formats here).
typealias OfferWallLoader = AdmobBannerAd
