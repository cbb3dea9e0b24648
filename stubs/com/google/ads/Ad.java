// Stand-in for the AdMob SDK (an ad service, not available here): an ad.
package com.google.ads;

public interface Ad {
}
