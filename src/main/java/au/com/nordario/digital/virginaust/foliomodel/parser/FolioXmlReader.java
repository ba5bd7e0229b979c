package au.com.nordario.digital.virginaust.foliomodel.parser;

import android.graphics.PointF;
import android.graphics.Rect;
import android.net.Uri;

import au.com.nordario.digital.virginaust.foliomodel.Asset;
import au.com.nordario.digital.virginaust.foliomodel.AudioOverlay;
import au.com.nordario.digital.virginaust.foliomodel.BaseOverlayAction;
import au.com.nordario.digital.virginaust.foliomodel.ButtonOverlay;
import au.com.nordario.digital.virginaust.foliomodel.Dimension;
import au.com.nordario.digital.virginaust.foliomodel.HtmlAsset;
import au.com.nordario.digital.virginaust.foliomodel.HyperlinkOverlay;
import au.com.nordario.digital.virginaust.foliomodel.ImageOverlay;
import au.com.nordario.digital.virginaust.foliomodel.ImagePanOverlay;
import au.com.nordario.digital.virginaust.foliomodel.ImageSequenceOverlay;
import au.com.nordario.digital.virginaust.foliomodel.LayoutType;
import au.com.nordario.digital.virginaust.foliomodel.MultiStateOverlay;
import au.com.nordario.digital.virginaust.foliomodel.OnEventOverlayBinding;
import au.com.nordario.digital.virginaust.foliomodel.OpenLinkAction;
import au.com.nordario.digital.virginaust.foliomodel.Overlay;
import au.com.nordario.digital.virginaust.foliomodel.OverlayAction;
import au.com.nordario.digital.virginaust.foliomodel.OverlayActionGroup;
import au.com.nordario.digital.virginaust.foliomodel.PdfAsset;
import au.com.nordario.digital.virginaust.foliomodel.RasterAsset;
import au.com.nordario.digital.virginaust.foliomodel.ScrollableFrameOverlay;
import au.com.nordario.digital.virginaust.foliomodel.SleepOverlayAction;
import au.com.nordario.digital.virginaust.foliomodel.TargetDimension;
import au.com.nordario.digital.virginaust.foliomodel.Tile;
import au.com.nordario.digital.virginaust.foliomodel.VideoOverlay;
import au.com.nordario.digital.virginaust.foliomodel.WebviewOverlay;
import au.com.nordario.digital.virginaust.model.Folio;
import au.com.nordario.digital.virginaust.model.FolioFactory;
import au.com.nordario.digital.virginaust.model.vo.ArticleDescriptor;
import au.com.nordario.digital.virginaust.model.vo.FolioDescriptor;
import au.com.nordario.digital.virginaust.model.vo.SectionDescriptor;
import au.com.nordario.digital.virginaust.utils.BaseXmlParser;
import au.com.nordario.digital.virginaust.utils.Version;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads the folio manifest (Folio.xml at the folio root) and the article manifests (Folio.xml at
 * each article's root). Attributes are named after the public fields they fill (of the
 * descriptors, overlays and actions), in the fields' units; file paths are relative to the
 * manifest's folder. See the README for the elements.
 */
@Singleton
public class FolioXmlReader {
	private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";

	@Inject FolioFactory _folioFactory;

	@Inject
	public FolioXmlReader() {
	}

	/**
	 * A folio with its sections and parts, its files in dir.
	 */
	public Folio readTopLevelFolioXml(InputStream stream, Uri dir) throws FolioReaderException {
		try {
			XmlPullParser parser = BaseXmlParser.createParser(stream);
			parser.nextTag();
			parser.require(XmlPullParser.START_TAG, null, "folio");
			FolioDescriptor folio = new FolioDescriptor();
			readAttributes(parser, folio, null);
			folio.root = new File(dir.getPath());
			while (parser.nextTag() == XmlPullParser.START_TAG) {
				if (parser.getName().equals("article")) {
					ArticleDescriptor article = new ArticleDescriptor();
					readAttributes(parser, article, null);
					folio.articleDescriptors.add(article);
					parser.nextTag();
					expectEnd(parser, "article");
				} else if (parser.getName().equals("section")) {
					SectionDescriptor section = new SectionDescriptor();
					readAttributes(parser, section, null);
					folio.sectionDescriptors.add(section);
					parser.nextTag();
					expectEnd(parser, "section");
				} else {
					throw new FolioReaderException("Unknown element <" + parser.getName() + "> in folio manifest");
				}
			}
			return _folioFactory.createFolio(folio);
		} catch (XmlPullParserException e) {
			throw new FolioReaderException("Malformed folio manifest", e);
		} catch (IOException e) {
			throw new FolioReaderException("Unable to read folio manifest", e);
		} catch (IllegalArgumentException e) {
			throw new FolioReaderException("Bad value in folio manifest", e);
		}
	}

