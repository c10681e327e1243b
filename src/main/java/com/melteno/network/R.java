package com.melteno.network;

public final class R {
	private R() {
	}
}
