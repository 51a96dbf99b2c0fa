/*
 * JPA entity with only a generated key and the owning side of a many-to-one link: many rows may
 * name one Referral.
 */
package gov.va.ccrs.entities.ccra;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

/**
 * A pre-authorization of a referral.
 */
@Entity
public class PreAuthorization {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;
	/**
	 * This field owns the link, so each pre-authorization must be given its referral before it is
	 * saved.
	 */
	@ManyToOne
	private Referral referral;

	public void setReferral(Referral referral) {
		this.referral = referral;
	}
}
