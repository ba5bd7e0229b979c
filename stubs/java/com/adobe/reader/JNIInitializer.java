// Stand-in for the Tetra PDF engine's native-library initializer (outside native code, not served
// by a registry). The stand-in engine is plain Java, so there is no library to load.
package com.adobe.reader;

public class JNIInitializer {
    public static boolean ensureInit(String libraryPath) {
        return true;
    }
}
