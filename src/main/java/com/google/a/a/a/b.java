/*
 * Relays each callback to the listener in field b, always passing the ad in field a; d() makes two
 * listener calls, e then b, in that order.
 */
package com.google.a.a.a;

import com.google.android.gms.ads.c.d;

/**
 * Forwards the events of an ad to its listener.
 */
final class b extends com.google.android.gms.ads.a_2 {
  private final a_2 a;
  private final d b;

  public b(a_2 ad, d listener) {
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
    b.e(a);
    b.b(a);
  }
}
