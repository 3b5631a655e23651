package com.syrovia.speech;

public final class R {

    public static final class string {
        public static int asr_apikey = 2131755555;
        public static int asr_appId = 2131755556;
        public static int asr_secretKey = 2131755557;

        private string() {
        }
    }

    private R() {
    }
}
