/*
 * Holds the live-scoring configuration as static fields shared by the whole process.
 * LiveScoringServiceHandler.init fills them, and the values are read when requests are built. The
 * setters store values exactly as given. The checks on language and day count are done only in the
 * six-argument init, so calling these setters directly skips those checks.
 */
package com.velnotor.livescoring.service;

public class LiveScoreSettings {
	private static String appName;
	private static String appVersion;
	private static String validationKey;
	/**
	 * Base URL for the REST client. The handler builds no service while this is null or empty.
	 */
	private static String svcURL;
	private static boolean disableSport24Logos;
	/**
	 * Number of days of results to request. Stays 7 unless init receives a positive count.
	 */
	private static int numberOfResultDaysServiceParam = 7;
	/**
	 * Defaults to English until init sets eng or afr.
	 */
	private static String langServiceParam = LiveScoringServiceHandler.LANG_ENG;
	private static int maxTeamNameLength = 3;

	public static String getAppName() {
		return appName;
	}
	public static void setAppName(String appName) {
		LiveScoreSettings.appName = appName;
	}
	public static String getAppVersion() {
		return appVersion;
	}
	public static void setAppVersion(String appVersion) {
		LiveScoreSettings.appVersion = appVersion;
	}
	public static String getValidationKey() {
		return validationKey;
	}
	public static void setValidationKey(String validationKey) {
		LiveScoreSettings.validationKey = validationKey;
	}
	public static String getSvcURL() { return svcURL; }
	public static void setSvcURL(String svcURL) {
		LiveScoreSettings.svcURL = svcURL;
	}
	public static boolean isDisableSport24Logos() {
		return disableSport24Logos;
	}
	public static void setDisableSport24Logos(boolean disableSport24Logos) {
		LiveScoreSettings.disableSport24Logos = disableSport24Logos;
	}
	public static int getNumberOfResultDaysServiceParam() {
		return numberOfResultDaysServiceParam;
	}
	public static void setNumberOfResultDaysServiceParam(int numberOfResultDaysServiceParam) {
		LiveScoreSettings.numberOfResultDaysServiceParam = numberOfResultDaysServiceParam;
	}
	public static String getLangServiceParam() {
		return langServiceParam;
	}
	public static void setLangServiceParam(String langServiceParam) {
		LiveScoreSettings.langServiceParam = langServiceParam;
	}
	public static int getMaxTeamNameLength() {
		return maxTeamNameLength;
	}
	public static void setMaxTeamNameLength(int maxTeamNameLength) {
		LiveScoreSettings.maxTeamNameLength = maxTeamNameLength;
	}
}
