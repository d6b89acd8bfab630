// Stand-in for Firebase App Indexing (not served by Maven Central): a piece of content for the on-device index.
package com.google.firebase.appindexing;

import android.support.annotation.NonNull;

public interface Indexable {

    String getName();

    String getUrl();

    class Builder {

        private String name;
        private String url;

        public Builder setName(@NonNull String name) {
            this.name = name;
            return this;
        }

        public Builder setUrl(@NonNull String url) {
            this.url = url;
            return this;
        }

        public Indexable build() {
            final String builtName = name;
            final String builtUrl = url;
            return new Indexable() {
                @Override
                public String getName() {
                    return builtName;
                }

                @Override
                public String getUrl() {
                    return builtUrl;
                }
            };
        }
    }
}
