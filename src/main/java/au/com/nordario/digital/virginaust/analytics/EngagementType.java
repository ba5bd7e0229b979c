/*
 * Says whether an overlay was started by the reader or automatically, with the label each value
 * prints.
 */
package au.com.nordario.digital.virginaust.analytics;

public enum EngagementType
{
   USER_INITIATED("user initiated"),
   AUTO_STARTED("auto-start");

   private String _name;
   private EngagementType(String name)
   {
      _name = name;
   }

   public String toString()
   {
      return _name;
   }

}
