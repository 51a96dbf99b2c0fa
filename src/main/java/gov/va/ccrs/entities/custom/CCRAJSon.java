package gov.va.ccrs.entities.custom;

import gov.va.ccrs.entities.ccra.Referral;

import java.util.Set;

/**
 * One entry of a CCRA JSON file, which is an array of these; it holds its referrals under the key
 * "Referrals".
 */
public class CCRAJSon {

	/**
	 * This stays null when the entry has no "Referrals" key, as with {"Other":1}.
	 */
	private Set<Referral> referrals;

	public Set<Referral> getReferrals() {
		return referrals;
	}

	public void setReferrals(Set<Referral> referrals) {
		this.referrals = referrals;
	}
}
