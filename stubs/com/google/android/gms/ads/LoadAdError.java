package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' load error; the stand-in reports none.
 */
public class LoadAdError extends AdError {
}
