// Stand-in for Facebook Audience Network's error type; this stand-in never reports one.
package com.facebook.ads;

public class AdError {
}
