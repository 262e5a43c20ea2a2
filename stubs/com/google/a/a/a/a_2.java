package com.google.a.a.a;

/**
 * Stand-in for the ad adapter that the listeners are handed, which is not part of this build.
 */
public class a_2 {
}
