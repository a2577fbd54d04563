package com.sromku.simple.fb;

/**
 * Stand-in for the configuration of the Facebook sharing library, which cannot be had here: it
 * keeps the application id it is given.
 */
public class SimpleFacebookConfiguration {

    final String appId;

    private SimpleFacebookConfiguration(String appId) {
        this.appId = appId;
    }

    public static class Builder {

        private String appId;

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        /**
         * Namespace and permissions are dropped; the library keeps them.
         */
        public Builder setNamespace(String namespace) {
            return this;
        }

        public Builder setPermissions(Permission[] permissions) {
            return this;
        }

        public SimpleFacebookConfiguration build() {
            return new SimpleFacebookConfiguration(appId);
        }
    }
}
