/*
 * JPA entity for one referral: plain string columns for the feed's fields, three date-only
 * columns, and the inverse sides of its links to a patient, three one-to-one records and two sets
 * of child rows. Each link is mapped by the child's own referral field, so the foreign key sits in
 * the child's table. Each child therefore needs setReferral(this) as well as being set here.
 * Cascade ALL carries persist, merge and remove from a referral to every child its fields hold, so
 * one save of the referral writes the children too.
 */
package gov.va.ccrs.entities.ccra;

import java.util.Date;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * A community-care referral read from the CCRA feed. Saving it saves its patient and children too.
 */
@Entity
public class Referral {

	/**
	 * IDENTITY lets the database assign the key on insert, so the id stays null until the referral
	 * is persisted.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;
	private String diagnosis;
	private String medicalNecessity;
	private String enrollmentStatus;
	private String payor;
	private String mainPlan;
	private String treatingProvider;
	private String npi;
	private String referralCategory;
	private String referralNumber;
	private String referralConsultId;
	private String referralPeriod;
	private String referringFacility;
	private String referringProvider;
	private String referralReturnReason;
	private String referringSpecialty;
	private String sourceOfReferral;
	private String referralStatus;
	private String serviceRequested;
	private String secondaryPayor;
	private String secondPlan;
	private String treatingFacility;
	private String treatingSpeciality;
	private String network;
	private String clinCode;
	private String clinDesc;
	private String paymentAuthorityCode;
	private String paymentAuthorityDesc;
	/**
	 * TemporalType.DATE keeps only the calendar day. A Date at 14:30 on 15 March 2020 is stored,
	 * and read back, as 15 March 2020 at midnight.
	 */
	@Temporal(TemporalType.DATE)
	private Date referralDate;
	@Temporal(TemporalType.DATE)
	private Date referralExpirationDate;
	@Temporal(TemporalType.DATE)
	private Date referralLastUpdateDate;
	/**
	 * mappedBy makes this the inverse side: JPA ignores it when writing the foreign key, and the
	 * Patient's referral field decides the link. With cascade ALL, a patient set here is saved
	 * with the referral even though the link column comes from the patient.
	 */
	@OneToOne(mappedBy = "referral", cascade = CascadeType.ALL)
	private Patient patient;
	@OneToOne(mappedBy = "referral", cascade = CascadeType.ALL)
	private CoPaymentStatus coPaymentStatus;
	@OneToOne(mappedBy = "referral", cascade = CascadeType.ALL)
	private MilitarySexualTraumaInfo militarySexualTraumaInfo;
	@OneToOne(mappedBy = "referral", cascade = CascadeType.ALL)
	private NoseThroatRadiumInfo noseThroatRadiumInfo;
	/**
	 * The set stays null until setPreAuthorizations is called. Cascade reaches only the rows in
	 * the set, and each of them must point back through its own referral field.
	 */
	@OneToMany(mappedBy = "referral", cascade = CascadeType.ALL)
	private Set<PreAuthorization> preAuthorizations;
	@OneToMany(mappedBy = "referral", cascade = CascadeType.ALL)
	private Set<TransactionHistory> transactionHistories;

	public void setDiagnosis(String diagnosis) {
		this.diagnosis = diagnosis;
	}

	public void setMedicalNecessity(String medicalNecessity) {
		this.medicalNecessity = medicalNecessity;
	}

	public void setEnrollmentStatus(String enrollmentStatus) {
		this.enrollmentStatus = enrollmentStatus;
	}

	public void setPayor(String payor) {
		this.payor = payor;
	}

	public void setMainPlan(String mainPlan) {
		this.mainPlan = mainPlan;
	}

	public void setTreatingProvider(String treatingProvider) {
		this.treatingProvider = treatingProvider;
	}

	public void setNpi(String npi) {
		this.npi = npi;
	}

	public void setReferralCategory(String referralCategory) {
		this.referralCategory = referralCategory;
	}

