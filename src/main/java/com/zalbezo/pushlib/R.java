package com.zalbezo.pushlib;

public final class R {
    public R() {
    }

    public static final class string {
        public static final int app_name = 2131099816;
        public static final int common_google_play_services_unknown_issue = 2131100041;
        public static final int default_web_client_id = 2131100043;
        public static final int firebase_database_url = 2131100051;
        public static final int gcm_defaultSenderId = 2131100053;
        public static final int google_api_key = 2131100054;
        public static final int google_crash_reporting_api_key = 2131100056;
        public static final int google_storage_bucket = 2131100057;
        public static final int project_id = 2131100058;
    }

}
