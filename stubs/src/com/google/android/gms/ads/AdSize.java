// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdSize, which no registry here serves.
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize BANNER = new AdSize();
}
