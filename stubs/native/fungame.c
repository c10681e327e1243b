/* Stand-in for the Unity game's native library libfungame.so (part of the engine, not of this
 * shell): an empty library, so that System.loadLibrary("fungame") succeeds under the JVM. */
