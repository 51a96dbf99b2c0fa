package gov.va.ccrs.typeAdapters;

import gov.va.ccrs.entities.ccra.MilitarySexualTraumaInfo;

/**
 * Gson adapter that reads a MilitarySexualTraumaInfo; it holds no field of the feed, so every key is skipped.
 */
public class MilitarySexualTraumaInfoTypeAdapter extends EntityTypeAdapter<MilitarySexualTraumaInfo> {

	@Override
	protected MilitarySexualTraumaInfo create() {
		// This is called once per JSON object, and every key falls to the default skip.
		return new MilitarySexualTraumaInfo();
	}
}
