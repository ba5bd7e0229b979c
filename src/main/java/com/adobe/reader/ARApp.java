/*
 * Holds app-wide static state: Dagger fills the two injected fields, init stores the context and
 * wraps the injected pool in an ARBitmapPool, and close clears that pool. Memory helpers report
 * this process's memory use and a cached heap budget taken from the device memory class. Calls
 * that go through getAppContext need init first, since it returns null before then. The preference
 * methods keep no state.
 */
package com.adobe.reader;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import au.com.nordario.digital.virginaust.foliomodel.Dimension;
import au.com.nordario.digital.virginaust.image.BitmapPool;
import au.com.nordario.digital.virginaust.utils.DeviceUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.inject.Inject;

public class ARApp
{
	/**
	 * Set from outside by the static injection class; init reads _bitmapPool, so injection must
	 * run before init.
	 */
	@Inject static DeviceUtils _deviceUtils;
	@Inject static BitmapPool _bitmapPool;
	
    private static final int HONEYCOMB = 11;
    private static final int ICE_CREAM_SANDWICH = 14;

    private static final double PRE_HONEYCOMB_MAX_HEAP_LIMIT = 0.7;
    private static final double POST_HONEYCOMB_MAX_HEAP_LIMIT = 0.8;

    private static final String NEXUS_7 = "Nexus 7";

    /**
     * Null until init, so calling close or getBitmapPool first finds no pool.
     */
    private static ARBitmapPool _arBitmapPool = null;
    private static Context _context = null;

    /**
     * 0.0 means not yet computed; getMaxHeapLimit fills it once and then returns the cached value.
     */
    private static double sMaxHeapLimit = 0.0;

    public static void init(Context context)
    {
        _context = context;
        _arBitmapPool = new ARBitmapPool(_bitmapPool);
    }

    public static void close()
    {
        _arBitmapPool.clear();
        // The pool object stays referenced after close; only its contents are cleared.
        _context = null;
    }

    public static final Context getAppContext()
    {
        if (null == _context)
        {
            Log.e("ARApp", "NULL context");
            return null;
        }

        // Hands out the application context rather than the stored context itself.
        return _context.getApplicationContext();
    }

    /**
     * Like the view and night mode methods below, this is fixed: setters do nothing and getters
     * return constants.
     */
    public static boolean checkAndUpdateFirstLaunch()
    {
        return false;
    }

    public static void setViewModePreference(int viewMode)
    {
    }

    public static int getViewModePreference()
    {
        return 2;
    }

    public static void setNightModePreference(boolean nightMode)
    {
    }

    public static boolean getNightModePreference()
    {
        return false;
    }

    public static ARBitmapPool getBitmapPool()
    {
        return _arBitmapPool;
    }
    
    public static Dimension getDeviceScreenDimension()
    {
        // Depends on the injected DeviceUtils, so injection must have run.
        return _deviceUtils.getUsableScreenDimensions();
    }

    public static int getCurrentMemoryUsage()
    {
        int memUsage;

        int pids[] = {android.os.Process.myPid()};
        // Only this process's pid is queried, so entry 0 is its memory info.
        android.os.Debug.MemoryInfo[] meminfo = ((ActivityManager) ARApp.getAppContext().getSystemService(Context.ACTIVITY_SERVICE)).getProcessMemoryInfo(pids);
        if (runningOnICSOrAbove())
        {
            memUsage = meminfo[0].dalvikPss;
        }
        else
        {
            // Before API 14, native PSS is taken out of the total, e.g. total 30000 KB minus
            // native 10000 KB gives 20000 KB.
            memUsage = meminfo[0].getTotalPss() - meminfo[0].nativePss;
        }
        android.util.Log.d("ARApp.getCurrentMemoryUsage", "memUsage = " + memUsage + "  dalvikPss = " + meminfo[0].dalvikPss + "  otherPss = " + meminfo[0].otherPss + "  nativePss = " + meminfo[0].nativePss + "  totalPss = " + meminfo[0].getTotalPss());

        return memUsage;
    }

    public static boolean runningOnHoneycombOrAbove()
    {
        // Compares the platform API level with 11; runningOnICSOrAbove does the same with 14.
        return Build.VERSION.SDK_INT >= HONEYCOMB;
    }

    public static boolean isNexus7()
    {
        // Matches the model name exactly, ignoring case only.
        return (Build.MODEL.equalsIgnoreCase(NEXUS_7));
    }

    @SuppressWarnings("static-access")
    public static double getMaxHeapLimit()
    {
        // Example: a memory class of 64 MB gives 64 × 1024 × 0.8 = 52428.8 KB on API 11 and above,
        // or × 0.7 = 45875.2 KB before.
        if (sMaxHeapLimit == 0.0)
        {
            int maxMemoryInMB = getMemoryClass();

            // Only a fraction of the memory class (converted to KB) is used as the limit.
            if (runningOnHoneycombOrAbove())
                sMaxHeapLimit = ((double) maxMemoryInMB) * 1024 * POST_HONEYCOMB_MAX_HEAP_LIMIT;
            else
                sMaxHeapLimit = ((double) maxMemoryInMB) * 1024 * PRE_HONEYCOMB_MAX_HEAP_LIMIT;

            Log.d("MemoryLog ARApp.getMaxHeapLimit", "Actual heap limit = " + maxMemoryInMB + "  maxHeapLimit = " + sMaxHeapLimit + "  API level = "
                    + Build.VERSION.SDK_INT);
        }

        return sMaxHeapLimit;
    }

    private static int getMemoryClass()
    {
        ActivityManager mActivityManager =
                (ActivityManager) getAppContext().getSystemService(Context.ACTIVITY_SERVICE);

        int memoryClass = mActivityManager.getMemoryClass();

        // From Honeycomb on, the large memory class is looked up by reflection;
        // on failure the normal memory class is kept.
        if (runningOnHoneycombOrAbove())
        {
            Method method;
            try
            {
                method = ActivityManager.class.getMethod("getLargeMemoryClass");
                memoryClass = (Integer) method.invoke(mActivityManager);
            }
            catch (NoSuchMethodException e)
            {
            }
            catch (IllegalArgumentException e)
            {
            }
            catch (IllegalAccessException e)
            {
            }
            catch (InvocationTargetException e)
            {
            }
        }

        // getMemoryClass is called again here, so the first value is always the normal class,
        // while the second is what this method returns.
        Log.d("MemoryLog ARApp.getMemoryClass", "Memory class = " + mActivityManager.getMemoryClass() + "  Large memory class = " + memoryClass);

        return memoryClass;
    }

    public static boolean runningOnICSOrAbove()
    {
        return Build.VERSION.SDK_INT >= ICE_CREAM_SANDWICH;
    }
}
