// Stand-in for the Tetra PDF engine's document view manager (outside native code). Only its type
// is used, as the argument of ARViewer.trimCache.
package com.adobe.reader;

public class ARDocViewManager {
}
