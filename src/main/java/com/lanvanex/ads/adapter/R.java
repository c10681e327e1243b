package com.lanvanex.ads.adapter;

public final class R {
    private R() {}

    public static final class raw {
        public static final int keep = 0x7f0d0000;

        private raw() {}
    }

    public static final class xml {
        public static final int pangle_file_paths = 0x7f110006;

        private xml() {}
    }
}