	/**
	 * The article's content: its values, and its pages (tiles) and their overlays in each
	 * orientation. A right-bound folio pages horizontal articles from right to left, so their tiles
	 * come in reverse order.
	 */
	public ArticleDescriptor readArticleFolioXml(InputStream stream, File articleRoot, boolean rightBinding) throws FolioReaderException {
		try {
			XmlPullParser parser = BaseXmlParser.createParser(stream);
			parser.nextTag();
			parser.require(XmlPullParser.START_TAG, null, "article");
			ArticleDescriptor article = new ArticleDescriptor();
			readAttributes(parser, article, articleRoot);
			while (parser.nextTag() == XmlPullParser.START_TAG) {
				String name = parser.getName();
				if (name.equals("portrait") || name.equals("landscape")) {
					readLayout(parser, article, name.equals("portrait"), articleRoot, rightBinding);
				} else if (name.equals("tag") || name.equals("intent")) {
					ArrayList<String> list = name.equals("tag") ? article.tags : article.intents;
					if (list == null) {
						list = new ArrayList<String>();
					}
					list.add(parser.nextText());
					if (name.equals("tag")) {
						article.tags = list;
					} else {
						article.intents = list;
					}
				} else if (name.equals("metadata")) {
					if (article.otherMetadata == null) {
						article.otherMetadata = new HashMap<String, String>();
					}
					article.otherMetadata.put(required(parser, "key"), required(parser, "value"));
					parser.nextTag();
					expectEnd(parser, "metadata");
				} else {
					throw new FolioReaderException("Unknown element <" + name + "> in article manifest");
				}
			}
			return article;
		} catch (XmlPullParserException e) {
			throw new FolioReaderException("Malformed article manifest", e);
		} catch (IOException e) {
			throw new FolioReaderException("Unable to read article manifest", e);
		} catch (IllegalArgumentException e) {
			throw new FolioReaderException("Bad value in article manifest", e);
		}
	}

	/**
	 * A <portrait> or <landscape> element: layout, smoothScrolling, pages and its tiles.
	 */
	private void readLayout(XmlPullParser parser, ArticleDescriptor article, boolean portrait, File root, boolean rightBinding)
			throws XmlPullParserException, IOException, FolioReaderException {
		String layout = parser.getAttributeValue(null, "layout");
		LayoutType layoutType = layout != null ? LayoutType.valueOf(layout.toUpperCase(Locale.US)) : LayoutType.VERTICAL;
		Boolean smoothScrolling = parseBoolean(parser.getAttributeValue(null, "smoothScrolling"));
		String pages = parser.getAttributeValue(null, "pages");
		TargetDimension target = article.targetDimensions;
		Dimension pageSize = target == null ? null : portrait ? new Dimension(target.narrowDimension, target.wideDimension)
				: new Dimension(target.wideDimension, target.narrowDimension);

		List<Tile> tiles = new ArrayList<Tile>();
		while (parser.nextTag() == XmlPullParser.START_TAG) {
			expect(parser, "tile");
			Tile tile = new Tile();
			Dimension size = readSize(parser, pageSize);
			tile.content = asset(parser, required(parser, "src"), size, root);
			String thumbnail = parser.getAttributeValue(null, "thumbnail");
			tile.browseThumbnail = thumbnail == null ? null : new RasterAsset(uri(thumbnail, root), size);
			while (parser.nextTag() == XmlPullParser.START_TAG) {
				tile.overlays.add(readOverlay(parser, portrait, root));
			}
			tiles.add(tile);
		}
		if (rightBinding && layoutType == LayoutType.HORIZONTAL) {
			Collections.reverse(tiles);
		}

		if (portrait) {
			article.portraitTiles = tiles;
			article.portraitLayoutPolicy = layoutType;
			article.isPortraitSmoothscrolling = smoothScrolling;
			article.portraitPages = pages != null ? Integer.valueOf(pages) : tiles.size();
		} else {
			article.landscapeTiles = tiles;
			article.landscapeLayoutPolicy = layoutType;
			article.isLandscapeSmoothscrolling = smoothScrolling;
			article.landscapePages = pages != null ? Integer.valueOf(pages) : tiles.size();
		}
	}

