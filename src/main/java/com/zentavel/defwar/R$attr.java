package com.zentavel.defwar;

/**
 * Declares no attribute ids, so no R$attr constant can be referred to.
 */
public final class R$attr {
}
