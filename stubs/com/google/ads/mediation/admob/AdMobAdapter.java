// Stand-in for the AdMob mediation adapter class, which no registry here serves; the app only names it
// as the key of its network extras.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
