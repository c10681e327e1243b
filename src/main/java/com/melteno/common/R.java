package com.melteno.common;

public final class R {

	private R() {}
}