	/**
	 * An overlay element, with its children, up to its end tag. Its bounds and assets are those of
	 * the orientation being read.
	 */
	private Overlay readOverlay(XmlPullParser parser, boolean portrait, File root) throws XmlPullParserException, IOException,
			FolioReaderException {
		String kind = parser.getName();
		String id = required(parser, "id");
		Rect bounds = rect(required(parser, "bounds"));
		Dimension boundsSize = new Dimension(bounds.width(), bounds.height());
		String src = parser.getAttributeValue(null, "src");
		Overlay overlay;

		if (kind.equals("image")) {
			ImageOverlay image = new ImageOverlay(id);
			Asset asset = asset(parser, src, readSize(parser, boundsSize), root);
			String thumbnail = parser.getAttributeValue(null, "thumbnail");
			Asset thumbnailAsset = thumbnail == null ? null : new RasterAsset(uri(thumbnail, root), asset.size);
			if (portrait) {
				image.portraitAsset = asset;
				image.portraitPdfThumbnail = thumbnailAsset;
			} else {
				image.landscapeAsset = asset;
				image.landscapePdfThumbnail = thumbnailAsset;
			}
			overlay = image;
		} else if (kind.equals("imagePan")) {
			ImagePanOverlay pan = new ImagePanOverlay(id);
			Asset asset = asset(parser, src, readSize(parser, boundsSize), root);
			String viewport = parser.getAttributeValue(null, "viewport");
			String anchor = parser.getAttributeValue(null, "anchor");
			if (anchor != null) {
				String[] xy = anchor.split(",");
				pan.anchorPoint = new PointF(Float.parseFloat(xy[0].trim()), Float.parseFloat(xy[1].trim()));
			}
			if (portrait) {
				pan.portraitAsset = asset;
				pan.portraitInitialViewport = viewport == null ? null : rect(viewport);
			} else {
				pan.landscapeAsset = asset;
				pan.landscapeInitialViewport = viewport == null ? null : rect(viewport);
			}
			overlay = pan;
		} else if (kind.equals("hyperlink")) {
			overlay = new HyperlinkOverlay(id);
		} else if (kind.equals("button")) {
			ButtonOverlay button = new ButtonOverlay(id);
			String up = parser.getAttributeValue(null, "upStateAssetUri");
			String down = parser.getAttributeValue(null, "downStateAssetUri");
			Asset upAsset = up == null ? null : new RasterAsset(uri(up, root), boundsSize);
			Asset downAsset = down == null ? null : new RasterAsset(uri(down, root), boundsSize);
			if (portrait) {
				button.portraitNormalAsset = upAsset;
				button.portraitDownAsset = downAsset;
			} else {
				button.landscapeNormalAsset = upAsset;
				button.landscapeDownAsset = downAsset;
			}
			overlay = button;
		} else if (kind.equals("webview")) {
			overlay = new WebviewOverlay(id);
		} else if (kind.equals("slideshow")) {
			overlay = new MultiStateOverlay(id);
		} else if (kind.equals("video")) {
			overlay = new VideoOverlay(id);
		} else if (kind.equals("audio")) {
			overlay = new AudioOverlay(id);
		} else if (kind.equals("scrollableFrame")) {
			ScrollableFrameOverlay frame = new ScrollableFrameOverlay(id);
			Dimension contentSize = readSize(parser, boundsSize);
			if (portrait) {
				frame.portraitContentSize = contentSize;
			} else {
				frame.landscapeContentSize = contentSize;
			}
			overlay = frame;
		} else if (kind.equals("imageSequence")) {
			overlay = new ImageSequenceOverlay(id);
		} else {
			throw new FolioReaderException("Unknown overlay <" + kind + ">");
		}

		if (portrait) {
			overlay.portraitBounds = bounds;
		} else {
			overlay.landscapeBounds = bounds;
		}
		readAttributes(parser, overlay, root);

		while (parser.nextTag() == XmlPullParser.START_TAG) {
			String child = parser.getName();
			if (overlay instanceof ButtonOverlay && child.equals("binding")) {
				OnEventOverlayBinding binding = new OnEventOverlayBinding(OnEventOverlayBinding.Type.valueOf(required(parser, "event").toUpperCase(Locale.US)));
				parser.nextTag();
				binding.action = readAction(parser, root);
				parser.nextTag();
				expectEnd(parser, "binding");
				((ButtonOverlay) overlay).bindings.add(binding);
			} else if (overlay instanceof MultiStateOverlay && child.equals("state")) {
				MultiStateOverlay.State state = new MultiStateOverlay.State(required(parser, "id"));
				while (parser.nextTag() == XmlPullParser.START_TAG) {
					state.overlays.add(readOverlay(parser, portrait, root));
				}
				((MultiStateOverlay) overlay).states.add(state);
			} else if (overlay instanceof ScrollableFrameOverlay) {
				((ScrollableFrameOverlay) overlay).overlays.add(readOverlay(parser, portrait, root));
			} else if (overlay instanceof ImageSequenceOverlay && child.equals("frame")) {
				RasterAsset frame = new RasterAsset(uri(required(parser, "src"), root), boundsSize);
				(portrait ? ((ImageSequenceOverlay) overlay).portraitAssets : ((ImageSequenceOverlay) overlay).landscapeAssets).add(frame);
				parser.nextTag();
			} else {
				throw new FolioReaderException("Unexpected <" + child + "> in <" + kind + ">");
			}
		}
		return overlay;
	}

