/*
 * Reads one referral record from Gson's streaming JSON into a Referral entity, walking the
 * object's keys in a single pass and routing each known key to a setter or to a nested type
 * adapter. Scalar keys are read as strings, and dates go through DateHelper with the pattern
 * yyyy-MM-dd. Nested objects and array elements are built by their own adapters, and each child
 * gets a back-reference to the referral being built. Pre-authorizations and transaction histories
 * are collected into local sets and attached only after every key has been consumed. Serialization
 * is declared but writes nothing.
 */
package gov.va.ccrs.typeAdapters;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import gov.va.ccrs.entities.ccra.CoPaymentStatus;
import gov.va.ccrs.entities.ccra.MilitarySexualTraumaInfo;
import gov.va.ccrs.entities.ccra.NoseThroatRadiumInfo;
import gov.va.ccrs.entities.ccra.Patient;
import gov.va.ccrs.entities.ccra.PreAuthorization;
import gov.va.ccrs.entities.ccra.Referral;
import gov.va.ccrs.entities.ccra.TransactionHistory;
import gov.va.ccrs.helpers.DateHelper;
import gov.va.ccrs.helpers.TextFileHelper;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public class ReferralTypeAdapter extends TypeAdapter<Referral>{	
	@Override
	public Referral read(JsonReader reader) throws IOException {
	    // Stays null when the incoming value is a JSON null, so callers get null rather than an
	    // empty Referral.
	    Referral referral = null;
	    if (reader.peek() != JsonToken.NULL) {
	        referral = new Referral();
	        // These sets live outside the key loop, so if "PreAuthorizations" or
	        // "TransactionHistory" appears twice, both arrays merge into one set. Elements equal
	        // under the entity's equals are kept once.
	        Set<PreAuthorization> preAuthorizations = new HashSet<PreAuthorization>();
	        Set<TransactionHistory> transactionHistories = new HashSet<TransactionHistory>();
	        // Scratch holders reused by every date and integer case. Each case assigns them before
	        // reading, so no value leaks between keys.
	        String tempStr = null;
	        Integer tempInt = null;
	        reader.beginObject();

	        while (reader.hasNext()) {
	            String name = reader.nextName();
	            // null values are skipped
	            if (reader.peek() != JsonToken.NULL) {
	                switch (name) {
	                	case "Patient":                	
	                		// The nested adapter consumes the whole value at the cursor, so
	                		// nothing more is read here. A null result leaves the referral without
	                		// a patient.
	                		ReferralPatientTypeAdapter patientAdapter = new ReferralPatientTypeAdapter();
	                		Patient patient = patientAdapter.read(reader);
	                		if(patient != null)
	                		{
		                		// The link is set in both directions so each side can reach the
		                		// other.
		                		patient.setReferral(referral);
			                    referral.setPatient(patient);
	                		}
	                		break;              		                    
	                    case "Diagnosis":
	                        referral.setDiagnosis(reader.nextString());
	                        break;
	                    case "MedicalNecessity":
	                        referral.setMedicalNecessity(reader.nextString());
	                        break;
	                	case "EnrollmentStatus":
	                        referral.setEnrollmentStatus(reader.nextString());
	                        break;
	                    case "Payor":
	                        referral.setPayor(reader.nextString());
	                        break;
	                    case "Plan":
	                    	// Some JSON keys map to setters with different names: Plan to
	                    	// mainPlan, TreatingProviderNPI to npi, Status to referralStatus,
	                    	// SecondaryPlan to secondPlan.
	                    	referral.setMainPlan(reader.nextString());
	                        break;  
	                	case "TreatingProvider":
	                		referral.setTreatingProvider(reader.nextString());
	                		break;              		
	                    case "TreatingProviderNPI":
	                    	referral.setNpi(reader.nextString());
	                        break;
	                	case "ReferralCategory":
	                		referral.setReferralCategory(reader.nextString());
	                		break;	                		             	                		
	                    case "ReferralDate":
	                    	tempStr = reader.nextString();
	                		// A non-empty string that DateHelper.toDate returns null for counts as
	                		// a bad format. The field stays null and the raw text is reported, so
	                		// parsing continues instead of failing. For example, "2020-13-45" or
	                		// "01/02/2020" would take this path if toDate rejects them.
	                		referral.setReferralDate(DateHelper.toDate(tempStr, "yyyy-MM-dd"));
	                		// An empty string produces no report, and the date is left as whatever
	                		// toDate returned.
	                		if(tempStr != null && !tempStr.isEmpty() && referral.getReferralDate() == null) 
		                	{
		                		TextFileHelper.WriteText("Referral has invalid referral date format [" + tempStr + "]");
		                	}
	                        break;	
	                    case "ReferralExpirationDate":
	                    	tempStr = reader.nextString();
	                		// Same parse-and-report rule as the referral date, applied to the
	                		// expiration date.
	                		referral.setReferralExpirationDate(DateHelper.toDate(tempStr, "yyyy-MM-dd"));
	                		if(tempStr != null && !tempStr.isEmpty() && referral.getReferralExpirationDate() == null) 
		                	{
		                		TextFileHelper.WriteText("Referral has invalid referral date format [" + tempStr + "]");
		                	}
	                        break;	                        
	                    case "ReferralLastUpdateDate":
	                    	tempStr = reader.nextString();
	                		// Same parse-and-report rule, applied to the last-update date.
	                		referral.setReferralLastUpdateDate(DateHelper.toDate(tempStr, "yyyy-MM-dd"));
	                		if(tempStr != null && !tempStr.isEmpty() && referral.getReferralLastUpdateDate() == null) 
		                	{
		                		TextFileHelper.WriteText("Referral has invalid referral date format [" + tempStr + "]");
		                	}
	                        break;
	                    case "ReferralNumber":
	                        referral.setReferralNumber(reader.nextString());
	                        break;
	                    case "ReferralConsultId":
	                        referral.setReferralConsultId(reader.nextString());
	                        break;	                        
	                    case "ReferralPeriod":
	                        referral.setReferralPeriod(reader.nextString());
	                        break;
	                    case "ReferringFacility":
	                        referral.setReferringFacility(reader.nextString());
	                        break;
	                    case "ReferringProvider":
	                        referral.setReferringProvider(reader.nextString());
	                        break;
	                    case "ReferralReturnReason":
	                        referral.setReferralReturnReason(reader.nextString());
	                        break;	                        
	                    case "ReferringSpecialty":
	                        referral.setReferringSpecialty(reader.nextString());
	                        break;
	                    case "SourceOfReferral":
	                        referral.setSourceOfReferral(reader.nextString());
	                        break;	                        
	                    case "Status":
	                        referral.setReferralStatus(reader.nextString());
	                        break;
	                    case "ServiceRequested":
	                        referral.setServiceRequested(reader.nextString());
	                        break;
	                    case "SecondaryPayor":
	                        referral.setSecondaryPayor(reader.nextString());
	                        break;
	                    case "SecondaryPlan":
	                        referral.setSecondPlan(reader.nextString());
	                        break;
	                    case "TreatingFacility":
	                        referral.setTreatingFacility(reader.nextString());
	                        break;
	                    case "TreatingSpeciality":
	                        referral.setTreatingSpeciality(reader.nextString());
	                        break;
	                    case "Network":
	                        referral.setNetwork(reader.nextString());
	                        break;
	                    case "CLINCode":
	                        referral.setClinCode(reader.nextString());
	                        break;
	                    case "CLINDesc":
	                        referral.setClinDesc(reader.nextString());
	                        break;                        
	                    case "PaymentAuthorityCode":
	                    	// Gson's nextInt accepts a JSON number or a numeric string and throws
	                    	// for anything else. A value of 7, or of "7", is stored as the string
	                    	// "7".
	                    	tempInt = reader.nextInt();
	                    	if(tempInt != null)
	                    		referral.setPaymentAuthorityCode(tempInt.toString());
	                        break;
	                    case "PaymentAuthorityDesc":
	                        referral.setPaymentAuthorityDesc(reader.nextString());
	                        break;
	                	case "CoPaymentStatus":
	                		// The co-payment status, military sexual trauma and nose/throat radium
	                		// blocks follow the same pattern as Patient. A nested adapter reads
	                		// the object, and a non-null result is linked both ways.
	                		CoPaymentStatusTypeAdapter coPaymentAdapter = new CoPaymentStatusTypeAdapter();
	                		CoPaymentStatus coPayment = coPaymentAdapter.read(reader);
	                		if(coPayment != null)
	                		{
	                			coPayment.setReferral(referral);
	                			referral.setCoPaymentStatus(coPayment);
	                		}
	                		break;
	                	case "PreAuthorizations":
	                		PreAuthorizationTypeAdapter preAuthAdapter = new PreAuthorizationTypeAdapter();
	                		PreAuthorization preAuth = null;
	                		
	                		// The value must be a JSON array; any other shape makes beginArray
	                		// throw and aborts the whole read.
	                		reader.beginArray();
	                		while(reader.hasNext()) {
		                		// Each element is handed to the adapter in turn. Elements it
		                		// returns as null are dropped rather than added.
		                		preAuth = preAuthAdapter.read(reader);	                				                	
			                	if(preAuth != null)
			                	{
			                		preAuth.setReferral(referral);
			                        preAuthorizations.add(preAuth);
			                	}
	                		}
	                		// Closing the array leaves the cursor on the next key of the referral
	                		// object.
	                		reader.endArray();
		                	break;
	                	case "MilitarySexualTraumaInfo":
	                		MilitarySexualTraumaInfoTypeAdapter militaryAdapter = new MilitarySexualTraumaInfoTypeAdapter();
	                		MilitarySexualTraumaInfo militaryRecord = militaryAdapter.read(reader);
	                		if(militaryRecord != null)
	                		{
	                			militaryRecord.setReferral(referral);
	                			referral.setMilitarySexualTraumaInfo(militaryRecord);
	                		}
	                		break;
	                	case "NoseThroatRadiumInfo":
	                		NoseThroatRadiumInfoTypeAdapter noseAdapter = new NoseThroatRadiumInfoTypeAdapter();
	                		NoseThroatRadiumInfo noseRecord = noseAdapter.read(reader);
	                		if(noseRecord != null)
	                		{
	                			noseRecord.setReferral(referral);
	                			referral.setNoseThroatRadiumInfo(noseRecord);
	                		}
	                		break;	                		
	                	case "TransactionHistory":
	                		TransactionHistoryTypeAdapter historyAdapter = new TransactionHistoryTypeAdapter();
	                		TransactionHistory tranHistory = null;
	                		
	                		// Transaction history is read element by element like the
	                		// pre-authorizations, with the same null filtering and back-reference.
	                		reader.beginArray();
	                		while(reader.hasNext())
	                		{
	                			tranHistory = historyAdapter.read(reader);	                				                		                		
			                	if(tranHistory != null) 
			                	{
			                		tranHistory.setReferral(referral);
			                		transactionHistories.add(tranHistory);
			                	}
	                		}
	                		reader.endArray();
		                	break;
	                    default:
	                    	// Unknown keys are skipped, including whole nested objects or arrays,
	                    	// so the cursor stays aligned on the next name.
	                    	reader.skipValue();
	                }
	            }
	            else
	          	  {
	          		  // The null token must still be consumed, or the next nextName call would
	          		  // fail on the unread value.
	          		  reader.skipValue();
	          	  }
	        }
	
	        // Attached after the loop so both collections are always non-null, possibly empty,
	        // even when their keys are absent.
	        referral.setPreAuthorizations(preAuthorizations);
	        referral.setTransactionHistories(transactionHistories);
	        // Closes the referral object opened above; it must follow the loop, which stops only
	        // when no keys remain.
	        reader.endObject();
	    } else {
	    	// Consumes the top-level null so the enclosing reader can keep going.
	    	reader.skipValue();
	    }
	    return referral;
	}
	
	@Override
	public void write(JsonWriter out, Referral value) throws IOException {
	}
}
