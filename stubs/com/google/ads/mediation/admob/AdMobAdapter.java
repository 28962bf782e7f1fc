// Stand-in for Google Mobile Ads' AdMobAdapter: only names the network that request extras are for.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
