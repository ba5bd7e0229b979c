/*
 * Build-time tool that generates the ORMLite table configuration for the app's persisted model and
 * operation classes. Running main passes the fixed class list to the library's config writer,
 * which produces a configuration entry for each listed class in ormlite_config.txt.
 */
import au.com.nordario.digital.virginaust.library.operation.FolioArchive;
import au.com.nordario.digital.virginaust.library.operation.FolioDownload;
import au.com.nordario.digital.virginaust.library.operation.FolioUpdate;
import au.com.nordario.digital.virginaust.library.operation.SectionDownload;
import au.com.nordario.digital.virginaust.library.operation.SectionUpdate;
import au.com.nordario.digital.virginaust.library.preview.FolioPreviewRecord;
import au.com.nordario.digital.virginaust.model.Article;
import au.com.nordario.digital.virginaust.model.Folio;
import au.com.nordario.digital.virginaust.model.OtherFolioPart;
import au.com.nordario.digital.virginaust.model.Section;
import au.com.nordario.digital.virginaust.model.Subscription;

import com.j256.ormlite.android.apptools.OrmLiteConfigUtil;

public class ViewerDatabaseConfigUtil extends OrmLiteConfigUtil {
	/**
	 * Every class stored through ORMLite must appear in this array; a class left out gets no entry
	 * in the generated file.
	 */
	private static final Class<?>[] CLASSES = new Class[] {
		FolioPreviewRecord.class,
		Folio.class,
		Article.class,
		Section.class,
		OtherFolioPart.class,
		SectionDownload.class,
		FolioDownload.class,
		FolioUpdate.class,
		FolioArchive.class,
		SectionUpdate.class,
		Subscription.class
	};

	public static void main(String[] args) throws Exception {
		writeConfigFile("ormlite_config.txt", CLASSES);
	}
}
