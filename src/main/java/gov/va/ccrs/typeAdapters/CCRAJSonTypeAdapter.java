/*
 * Reads one entry of a CCRA file. Keys other than "Referrals" are skipped whole, and each element
 * of that array goes through one ReferralTypeAdapter. The result is a CCRAJSon whose referrals
 * stay null when the key is absent.
 */
package gov.va.ccrs.typeAdapters;

import com.google.gson.stream.JsonReader;

import gov.va.ccrs.entities.ccra.Referral;
import gov.va.ccrs.entities.custom.CCRAJSon;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

/**
 * Gson adapter that reads one entry of a CCRA file: its "Referrals" array through
 * ReferralTypeAdapter, null elements dropped.
 */
public class CCRAJSonTypeAdapter extends EntityTypeAdapter<CCRAJSon> {

	@Override
	protected CCRAJSon create() {
		return new CCRAJSon();
	}

	@Override
	protected void readValue(CCRAJSon ccra, String name, JsonReader reader) throws IOException {
		// Skipping the unknown key's value keeps the reader in step for the next key.
		if (!name.equals("Referrals")) {
			reader.skipValue();
			return;
		}
		ReferralTypeAdapter referralAdapter = new ReferralTypeAdapter();
		// Referral defines no equals, so the set keeps each parsed object, even two with the same
		// number.
		Set<Referral> referrals = new HashSet<Referral>();
		reader.beginArray();
		while (reader.hasNext()) {
			// A JSON null element comes back as null and is left out.
			Referral referral = referralAdapter.read(reader);
			if (referral != null) {
				referrals.add(referral);
			}
		}
		reader.endArray();
		ccra.setReferrals(referrals);
	}
}
