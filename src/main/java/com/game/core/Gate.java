package com.game.core;

/**
 * A map object that Actor's movement and damage rules test for by its class.
 */
public class Gate extends Npc {
}
