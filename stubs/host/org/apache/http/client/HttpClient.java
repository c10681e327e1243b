package org.apache.http.client;

/**
 * Stand-in for the platform's legacy Apache HTTP library (org.apache.http.legacy), which the
 * Robolectric android-all jar lacks. Volley.newRequestQueue names this type on its pre-API-9
 * branch; a device never runs that branch, but the JVM's verifier loads the type before the
 * method runs. Nothing calls it.
 */
public interface HttpClient {
}
