package com.taldato.sollario;

/**
 * Wrapper class for data resources, a copy is available
 * for all modules referenced by the SDK.
 *
 */
public final class R {
	private R() {}

	public static final class id {
		public static int page_suite_fragment = 0x7f0a0578;

		private id() {}
	}
}
