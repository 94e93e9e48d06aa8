// Stand-in for Facebook Audience Network's ad type; the real SDK needs Facebook's ad servers.
package com.facebook.ads;

public interface Ad {
}
