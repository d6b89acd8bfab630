// Stand-in for Play Services location (not served by Maven Central): a circular region whose transitions are
// reported to the app.
package com.google.android.gms.location;

public interface Geofence {

    int GEOFENCE_TRANSITION_ENTER = 1;
    int GEOFENCE_TRANSITION_EXIT = 2;
    int GEOFENCE_TRANSITION_DWELL = 4;
    long NEVER_EXPIRE = -1L;

    String getRequestId();

    final class Builder {

        private String requestId;
        private int transitionTypes;
        private double latitude;
        private double longitude;
        private float radius;
        private int loiteringDelayMs;
        private long expirationDurationMs;

        public Builder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes) {
            this.transitionTypes = transitionTypes;
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
            return this;
        }

        public Builder setLoiteringDelay(int loiteringDelayMs) {
            this.loiteringDelayMs = loiteringDelayMs;
            return this;
        }

        public Builder setExpirationDuration(long durationMillis) {
            this.expirationDurationMs = durationMillis;
            return this;
        }

        /**
         * Builds with no checks, so a geofence carrying only a request id is accepted; Play
         * services throws IllegalArgumentException when the request id, transition types, region
         * or expiration is unset.
         */
        public Geofence build() {
            final String id = requestId;
            final String description = "Geofence[" + requestId + " " + latitude + "," + longitude + " r=" + radius
                    + " transitions=" + transitionTypes + " loiter=" + loiteringDelayMs + " expires=" + expirationDurationMs + "]";
            return new Geofence() {
                @Override
                public String getRequestId() {
                    return id;
                }

                @Override
                public String toString() {
                    return description;
                }
            };
        }
    }
}