	/**
	 * An action element (action, openLink, sleep, sequence, parallel) up to its end tag.
	 */
	private BaseOverlayAction readAction(XmlPullParser parser, File root) throws XmlPullParserException, IOException,
			FolioReaderException {
		String kind = parser.getName();
		BaseOverlayAction action;
		if (kind.equals("action")) {
			action = new OverlayAction(OverlayAction.Type.valueOf(required(parser, "type").toUpperCase(Locale.US)), null);
		} else if (kind.equals("openLink")) {
			action = new OpenLinkAction(uri(required(parser, "uri"), root), Boolean.TRUE.equals(parseBoolean(parser.getAttributeValue(null,
					"requestConfirmation"))), Boolean.TRUE.equals(parseBoolean(parser.getAttributeValue(null, "openInApp"))));
		} else if (kind.equals("sleep")) {
			action = new SleepOverlayAction(Integer.parseInt(required(parser, "timeInMs")));
		} else if (kind.equals("sequence") || kind.equals("parallel")) {
			OverlayActionGroup group = new OverlayActionGroup(kind.equals("sequence") ? OverlayActionGroup.Type.SEQUENCE
					: OverlayActionGroup.Type.PARALLEL);
			readAttributes(parser, group, root);
			while (parser.nextTag() == XmlPullParser.START_TAG) {
				group.actions.add(readAction(parser, root));
			}
			return group;
		} else {
			throw new FolioReaderException("Unknown action <" + kind + ">");
		}
		readAttributes(parser, action, root);
		parser.nextTag();
		expectEnd(parser, kind);
		return action;
	}

	/**
	 * Sets the public fields of target named by the element's attributes. Attributes the reader
	 * handles itself are left alone; any other unknown attribute is an error.
	 */
	private static void readAttributes(XmlPullParser parser, Object target, File root) throws FolioReaderException {
		for (int i = 0; i < parser.getAttributeCount(); i++) {
			String name = parser.getAttributeName(i);
			Field field;
			try {
				field = target.getClass().getField(name);
			} catch (NoSuchFieldException e) {
				if (isReaderAttribute(name)) {
					continue;
				}
				throw new FolioReaderException("Unknown attribute " + name + " of <" + parser.getName() + ">");
			}
			if (Modifier.isFinal(field.getModifiers())) {
				continue;
			}
			try {
				field.set(target, convert(field.getType(), parser.getAttributeValue(i), root));
			} catch (IllegalAccessException e) {
				throw new FolioReaderException("Cannot set " + name, e);
			} catch (java.text.ParseException e) {
				throw new IllegalArgumentException("Bad date " + parser.getAttributeValue(i), e);
			}
		}
	}

