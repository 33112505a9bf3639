/*
 * Builds a secondary FirebaseApp named "P2" from a bundled JSON asset, using the client entry
 * whose package name matches targetPackage. Environment "P1" gets null. An existing "P2" app is
 * returned as it is, because initializeApp throws on a duplicate name. A missing asset, a missing
 * JSON key or no matching client is logged and gives null.
 */
package utils

import android.content.Context

import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions

import org.json.JSONObject

import services.ApolloLogger

fun Context.initializeFirebase(env: String, targetPackage: String = packageName): FirebaseApp? {
    return try {
        if (env == "P1") return null
        // If already initialized, just return it
        FirebaseApp.getApps(this).firstOrNull { it.name == "P2" }?.let {
            return it
        }

        val inputStream = assets.open("google-services-env2.json")
        val rawJson = inputStream.bufferedReader().use { it.readText() }

        val root = JSONObject(rawJson)
        val projectInfo = root.getJSONObject("project_info")
        val clients = root.getJSONArray("client")

        val clientJson = (0 until clients.length())
            .map { clients.getJSONObject(it) }
            .firstOrNull { client ->
                client.getJSONObject("client_info")
                    .getJSONObject("android_client_info")
                    .optString("package_name") == targetPackage
            } ?: throw IllegalStateException("No Firebase client found for package: $targetPackage")

        val clientInfo = clientJson.getJSONObject("client_info")
        // Only the first API key entry is used.
        val apiKey = clientJson.getJSONArray("api_key").getJSONObject(0)

        // optString gives an empty string when the bucket or project number is missing, while the
        // getString fields throw.
        val options = FirebaseOptions.Builder()
            .setApplicationId(clientInfo.getString("mobilesdk_app_id"))
            .setApiKey(apiKey.getString("current_key"))
            .setProjectId(projectInfo.getString("project_id"))
            .setDatabaseUrl(root.getJSONObject("project_info").getString("firebase_url"))
            .setStorageBucket(projectInfo.optString("storage_bucket"))
            .setGcmSenderId(projectInfo.optString("project_number"))
            .build()

        FirebaseApp.initializeApp(this, options, "P2")
    } catch (e: Exception) {
        ApolloLogger.getInstance().e(getTAG(), "Exception: ", e)
        null
    }
}
