/*
 * JPA entity with only a generated key and the owning side of its one-to-one link to a Referral.
 * Its table holds referral_id.
 */
package gov.va.ccrs.entities.ccra;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToOne;

/**
 * The military sexual trauma record of a referral.
 */
@Entity
public class MilitarySexualTraumaInfo {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;
	/**
	 * This field owns the link, so the referral_id column is set only from here.
	 * Referral.setMilitarySexualTraumaInfo alone does not set it.
	 */
	@OneToOne
	private Referral referral;

	public void setReferral(Referral referral) {
		this.referral = referral;
	}
}
