/*
 * JPA entity for a referral's patient: a generated key, the icn text and the owning side of the
 * one-to-one link back to the Referral.
 */
package gov.va.ccrs.entities.ccra;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToOne;

/**
 * The patient of a referral.
 */
@Entity
public class Patient {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;
	/**
	 * ReferralPatientTypeAdapter fills this from the key "ICN". A JSON null there is skipped, so
	 * icn stays null.
	 */
	private String icn;
	/**
	 * Owning side of the link: the referral_id column comes from this field, not from
	 * Referral.setPatient.
	 */
	@OneToOne
	private Referral referral;

	public String getIcn() {
		return icn;
	}

	public void setIcn(String icn) {
		this.icn = icn;
	}

	public void setReferral(Referral referral) {
		this.referral = referral;
	}
}
