/*
 * Holds every SDK setting as a mutable object with defaults, so only the app key and sender id
 * have to be supplied. Time settings are kept in the units the configuration uses, minutes or
 * seconds, and the InMillis getters convert them to milliseconds. Location settings hang off one
 * LocationConfiguration that is built with this object. Its getter returns that same object, as
 * the nested sync and beacon getters do, so callers change the settings in place.
 */
package com.ibm.mce.sdk.api;

import com.ibm.mce.sdk.util.Logger;

import org.json.JSONArray;

/**
 * The SDK's configuration, read by MceApplication from MceConfig.json, manifest meta-data or
 * given by the app.
 */
public class MceSdkConfiguration {

    /**
     * Enum.valueOf on this type matches only the exact lower-case names gcm and fcm.
     */
    public enum MessagingService {
        gcm, fcm
    }

    /**
     * The app key and sender id can only be set through the constructor; there are no setters for
     * them.
     */
    private String appKey;
    private String senderId;
    private String baseUrl;
    /**
     * Defaults to gcm unless a configuration sets fcm.
     */
    private MessagingService messagingService = MessagingService.gcm;
    private boolean invalidateExistingUser = false;
    /**
     * Defaults: an existing user is kept, and automatic reinitialization and session tracking are
     * on.
     */
    private boolean autoReinitialize = true;
    private boolean sessionsEnabled = true;
    /**
     * Minutes; the default of 20 becomes 1,200,000 ms in getSessionTimeoutInMillis.
     */
    private int sessionTimeout = 20;
    /**
     * Seconds; the default of 0 gives 0 ms.
     */
    private int metricTimeInterval = 0;
    /**
     * Only errors are logged by default, and no log file is written.
     */
    private Logger.LogLevel logLevel = Logger.LogLevel.error;
    private boolean logFile = false;
    /**
     * Defaults of one iteration lasting one hour, with a buffer size of 10.
     */
    private int logIterations = 1;
    private int logIterationDurationInHours = 1;
    private int logBufferSize = 10;
    /**
     * Both image cache levels are on by default, with 20 MB in memory and 100 MB on disk;
     * MediaManager.initCache reads these.
     */
    private boolean useInMemoryImageCache = true;
    private boolean useFileImageCache = true;
    private int inMemoryImageCacheCapacityInMB = 20;
    private int fileImageCacheCapacityInMB = 100;
    private boolean groupNotificationsByAttribution = false;
    /**
     * Defaults to 60 per hour.
     */
    private long maxWakeLocksPerHour = 60;
    /**
     * Final and created with the configuration, so getLocationConfiguration never returns null.
     */
    private final LocationConfiguration locationConfiguration = new LocationConfiguration();

