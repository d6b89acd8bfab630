package com.sollario.downloads;

/**
 * Wrapper class for data resources, a copy is available
 * for all modules referenced by the SDK.
 *
 */
public final class R {
	private R() {}

	public static final class string {
		public static int Connection_TimedOut = 0x7f130001;
		public static int Content_Unavailable = 0x7f130002;
		public static int Network_Error = 0x7f130003;
		public static int No_Cache = 0x7f130004;
		public static int No_Internet_Connection = 0x7f130005;
		public static int Service_Unavailable = 0x7f130007;
		public static int Unexpected_Error = 0x7f130008;
		public static int app_name = 0x7f130084;
		public static int intentChooser_sendReportUsing = 0x7f130314;
		public static int intentChooser_shareVia = 0x7f130315;
		public static int intentChooser_urls = 0x7f130316;
		public static int urls_connectionCheck = 0x7f130596;
		public static int urls_googlePlayPackage = 0x7f130598;
		public static int use_user_agent = 0x7f13059a;

		private string() {}
	}
	public static final class drawable {
		public static int ic_action_search = 0x7f0802c4;

		private drawable() {}
	}
	public final static class style {
        public static int AppTheme = 0x7f140018;

		private style() {}
	}
}
