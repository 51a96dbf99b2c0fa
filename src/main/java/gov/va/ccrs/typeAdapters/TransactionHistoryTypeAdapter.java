package gov.va.ccrs.typeAdapters;

import gov.va.ccrs.entities.ccra.TransactionHistory;

/**
 * Gson adapter that reads a TransactionHistory; it holds no field of the feed, so every key is skipped.
 */
public class TransactionHistoryTypeAdapter extends EntityTypeAdapter<TransactionHistory> {

	@Override
	protected TransactionHistory create() {
		// This is called once per JSON object, and every key falls to the default skip.
		return new TransactionHistory();
	}
}
