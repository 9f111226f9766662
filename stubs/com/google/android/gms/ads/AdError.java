package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' error; the stand-in reports none.
 */
public class AdError {
}
