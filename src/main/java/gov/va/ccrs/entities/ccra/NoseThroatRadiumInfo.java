package gov.va.ccrs.entities.ccra;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToOne;

/**
 * The nose and throat radium exposure record of a referral.
 */
@Entity
public class NoseThroatRadiumInfo {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;
	/**
	 * This side owns the link and its referral_id column. Set it before saving, or the row is
	 * stored unlinked.
	 */
	@OneToOne
	private Referral referral;

	public void setReferral(Referral referral) {
		this.referral = referral;
	}
}
