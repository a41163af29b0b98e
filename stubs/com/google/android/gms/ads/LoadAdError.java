// A stand-in for Google Mobile Ads' LoadAdError, which is not served here.
package com.google.android.gms.ads;

/**
 * Carries no code or message, unlike the library's error.
 */
public class LoadAdError {
}
