package com.ads.config.model

/** One step of a unit's waterfall: the network loader type and the network's own unit id. */
class Priority(@JvmField val type: Int, @JvmField val unitId: String?)
