package com.google.android.gms.ads;

/**
 * Stand-in for the ad SDK's ad listener, which is not part of this build: loaded a(), failed
 * a(error), opened b(), closed c(), left the application d().
 */
public abstract class a_2 {

	public void a() {
	}

	public void a(int error) {
	}

	public void b() {
	}

	public void c() {
	}

	public void d() {
	}
}
