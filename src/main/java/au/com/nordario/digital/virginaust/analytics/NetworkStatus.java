/*
 * Online or offline state, each value printing its lower-case label through toString.
 */
package au.com.nordario.digital.virginaust.analytics;

public enum NetworkStatus
{
   ONLINE("online"),
   OFFLINE("offline");

   String _status;

   private NetworkStatus(String status)
   {
      _status = status;
   }

   @Override public String toString()
   {
      return _status;
   }

}
