/*
 * Names the store an app came from, with the lower-camel label each value prints through toString,
 * and maps either an installer package name or a Marketplace value onto one of those stores.
 */
package au.com.nordario.digital.virginaust.analytics;

import au.com.nordario.digital.virginaust.library.model.Marketplace;

import com.google.common.base.Strings;

public enum AnalyticsMarketPlace
{
   AMAZON_STORE("amazonStore"),
   ANDROID_STORE("androidStore"),
   SAMSUNG_STORE("samsungStore"),
   OTHER_STORE("otherStore"),
   NONE("");

   String _marketPlace;

   private AnalyticsMarketPlace(String marketPlace)
   {
      _marketPlace = marketPlace;
   }

   @Override public String toString()
   {
      return _marketPlace;
   }

   /**
    * Matches by prefix, so "com.amazon.venezia.x" gives AMAZON_STORE; null or empty gives NONE,
    * while any other non-empty package gives OTHER_STORE.
    */
   public static AnalyticsMarketPlace getDistributionChannel(String installerPackage)
   {
      return Strings.isNullOrEmpty(installerPackage) ? AnalyticsMarketPlace.NONE: installerPackage.startsWith("com.android.vending") ? AnalyticsMarketPlace.ANDROID_STORE
         : (installerPackage.startsWith("com.amazon.venezia")) ? AnalyticsMarketPlace.AMAZON_STORE
         : (installerPackage.startsWith("com.sec.android.app.samsungapps")) ? AnalyticsMarketPlace.SAMSUNG_STORE : AnalyticsMarketPlace.OTHER_STORE;
   }

   public static AnalyticsMarketPlace getAnalyticsMarketplace(Marketplace marketplace)
   {
      // Unlike the installer check, an unmatched or null marketplace yields NONE rather than
      // OTHER_STORE.
      return  marketplace == Marketplace.GOOGLE ? AnalyticsMarketPlace.ANDROID_STORE
         : marketplace == Marketplace.AMAZON ? AnalyticsMarketPlace.AMAZON_STORE
         : marketplace == Marketplace.SAMSUNG ? AnalyticsMarketPlace.SAMSUNG_STORE : AnalyticsMarketPlace.NONE;
   }
}
