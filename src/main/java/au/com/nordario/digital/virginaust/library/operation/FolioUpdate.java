package au.com.nordario.digital.virginaust.library.operation;

import au.com.nordario.digital.virginaust.debug.log.DpsLog;
import au.com.nordario.digital.virginaust.debug.log.DpsLogCategory;
import au.com.nordario.digital.virginaust.model.FolioPart;
import au.com.nordario.digital.virginaust.model.Section;
import au.com.nordario.digital.virginaust.persistence.ModelObjectCache;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.DatabaseTable;

import java.io.File;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;

/**
 * Brings an installed folio up to its server version: each section that is new or has a newer
 * server version is downloaded by a {@link SectionUpdate}, and once a section update completes the
 * parts it replaced are deleted. Updates are not reported to analytics as downloads.
 */
@DatabaseTable
public class FolioUpdate extends BaseFolioDownload<FolioUpdate> {

	private static Dao<FolioUpdate, String> _dao = null;

	public static Dao<FolioUpdate, String> getDao() throws SQLException {
		if (_dao == null) {
			_dao = _persistenceManager.createDao(FolioUpdate.class);
		}
		return _dao;
	}

	@Override
	public void postConstruct() {
		// Same as FolioDownload: a restored update is cached under its id before base setup.
		if (this.getId() != null) {
			try {
				((ModelObjectCache) FolioUpdate.getDao().getObjectCache()).silentPut(FolioUpdate.class, this.getId(), this);
			} catch (SQLException e) {
				DpsLog.e(DpsLogCategory.DATABASE, "The was a problem adding a FolioUpdate to the database cache", e);
			}
		}
		super.postConstruct();
	}

	@Override
	public Dao<FolioUpdate, String> getInternalDao() throws SQLException {
		return getDao();
	}

	@Override
	protected boolean shouldDownloadSection(Section section) {
		return !section.isInstalled() || section.canUpdate();
	}

	@Override
	protected void downloadSection(Section section) {
		Operation op = _operationFactory.createSectionUpdate(section);
		watchOperation(section);

		try {
			op.start(_executor);
		} catch (Operation.DoubleStartException e) {
			DpsLog.e(DpsLogCategory.DISTRIBUTION, e);
		}
	}

	/**
	 * The replaced parts are kept until their section's update completes, so that a failed update
	 * still has them.
	 */
	@Override
	protected void onSectionDownloadDone(Operation<BaseSectionDownload.Progress> section) {
		if (section.getState() != OperationState.COMPLETED || !(section instanceof SectionUpdate)) {
			return;
		}

		SectionUpdate.SectionBackupInfo backupInfo = ((SectionUpdate) section).getSectionBackupInfo();
		Set<File> newRoots = new HashSet<File>();

		for (FolioPart<?> part : backupInfo.getNewParts()) {
			newRoots.add(part.getRoot());
		}

		for (FolioPart<?> part : backupInfo.getOrphanedParts()) {
			File root = part.getRoot();

			// A replacement installed into the same directory keeps it.
			if (root != null && root.exists() && !newRoots.contains(root)) {
				_fileUtils.recursiveDelete(root, null);
			}

			try {
				part.unpersist();
			} catch (SQLException e) {
				DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to remove replaced part [%s]", part);
			}
		}
	}

	@Override
	protected void trackStartResume() {
	}

	@Override
	protected void trackPausedByAnotherDownload() {
	}

	@Override
	protected void trackRecoverableError(Throwable ex) {
	}

	@Override
	protected void trackComplete() {
	}

	@Override
	protected void trackCancel() {
	}

	@Override
	protected void trackPaused() {
	}

	@Override
	protected void trackFailure(Throwable ex) {
	}
}