	public String getReferralNumber() {
		return referralNumber;
	}

	public void setReferralNumber(String referralNumber) {
		this.referralNumber = referralNumber;
	}

	public void setReferralConsultId(String referralConsultId) {
		this.referralConsultId = referralConsultId;
	}

	public void setReferralPeriod(String referralPeriod) {
		this.referralPeriod = referralPeriod;
	}

	public void setReferringFacility(String referringFacility) {
		this.referringFacility = referringFacility;
	}

	public void setReferringProvider(String referringProvider) {
		this.referringProvider = referringProvider;
	}

	public void setReferralReturnReason(String referralReturnReason) {
		this.referralReturnReason = referralReturnReason;
	}

	public void setReferringSpecialty(String referringSpecialty) {
		this.referringSpecialty = referringSpecialty;
	}

	public void setSourceOfReferral(String sourceOfReferral) {
		this.sourceOfReferral = sourceOfReferral;
	}

	public String getReferralStatus() {
		return referralStatus;
	}

	public void setReferralStatus(String referralStatus) {
		this.referralStatus = referralStatus;
	}

	public void setServiceRequested(String serviceRequested) {
		this.serviceRequested = serviceRequested;
	}

	public void setSecondaryPayor(String secondaryPayor) {
		this.secondaryPayor = secondaryPayor;
	}

	public void setSecondPlan(String secondPlan) {
		this.secondPlan = secondPlan;
	}

	public void setTreatingFacility(String treatingFacility) {
		this.treatingFacility = treatingFacility;
	}

	public void setTreatingSpeciality(String treatingSpeciality) {
		this.treatingSpeciality = treatingSpeciality;
	}

	public void setNetwork(String network) {
		this.network = network;
	}

	public void setClinCode(String clinCode) {
		this.clinCode = clinCode;
	}

	public void setClinDesc(String clinDesc) {
		this.clinDesc = clinDesc;
	}

	public String getPaymentAuthorityCode() {
		return paymentAuthorityCode;
	}

	public void setPaymentAuthorityCode(String paymentAuthorityCode) {
		this.paymentAuthorityCode = paymentAuthorityCode;
	}

	public void setPaymentAuthorityDesc(String paymentAuthorityDesc) {
		this.paymentAuthorityDesc = paymentAuthorityDesc;
	}

	public Date getReferralDate() {
		return referralDate;
	}

	public void setReferralDate(Date referralDate) {
		this.referralDate = referralDate;
	}

	public Date getReferralExpirationDate() {
		return referralExpirationDate;
	}

	public void setReferralExpirationDate(Date referralExpirationDate) {
		this.referralExpirationDate = referralExpirationDate;
	}

	public Date getReferralLastUpdateDate() {
		return referralLastUpdateDate;
	}

	public void setReferralLastUpdateDate(Date referralLastUpdateDate) {
		this.referralLastUpdateDate = referralLastUpdateDate;
	}

	public Patient getPatient() {
		return patient;
	}

	public void setPatient(Patient patient) {
		this.patient = patient;
	}

	public void setCoPaymentStatus(CoPaymentStatus coPaymentStatus) {
		this.coPaymentStatus = coPaymentStatus;
	}

	public void setMilitarySexualTraumaInfo(MilitarySexualTraumaInfo militarySexualTraumaInfo) {
		this.militarySexualTraumaInfo = militarySexualTraumaInfo;
	}

	public void setNoseThroatRadiumInfo(NoseThroatRadiumInfo noseThroatRadiumInfo) {
		this.noseThroatRadiumInfo = noseThroatRadiumInfo;
	}

	/**
	 * Replaces the whole set with the caller's object, without copying it and without setting the
	 * back-reference of any element.
	 */
	public void setPreAuthorizations(Set<PreAuthorization> preAuthorizations) {
		this.preAuthorizations = preAuthorizations;
	}

	public void setTransactionHistories(Set<TransactionHistory> transactionHistories) {
		this.transactionHistories = transactionHistories;
	}
}
