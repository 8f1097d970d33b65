/*
 * Stand-in for the push-delivery (Firebase) project settings, which no registry here serves: only
 * the members this library calls.
 */
package com.google.firebase;

public class FirebaseOptions {
    public final String applicationId;
    public final String apiKey;
    public final String databaseUrl;

    private FirebaseOptions(String applicationId, String apiKey, String databaseUrl) {
        this.applicationId = applicationId;
        this.apiKey = apiKey;
        this.databaseUrl = databaseUrl;
    }

    public static class Builder {
        private String applicationId;
        private String apiKey;
        private String databaseUrl;

        public Builder setApplicationId(String applicationId) {
            this.applicationId = applicationId;
            return this;
        }

        public Builder setApiKey(String apiKey) {
            this.apiKey = apiKey;
            return this;
        }

        public Builder setDatabaseUrl(String databaseUrl) {
            this.databaseUrl = databaseUrl;
            return this;
        }

        public FirebaseOptions build() {
            // Unlike Firebase, an unset application id is not rejected here.
            return new FirebaseOptions(applicationId, apiKey, databaseUrl);
        }
    }
}
