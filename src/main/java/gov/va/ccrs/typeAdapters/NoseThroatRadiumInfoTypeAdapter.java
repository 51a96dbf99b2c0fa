package gov.va.ccrs.typeAdapters;

import gov.va.ccrs.entities.ccra.NoseThroatRadiumInfo;

/**
 * Gson adapter that reads a NoseThroatRadiumInfo; it holds no field of the feed, so every key is skipped.
 */
public class NoseThroatRadiumInfoTypeAdapter extends EntityTypeAdapter<NoseThroatRadiumInfo> {

	@Override
	protected NoseThroatRadiumInfo create() {
		// This is called once per JSON object, and every key falls to the default skip.
		return new NoseThroatRadiumInfo();
	}
}
