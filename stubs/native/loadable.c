/*
 * Stands in for the native libraries the app loads with System.loadLibrary: iconv (ZBar's) and the live
 * recorder's gnustl_shared, qupai-media-thirdparty and qupai-media-jni. Their work is done by the Java
 * stand-ins in stubs/, so each library built from this file (by aapt.sh, into target/native) holds nothing;
 * it only lets the load succeed on the JVM.
 */
