package com.ads.core.cache.source.video

import com.ads.cache.sdk.base.admob.AdmobNativeAd

// Served through the AdMob adapters (the only network of these formats here).
typealias VideoAdLoader = AdmobNativeAd
