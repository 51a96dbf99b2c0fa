/*
 * JPA entity with only a generated key and the owning side of a many-to-one link, so many entries
 * can belong to one Referral.
 */
package gov.va.ccrs.entities.ccra;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

/**
 * An entry of a referral's transaction history.
 */
@Entity
public class TransactionHistory {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;
	/**
	 * This field owns the link. An entry not given its referral through setReferral is saved
	 * without a referral_id.
	 */
	@ManyToOne
	private Referral referral;

	public void setReferral(Referral referral) {
		this.referral = referral;
	}
}
