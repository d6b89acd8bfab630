package com.sollario.utilities;

/**
 * Wrapper class for data resources, a copy is available
 * for all modules referenced by the SDK.
 *
 */
public final class R {
	private R() {}

	public static final class string {
		public static int intentChooser_sendReportUsing = 0x7f130314;
		public static int intentChooser_shareVia = 0x7f130315;
		public static int intentChooser_urls = 0x7f130316;
		public static int urls_googlePlayPackage = 0x7f130598;

		private string() {}
	}
}
