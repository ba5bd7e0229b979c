package au.com.nordario.digital.virginaust.analytics;

import au.com.nordario.digital.virginaust.foliomodel.Tile;
import au.com.nordario.digital.virginaust.model.Article;

import java.util.List;

public class AnalyticsEventHelper
{
   /**
    * A cached event that is sent later reports the network and orientation of the moment it is sent.
    */
   public static void updateNetworkAndOrientationForCachedEvent(TrackEvent cachedEvent, TrackEvent currentEvent)
   {
      cachedEvent.networkStatus = currentEvent.networkStatus;
      cachedEvent.orientation = currentEvent.orientation;
   }

   /**
    * A right-binding article shows its screens from right to left, so the screen found at the given index from
    * the left is counted from the other end. An index of an article whose screen count is unknown stays.
    */
   public static int adjustScreenIndexForRightBinding(int screenIndex, Article article, boolean articleIsPortrait)
   {
      int screens = articleIsPortrait ? article.getPortraitPages() : article.getLandscapePages();
      List<Tile> tiles = articleIsPortrait ? article.getPortraitTiles() : article.getLandscapeTiles();
      if (screens == -1 && tiles != null)
      {
         screens = tiles.size();
      }
      return screens > 0 && screenIndex >= 0 ? screens - 1 - screenIndex : screenIndex;
   }
}
