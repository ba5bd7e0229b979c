package au.com.nordario.digital.virginaust.foliomodel;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of an article in one orientation: its content, a thumbnail shown while the content
 * loads, and the overlays placed on it.
 */
public class Tile {
	public Asset content;
	public Asset browseThumbnail;
	public List<Overlay> overlays = new ArrayList<Overlay>();
}