	private static boolean isReaderAttribute(String name) {
		return name.equals("bounds") || name.equals("src") || name.equals("width") || name.equals("height") || name.equals("page")
				|| name.equals("thumbnail") || name.equals("viewport") || name.equals("anchor")
				|| name.equals("upStateAssetUri") || name.equals("downStateAssetUri") || name.equals("event");
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static Object convert(Class<?> type, String value, File root) throws java.text.ParseException {
		if (type == String.class) {
			return value;
		} else if (type == Integer.class || type == int.class) {
			return Integer.valueOf(value);
		} else if (type == Long.class || type == long.class) {
			return Long.valueOf(value);
		} else if (type == Double.class || type == double.class) {
			return Double.valueOf(value);
		} else if (type == Boolean.class || type == boolean.class) {
			return parseBoolean(value);
		} else if (type == Uri.class) {
			return uri(value, root);
		} else if (type == Version.class) {
			return Version.fromString(value);
		} else if (type == java.util.Date.class) {
			SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.US);
			format.setTimeZone(TimeZone.getTimeZone("UTC"));
			return format.parse(value);
		} else if (type == TargetDimension.class) {
			String[] edges = value.split("x");
			return new TargetDimension(Integer.parseInt(edges[0].trim()), Integer.parseInt(edges[1].trim()));
		} else if (type.isEnum()) {
			return Enum.valueOf((Class) type, value.toUpperCase(Locale.US));
		}
		throw new IllegalArgumentException("Unsupported field type " + type);
	}

	private static Boolean parseBoolean(String value) {
		if (value == null) {
			return null;
		}
		if (!value.equals("true") && !value.equals("false")) {
			throw new IllegalArgumentException("Not a boolean: " + value);
		}
		return Boolean.valueOf(value);
	}

	/**
	 * A link with a scheme is kept; a path is a file relative to root.
	 */
	private static Uri uri(String value, File root) {
		return value.contains(":") || root == null ? Uri.parse(value) : Uri.fromFile(new File(root, value));
	}

	/**
	 * A raster, PDF (page attribute, 1-based) or HTML asset, by the file's extension.
	 */
	private static Asset asset(XmlPullParser parser, String src, Dimension size, File root) throws FolioReaderException {
		if (src == null) {
			throw new FolioReaderException("Missing src of <" + parser.getName() + ">");
		}
		String lower = src.toLowerCase(Locale.US);
		Uri uri = uri(src, root);
		if (lower.endsWith(".pdf")) {
			String page = parser.getAttributeValue(null, "page");
			return new PdfAsset(uri, size, page != null ? Integer.parseInt(page) : 1);
		} else if (lower.endsWith(".html") || lower.endsWith(".htm")) {
			return new HtmlAsset(uri, size);
		}
		return new RasterAsset(uri, size);
	}

	/**
	 * The width and height attributes, or the given size without them.
	 */
	private static Dimension readSize(XmlPullParser parser, Dimension size) throws FolioReaderException {
		String width = parser.getAttributeValue(null, "width");
		String height = parser.getAttributeValue(null, "height");
		if (width != null && height != null) {
			return new Dimension(Integer.parseInt(width), Integer.parseInt(height));
		}
		if (size == null) {
			throw new FolioReaderException("No size for <" + parser.getName() + ">");
		}
		return size;
	}

	/**
	 * "x,y,width,height"
	 */
	private static Rect rect(String value) {
		String[] parts = value.split(",");
		if (parts.length != 4) {
			throw new IllegalArgumentException("Not x,y,width,height: " + value);
		}
		int x = Integer.parseInt(parts[0].trim());
		int y = Integer.parseInt(parts[1].trim());
		return new Rect(x, y, x + Integer.parseInt(parts[2].trim()), y + Integer.parseInt(parts[3].trim()));
	}

	private static String required(XmlPullParser parser, String name) throws FolioReaderException {
		String value = parser.getAttributeValue(null, name);
		if (value == null) {
			throw new FolioReaderException("Missing " + name + " of <" + parser.getName() + ">");
		}
		return value;
	}

	private static void expect(XmlPullParser parser, String name) throws FolioReaderException {
		if (!parser.getName().equals(name)) {
			throw new FolioReaderException("Expected <" + name + "> but found <" + parser.getName() + ">");
		}
	}

	private static void expectEnd(XmlPullParser parser, String name) throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.END_TAG, null, name);
	}
}
