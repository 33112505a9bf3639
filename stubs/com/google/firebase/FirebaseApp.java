// Stand-in for Firebase's FirebaseApp (no Firebase SDK here): a named holder of options, kept in memory.
package com.google.firebase;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers a second app under a name already used, where Firebase throws IllegalStateException.
 */
public class FirebaseApp {
	private static final List<FirebaseApp> APPS = new ArrayList<>();
	private final String name;
	private final FirebaseOptions options;

	private FirebaseApp(String name, FirebaseOptions options) {
		this.name = name;
		this.options = options;
	}

	public static synchronized List<FirebaseApp> getApps(Context context) {
		return new ArrayList<>(APPS);
	}

	public static synchronized FirebaseApp initializeApp(Context context, FirebaseOptions options, String name) {
		FirebaseApp app = new FirebaseApp(name, options);
		APPS.add(app);
		return app;
	}

	public String getName() {
		return name;
	}

	public FirebaseOptions getOptions() {
		return options;
	}
}
