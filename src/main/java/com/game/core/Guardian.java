package com.game.core;

/**
 * A walker that keeps going when it meets a gate or a switch.
 */
public class Guardian extends Walker {
}
