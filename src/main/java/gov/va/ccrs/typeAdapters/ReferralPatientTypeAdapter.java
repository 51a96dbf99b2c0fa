package gov.va.ccrs.typeAdapters;

import com.google.gson.stream.JsonReader;

import gov.va.ccrs.entities.ccra.Patient;

import java.io.IOException;

/**
 * Gson adapter that reads the patient of a referral; its ICN comes from the key "ICN".
 */
public class ReferralPatientTypeAdapter extends EntityTypeAdapter<Patient> {

	@Override
	protected Patient create() {
		return new Patient();
	}

	@Override
	protected void readValue(Patient patient, String name, JsonReader reader) throws IOException {
		if (name.equals("ICN")) {
			// A null ICN never reaches this line, so icn stays null. A JSON number is read as its
			// text.
			patient.setIcn(reader.nextString());
		}
		else {
			reader.skipValue();
		}
	}
}
