// Stand-in for Firebase's FirebaseOptions (no Firebase SDK here): keeps the values the builder is given.
package com.google.firebase;

/**
 * build() accepts options with no application id or API key set, where Firebase's builder fails
 * unless both are given.
 */
public final class FirebaseOptions {
	private final String applicationId, apiKey, projectId, databaseUrl, storageBucket, gcmSenderId;

	private FirebaseOptions(Builder b) {
		applicationId = b.applicationId;
		apiKey = b.apiKey;
		projectId = b.projectId;
		databaseUrl = b.databaseUrl;
		storageBucket = b.storageBucket;
		gcmSenderId = b.gcmSenderId;
	}

	public String getProjectId() {
		return projectId;
	}

	public static final class Builder {
		private String applicationId, apiKey, projectId, databaseUrl, storageBucket, gcmSenderId;

		public Builder setApplicationId(String v) { applicationId = v; return this; }
		public Builder setApiKey(String v) { apiKey = v; return this; }
		public Builder setProjectId(String v) { projectId = v; return this; }
		public Builder setDatabaseUrl(String v) { databaseUrl = v; return this; }
		public Builder setStorageBucket(String v) { storageBucket = v; return this; }
		public Builder setGcmSenderId(String v) { gcmSenderId = v; return this; }

		public FirebaseOptions build() {
			return new FirebaseOptions(this);
		}
	}
}
