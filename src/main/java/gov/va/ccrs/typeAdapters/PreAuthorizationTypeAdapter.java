package gov.va.ccrs.typeAdapters;

import gov.va.ccrs.entities.ccra.PreAuthorization;

/**
 * Gson adapter that reads a PreAuthorization; it holds no field of the feed, so every key is skipped.
 */
public class PreAuthorizationTypeAdapter extends EntityTypeAdapter<PreAuthorization> {

	@Override
	protected PreAuthorization create() {
		// This is called once per JSON object, and every key falls to the default skip.
		return new PreAuthorization();
	}
}
