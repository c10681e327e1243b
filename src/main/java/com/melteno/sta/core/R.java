package com.melteno.sta.core;

public final class R {
    private R() {
    }
}
