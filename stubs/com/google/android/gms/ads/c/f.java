/*
 * Five a_2 callbacks; one also takes an int.
 */
package com.google.android.gms.ads.c;

import com.google.a.a.a.a_2;

/**
 * Stand-in for the ad SDK's interstitial listener, which is not part of this build.
 */
public interface f {

	void a(a_2 ad);

	void a(a_2 ad, int error);

	void b(a_2 ad);

	void c(a_2 ad);

	void d(a_2 ad);
}
