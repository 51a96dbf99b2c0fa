package gov.va.ccrs.typeAdapters;

import gov.va.ccrs.entities.ccra.CoPaymentStatus;

/**
 * Gson adapter that reads a CoPaymentStatus; it holds no field of the feed, so every key is skipped.
 */
public class CoPaymentStatusTypeAdapter extends EntityTypeAdapter<CoPaymentStatus> {

	@Override
	protected CoPaymentStatus create() {
		// This is called once per JSON object, and every key falls to the default skip.
		return new CoPaymentStatus();
	}
}