    /**
     * Every other setting keeps the default given at its field declaration.
     */
    public MceSdkConfiguration(String appKey, String senderId) {
        this.appKey = appKey;
        this.senderId = senderId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getSenderId() {
        return senderId;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public MessagingService getMessagingService() {
        return messagingService;
    }

    public void setMessagingService(MessagingService messagingService) {
        this.messagingService = messagingService;
    }

    public boolean isInvalidateExistingUser() {
        return invalidateExistingUser;
    }

    public void setInvalidateExistingUser(boolean invalidateExistingUser) {
        this.invalidateExistingUser = invalidateExistingUser;
    }

    public boolean isAutoReinitialize() {
        return autoReinitialize;
    }

    public void setAutoReinitialize(boolean autoReinitialize) {
        this.autoReinitialize = autoReinitialize;
    }

    public boolean isSessionsEnabled() {
        return sessionsEnabled;
    }

    public void setSessionsEnabled(boolean sessionsEnabled) {
        this.sessionsEnabled = sessionsEnabled;
    }

    /** Session timeout in minutes. */
    public int getSessionTimeout() {
        return sessionTimeout;
    }

    public void setSessionTimeout(int sessionTimeout) {
        this.sessionTimeout = sessionTimeout;
    }

    public long getSessionTimeoutInMillis() {
        // The 60L makes the product a long, so large minute values cannot overflow an int: 40,000
        // minutes is 2,400,000,000 ms, above the int maximum.
        return sessionTimeout * 60L * 1000L;
    }

    /** Interval between events sends, in seconds. */
    public int getMetricTimeInterval() {
        return metricTimeInterval;
    }

    public void setMetricTimeInterval(int metricTimeInterval) {
        this.metricTimeInterval = metricTimeInterval;
    }

    public long getMetricTimeIntervalInMillis() {
        // Long arithmetic here too; the default of 0 seconds returns 0.
        return metricTimeInterval * 1000L;
    }

    public Logger.LogLevel getLogLevel() {
        return logLevel;
    }

    public void setLogLevel(Logger.LogLevel logLevel) {
        this.logLevel = logLevel;
    }

    public boolean isLogFile() {
        return logFile;
    }

    public void setLogFile(boolean logFile) {
        this.logFile = logFile;
    }

    public int getLogIterations() {
        return logIterations;
    }

    public void setLogIterations(int logIterations) {
        this.logIterations = logIterations;
    }

    public int getLogIterationDurationInHours() {
        return logIterationDurationInHours;
    }

    public void setLogIterationDurationInHours(int logIterationDurationInHours) {
        this.logIterationDurationInHours = logIterationDurationInHours;
    }

    public int getLogBufferSize() {
        return logBufferSize;
    }

    public void setLogBufferSize(int logBufferSize) {
        this.logBufferSize = logBufferSize;
    }

    public boolean isUseInMemoryImageCache() {
        return useInMemoryImageCache;
    }

    public void setUseInMemoryImageCache(boolean useInMemoryImageCache) {
        this.useInMemoryImageCache = useInMemoryImageCache;
    }

    public boolean isUseFileImageCache() {
        return useFileImageCache;
    }

    public void setUseFileImageCache(boolean useFileImageCache) {
        this.useFileImageCache = useFileImageCache;
    }

    public int getInMemoryImageCacheCapacityInMB() {
        return inMemoryImageCacheCapacityInMB;
    }

    public void setInMemoryImageCacheCapacityInMB(int inMemoryImageCacheCapacityInMB) {
        this.inMemoryImageCacheCapacityInMB = inMemoryImageCacheCapacityInMB;
    }

    public int getFileImageCacheCapacityInMB() {
        return fileImageCacheCapacityInMB;
    }

    public void setFileImageCacheCapacityInMB(int fileImageCacheCapacityInMB) {
        this.fileImageCacheCapacityInMB = fileImageCacheCapacityInMB;
    }

    public boolean isGroupNotificationsByAttribution() {
        return groupNotificationsByAttribution;
    }

    public void setGroupNotificationsByAttribution(boolean groupNotificationsByAttribution) {
        this.groupNotificationsByAttribution = groupNotificationsByAttribution;
    }

    public long getMaxWakeLocksPerHour() {
        return maxWakeLocksPerHour;
    }

    public void setMaxWakeLocksPerHour(long maxWakeLocksPerHour) {
        this.maxWakeLocksPerHour = maxWakeLocksPerHour;
    }

    public LocationConfiguration getLocationConfiguration() {
        return locationConfiguration;
    }

    @Override
    public String toString() {
        // Only these seven settings appear in the text; the log file, image cache and location
        // settings are left out.
        return "MceSdkConfiguration{appKey=" + appKey + ", senderId=" + senderId + ", baseUrl=" + baseUrl
                + ", messagingService=" + messagingService + ", sessionsEnabled=" + sessionsEnabled
                + ", sessionTimeout=" + sessionTimeout + ", logLevel=" + logLevel + "}";
    }

    /**
     * Groups the sync settings and the iBeacon settings, each created once with this object and
     * returned live by its getter.
     */
    public static class LocationConfiguration {

        private final SyncConfiguration syncConfiguration = new SyncConfiguration();
        private final IBeaconConfiguration iBeaconConfiguration = new IBeaconConfiguration();

        public SyncConfiguration getSyncConfiguration() {
            return syncConfiguration;
        }

        public IBeaconConfiguration getiBeaconConfiguration() {
            return iBeaconConfiguration;
        }

        public static class SyncConfiguration {

            /**
             * Both radii default to 100,000 meters.
             */
            private int locationSearchRadius = 100000;
            private int syncRadius = 100000;
            /**
             * Both default to 300 seconds, which the InMillis getters turn into 300,000 ms.
             */
            private int syncInterval = 300;
            private int locationResponsiveness = 300;
            /**
             * Defaults to searching for between 1 and 20 locations.
             */
            private int minLocationsForSearch = 1;
            private int maxLocationsForSearch = 20;
            /**
             * Defaults to ["gps", "network"]. The getter returns this same array, so a caller's
             * changes to it change the configuration.
             */
            private JSONArray providerPreferences = new JSONArray().put("gps").put("network");

            /** Search radius in meters. */
            public int getLocationSearchRadius() {
                return locationSearchRadius;
            }

            public void setLocationSearchRadius(int locationSearchRadius) {
                this.locationSearchRadius = locationSearchRadius;
            }

            /** Radius of the synced reference area in meters. */
            public int getSyncRadius() {
                return syncRadius;
            }

            public void setSyncRadius(int syncRadius) {
                this.syncRadius = syncRadius;
            }

            /** Seconds between syncs. */
            public int getSyncInterval() {
                return syncInterval;
            }

            public void setSyncInterval(int syncInterval) {
                this.syncInterval = syncInterval;
            }

            public long getSyncIntervalInMillis() {
                return syncInterval * 1000L;
            }

            /** Seconds between location updates. */
            public int getLocationResponsiveness() {
                return locationResponsiveness;
            }

            public void setLocationResponsiveness(int locationResponsiveness) {
                this.locationResponsiveness = locationResponsiveness;
            }

            public long getLocationResponsivenessInMillis() {
                return locationResponsiveness * 1000L;
            }

            public int getMinLocationsForSearch() {
                return minLocationsForSearch;
            }

            public void setMinLocationsForSearch(int minLocationsForSearch) {
                this.minLocationsForSearch = minLocationsForSearch;
            }

            public int getMaxLocationsForSearch() {
                return maxLocationsForSearch;
            }

            public void setMaxLocationsForSearch(int maxLocationsForSearch) {
                this.maxLocationsForSearch = maxLocationsForSearch;
            }

            public JSONArray getProviderPreferences() {
                return providerPreferences;
            }

            public void setProviderPreferences(JSONArray providerPreferences) {
                this.providerPreferences = providerPreferences;
            }
        }

        /**
         * The uuid has no default and stays null until it is set.
         */
        public static class IBeaconConfiguration {

            private String uuid;
            /**
             * Defaults of 5 and 30 in the foreground, and 30 and 300 in the background, for scan
             * duration and scan interval.
             */
            private int beaconForegroundScanDuration = 5;
            private int beaconForegroundScanInterval = 30;
            private int beaconBackgroundScanDuration = 30;
            private int beaconBackgroundScanInterval = 300;

            public String getUuid() {
                return uuid;
            }

            public void setUuid(String uuid) {
                this.uuid = uuid;
            }

            /** Seconds. */
            public int getBeaconForegroundScanDuration() {
                return beaconForegroundScanDuration;
            }

            public void setBeaconForegroundScanDuration(int value) {
                this.beaconForegroundScanDuration = value;
            }

            public int getBeaconForegroundScanInterval() {
                return beaconForegroundScanInterval;
            }

            public void setBeaconForegroundScanInterval(int value) {
                this.beaconForegroundScanInterval = value;
            }

            public int getBeaconBackgroundScanDuration() {
                return beaconBackgroundScanDuration;
            }

            public void setBeaconBackgroundScanDuration(int value) {
                this.beaconBackgroundScanDuration = value;
            }

            public int getBeaconBackgroundScanInterval() {
                return beaconBackgroundScanInterval;
            }

            public void setBeaconBackgroundScanInterval(int value) {
                this.beaconBackgroundScanInterval = value;
            }
        }
    }
}
