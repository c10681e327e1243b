package org.apache.http;

/**
 * Stand-in for a type of the platform's legacy Apache HTTP library (org.apache.http.legacy),
 * which the Robolectric android-all jar lacks; the JVM's verifier loads it for Volley's unused
 * HttpClient path (see org.apache.http.client.HttpClient). Nothing calls it.
 */
public interface HttpEntity {
}
