/*
 * Lists device orientations with the label each prints for analytics; isFlipped picks out the two
 * flipped variants.
 */
package au.com.nordario.digital.virginaust.analytics;

public enum AnalyticsOrientation
{
   PORTRAIT("Portrait"),
   PORTRAIT_FLIPPED("PortraitFlipped"),
   LANDSCAPE("Landscape"),
   LANDSCAPE_FLIPPED("LandscapeFlipped"),
   /**
    * OTHER carries no label, so its toString returns null.
    */
   OTHER(null);

   String _orientation;

   private AnalyticsOrientation(String orientation)
   {
      _orientation = orientation;
   }

   @Override public String toString()
   {
      return _orientation;
   }

   public boolean isFlipped()
   {
      return this == PORTRAIT_FLIPPED || this == LANDSCAPE_FLIPPED;
   }
}
