package com.zenratra.auth;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int app_name = 2131886274;

        private string() {
        }
    }

    public static final class xml {
        public static final int file_paths = 2132082690;

        private xml() {
        }
    }
}
