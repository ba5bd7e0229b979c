/*
 * Lets Dagger build AnalyticsOverlayTrackingMonitor: the constructor registers the class's provide
 * key and members key as a singleton binding, and get creates an instance through the no-argument
 * constructor.
 */
package au.com.nordario.digital.virginaust.analytics;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class AnalyticsOverlayTrackingMonitor$$InjectAdapter
   extends Binding<AnalyticsOverlayTrackingMonitor>
   implements Provider<AnalyticsOverlayTrackingMonitor> {

 public AnalyticsOverlayTrackingMonitor$$InjectAdapter() {
   super("au.com.nordario.digital.virginaust.analytics.AnalyticsOverlayTrackingMonitor", "members/au.com.nordario.digital.virginaust.analytics.AnalyticsOverlayTrackingMonitor", true, AnalyticsOverlayTrackingMonitor.class);
 }

 @Override
 public AnalyticsOverlayTrackingMonitor get() {
   AnalyticsOverlayTrackingMonitor result = new AnalyticsOverlayTrackingMonitor();
   return result;
 }

}
