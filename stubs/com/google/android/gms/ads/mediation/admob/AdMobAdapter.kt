// Stand-in for the mobile ads SDK: the ad source class whose extras bundle a banner request
// carries (BannerAdRequest.Builder.putAdSourceExtrasBundle).
package com.google.android.gms.ads.mediation.admob

class AdMobAdapter
