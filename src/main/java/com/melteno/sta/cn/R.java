package com.melteno.sta.cn;

public final class R {

    private R() {
    }

}
