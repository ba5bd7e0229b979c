package au.com.nordario.digital.virginaust.model;

import au.com.nordario.digital.virginaust.persistence.PersistenceManager;
import au.com.nordario.digital.virginaust.purchasing.Receipt;
import au.com.nordario.digital.virginaust.utils.ModificationKey;

import com.google.common.base.Objects;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;

/**
 * A store subscription, known by its product and start date. It is active while it has no end
 * date.
 */
@DatabaseTable
public class Subscription extends ContentImpl<Subscription> {
	@Inject static PersistenceManager _persistenceManager;
	private static Dao<Subscription, String> _dao = null;

	public static synchronized Dao<Subscription, String> getDao() throws SQLException {
		if (_dao == null) {
			_dao = _persistenceManager.createDao(Subscription.class);
		}
		return _dao;
	}

	/**
	 * What tells subscriptions apart: the product and the start date.
	 */
	public static class SubscriptionHashKey {
		private final String _productId;
		private final Date _startDate;

		SubscriptionHashKey(String productId, Date startDate) {
			_productId = productId;
			_startDate = startDate;
		}

		@Override
		public boolean equals(Object o) {
			return (o instanceof SubscriptionHashKey) && Objects.equal(_productId, ((SubscriptionHashKey) o)._productId)
					&& Objects.equal(_startDate, ((SubscriptionHashKey) o)._startDate);
		}

		@Override
		public int hashCode() {
			return Objects.hashCode(_productId, _startDate);
		}

		@Override
		public String toString() {
			return _productId + "@" + (_startDate == null ? "" : _startDate.getTime());
		}
	}

	@DatabaseField(columnName = "productId")
	private String _productId;
	@DatabaseField(columnName = "startDate")
	private Date _startDate;
	@DatabaseField(columnName = "endDate")
	private Date _endDate;

	Subscription() {
	}

	/**
	 * Stored under its hash key, so the same subscription is written to the same row.
	 */
	Subscription(Receipt receipt) {
		_productId = receipt.productId;
		_startDate = receipt.subscriptionStartDate;
		_endDate = receipt.subscriptionEndDate;
		_localStorageId = getHashKey().toString();
	}

	@Override
	protected Dao<Subscription, String> getInternalDao() throws SQLException {
		return getDao();
	}

	@Override
	public File getRoot() {
		return null;
	}

	public synchronized SubscriptionHashKey getHashKey() {
		return new SubscriptionHashKey(_productId, _startDate);
	}

	public synchronized Date getEndDate() {
		return _endDate;
	}

	/**
	 * Takes the end date of a newer receipt of this subscription; true when it changed.
	 */
	public boolean updateWith(ModificationKey key, Receipt receipt) {
		checkKey(key);
		List<PropertyChange<Subscription>> changes = new ArrayList<PropertyChange<Subscription>>();
		synchronized (this) {
			_endDate = change(changes, "endDate", _endDate, receipt.subscriptionEndDate);
		}
		dispatch(changes);
		return !changes.isEmpty();
	}
}
