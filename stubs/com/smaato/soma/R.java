// A stand-in for the Smaato SDK library's R class. In a full build every library's R holds the ids
// of the merged resources; here the resources the report view names through it point at the
// app's own R.
package com.smaato.soma;

public final class R {

    public static final class drawable {
        public static final int ic_report_ad_20dp = com.tapatalk.kontrolkalemicomforum.R.drawable.ic_report_ad_20dp;
    }

    public static final class layout {
        public static final int report_ad_radios = com.tapatalk.kontrolkalemicomforum.R.layout.report_ad_radios;
    }

    public static final class string {
        public static final int no = com.tapatalk.kontrolkalemicomforum.R.string.no;
        public static final int report_ad_message = com.tapatalk.kontrolkalemicomforum.R.string.report_ad_message;
        public static final int report_ad_reason_not_specified = com.tapatalk.kontrolkalemicomforum.R.string.report_ad_reason_not_specified;
        public static final int report_ad_title_reason = com.tapatalk.kontrolkalemicomforum.R.string.report_ad_title_reason;
        public static final int yes = com.tapatalk.kontrolkalemicomforum.R.string.yes;
    }
}
