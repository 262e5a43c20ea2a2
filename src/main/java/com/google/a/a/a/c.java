/*
 * Relays each callback to the listener in field b, always passing the ad in field a; each callback
 * makes exactly one listener call, and a(int) passes its error code unchanged.
 */
package com.google.a.a.a;

import com.google.android.gms.ads.c.f;

/**
 * Forwards the events of an ad to its listener.
 */
final class c extends com.google.android.gms.ads.a_2 {
  private final f b;
  private final a_2 a;
    
  public c(a_2 ad, f listener) {
    this.a = ad;
    this.b = listener;
  }

  @Override
  public void a() {
    b.c(a);    
  }

  @Override
  public void a(int error) {
    b.a(a, error);
  }

  @Override
  public void b() {
    b.d(a);
  }

  @Override
  public void c() {
    b.a(a);
  }

  @Override
  public void d() {
    b.b(a);
  }
}
