package com.zentavel.defwar;

public final class R {
}
