/*
 * Loads database connection properties, opens a Hibernate session and builds a Gson parser, then
 * imports referrals from JSON files in one batch. processCCRA is the public entry point. It calls
 * the sFTP helper, then reads the folder settings and passes each compressed file to
 * CompressionHelper.gzUnzip. Next it parses every JSON-named file in the target folder into
 * CCRAJSon arrays and saves each referral that passes validation and is not already stored. The
 * session and factory are closed and set to null in processCCRA's finally block, so an instance
 * serves a single batch run.
 */
package gov.va.ccrs.ccra;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.SftpException;

import gov.va.ccrs.entities.ccra.Referral;
import gov.va.ccrs.entities.custom.CCRAJSon;
import gov.va.ccrs.helpers.CompressionHelper;
import gov.va.ccrs.helpers.LogHelper;
import gov.va.ccrs.helpers.TextFileHelper;
import gov.va.ccrs.helpers.sFTPHelper;
import gov.va.ccrs.interfaces.executor.CcrsConfigProperties;
import gov.va.ccrs.typeAdapters.CCRAJSonTypeAdapter;

import java.beans.IntrospectionException;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Root;

import org.apache.log4j.Level;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.cfg.Configuration;

/** 
 * CCRA service abstraction layer. Processes JSON files holding referrals from the CCRA.
 */
public class Ccra {

	/**
	 * Folder that is scanned for compressed and JSON files; it is set only by getTargetFolder,
	 * which must run before unZipFiles and processFiles.
	 */
	private String _targetFolder;
	/**
	 * Suffix that marks compressed files, taken from the CompressfileExt setting; the filter from
	 * createFileNameFilter reads it each time a file is checked.
	 */
	private String _fileExt;
	private SessionFactory _sessionFactory;
	/**
	 * One session shared by every duplicate query and save in the batch; processCCRA closes it.
	 */
	private Session _session = null;
	/**
	 * The registered CCRAJSonTypeAdapter converts each element of a file's top-level array;
	 * GetJsonArray skips parsing when this is null.
	 */
	private Gson _gson = null;
	/**
	 * Looked up first beside the code's location on disk, then as a classpath resource.
	 */
	private static final String DB_PROP_NAME = "application.properties";
    /**
     * When non-null it supplies the folder settings and is handed to the sFTP helper; when null,
     * getTargetFolder reads config.properties from the classpath.
     */
    private CcrsConfigProperties conf = null;

	/**
	 * Constructs a CCRA supporting the default configuration.
	 * @throws Exception 
	 * @throws FileNotFoundException 
	 */
	public Ccra(String env, String argDb, CcrsConfigProperties conf) throws FileNotFoundException, Exception {
		//During production, please ensure that the db connection properties and application properties exist as an external file within a custom config directory		
		this.conf = conf;
		
		String path = this.getClass().getProtectionDomain().getCodeSource().getLocation().toExternalForm();
        // A location like "file:/opt/app/lib/x.jar" becomes "/opt/app/lib/": the scheme is cut
        // and everything after the last slash is dropped, leaving a folder prefix ending in "/".
        // Locations not starting with "file:/" are used unchanged.
        path = path.startsWith("file:/") ? path.substring(path.indexOf("file:/")+5, path.lastIndexOf("/")+1) : path;
                       
        // Source order: an external application.properties beside the code comes first. If it is
        // absent and env is given, application-<env>.properties is loaded from the classpath (env
        // "test" gives application-test.properties). Otherwise the packaged application.properties
        // is used.
        Properties dbConnectionProperties = new Properties();
	    File file = new File(path + DB_PROP_NAME);       
        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();     
        try {
        	if (!file.exists() && env != null) { //load project resources (usually for testing environment)
		        InputStream input = classLoader.getResourceAsStream("application-" + env + ".properties");
		        dbConnectionProperties.load(input);
		        input.close();
		        LogHelper.Log(Level.INFO, "CCRA-Parent project's properties loaded.");
        	}
        	else if (file.exists()) {
	        	FileInputStream input = new FileInputStream(file);
		        dbConnectionProperties.load(input);
		        input.close();
		        LogHelper.Log(Level.INFO, "CCRA-External properties loaded.");
	        }
        	else {
	        	InputStream input = classLoader.getResourceAsStream(DB_PROP_NAME);
	        	if (input == null) {
	        		throw new FileNotFoundException();
	        	}
		        dbConnectionProperties.load(input);
		        input.close();
		        LogHelper.Log(Level.INFO, "CCRA-Packaged properties loaded.");
	        }       
	                
            if (!dbConnectionProperties.isEmpty()) {        	           	
            	LogHelper.Log(Level.INFO, "Db connection properties file loaded successfully.");
            	String workingDb = dbConnectionProperties.getProperty("hibernate.connection.url") + ";databaseName=" + 
            			((argDb == null || argDb.equals("")) ? "ccrsdb" : argDb);
            	dbConnectionProperties.setProperty("hibernate.connection.url", workingDb);
            	_sessionFactory = new Configuration()
            			.mergeProperties(dbConnectionProperties)
            			.configure("hibernate-ccra.cfg.xml")
            			.buildSessionFactory();
            }            
			
            // A single session is opened for the object's whole life rather than one per file.
            _session = _sessionFactory.openSession();           
			LogHelper.Log(Level.INFO, "Hibernate session opened.");
			
			// With UPPER_CAMEL_CASE naming, a reflectively mapped field such as referralNumber
			// reads the JSON key ReferralNumber. setVersion(1.0) drops members marked with a
			// higher @Since version.
			_gson = new GsonBuilder()
					.registerTypeAdapter(CCRAJSon.class, new CCRAJSonTypeAdapter())
					.setPrettyPrinting()
					.setVersion(1.0)
					.enableComplexMapKeySerialization()
					.serializeNulls()
					.setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE)
					.create();

        } catch(FileNotFoundException e) {        	
        	LogHelper.Log(Level.ERROR, "No database config found for database properties file.");
        	LogHelper.Log(Level.ERROR, e);
        	// Missing configuration is rethrown as a new FileNotFoundException with a fixed
        	// message, while every other failure is wrapped in a plain Exception below.
        	throw new FileNotFoundException("No database config found for database properties file.");
		} catch (Exception e) {
        	LogHelper.Log(Level.ERROR, "Exception occured while opening hibernate session in CCRA.");
        	LogHelper.Log(Level.ERROR, e);
        	throw new Exception(e);
		}
	}
	
   /**
    * Returns true if referral already exists otherwise returns false
    */
   private boolean isDuplicate(String referralNumber) {
	   boolean isDuplicate = false;
	   // Selects all referrals whose referralNumber equals the argument, and any returned row
	   // counts as a duplicate. Each save commits, so the same session sees rows saved earlier in
	   // this run. If a file holds two referrals numbered VA0000000001, the first is saved and the
	   // second is skipped.
	   CriteriaBuilder builder = _session.getCriteriaBuilder();
	   
	   //create criteria query for referral object
	   CriteriaQuery<Referral> criteria = builder.createQuery(Referral.class);
	   
	   //set from clause to initiate root from to use
	   Root<Referral> referral = criteria.from(Referral.class);
	   
	   //set where clause
	   criteria.where(builder.equal(referral.get("referralNumber"), referralNumber));
	   List<Referral> referralList = _session.createQuery(criteria).getResultList();
	   if(referralList != null && referralList.size() > 0) {
		   isDuplicate = true;	   
	   }
			
	   return isDuplicate;
   }   
   
    /**
     * Reads targetFolder, filePath and CompressfileExt, from conf when it is non-null and from
     * classpath config.properties otherwise, then makes sure the target folder exists.
     */
    private void getTargetFolder() throws Exception {
    	
    	String filePath = null;
    	if (conf != null) {
    		LogHelper.Log(Level.INFO, "CcrsConfigProperties captured in CCRA.");
    		
	    	try {		    		
				_targetFolder = (String) conf.getProperty("targetFolder");
				filePath = (String) conf.getProperty("filePath");
				_fileExt = (String) conf.getProperty("CompressfileExt");
				
			} catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException
					| IntrospectionException e) {
	        	// Reflection errors from the getters are rethrown with their message appended;
	        	// anything else is wrapped unchanged.
	        	LogHelper.Log(Level.ERROR, e);	        	
	        	throw new Exception("Failed to invoke getter method in CcrsConfigProperties." + e.getMessage());				
				
			} catch (Exception ex) {
	        	LogHelper.Log(Level.ERROR, ex);	        	
	        	throw new Exception(ex);
			}    		
    	}
    	else {
    		
			Properties prop = new Properties();
	        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();     
	    	LogHelper.Log(Level.INFO, "Loading config.properties");
	        try (InputStream input = classLoader.getResourceAsStream("config.properties")){
	
	            prop.load(input);            	
	        	LogHelper.Log(Level.INFO, "config.properties loaded");
	        	_targetFolder = prop.getProperty("targetFolder");
	        	filePath = prop.getProperty("filePath");
	        	_fileExt = prop.getProperty("CompressfileExt");
	        	
	        }
	        catch(IOException ex) {
	        	LogHelper.Log(Level.ERROR, ex);
	        	throw new IOException(ex);
	        }
	        catch(Exception ex) {
	        	LogHelper.Log(Level.ERROR, ex);
	        	throw new Exception(ex);
	        }           
        
    	}
    	        	
    	// mkdirs also creates missing parents; if that fails, an IOException stops the batch
    	// before any unzipping. The filePath directory is created only in the branch where the
    	// target folder was just made.
    	File files = new File(_targetFolder);
    	if (!files.exists()) {
    		if (!files.mkdirs()) { //mkdirs creates any missing parent directories as well
    		LogHelper.Log(Level.INFO, "Failed to create SFTP/Logs directories: " + _targetFolder);
    		throw new IOException("Failed to create SFTP/Logs directories: " + _targetFolder);
    		
    		}
    		else {
    		LogHelper.Log(Level.INFO, "SFTP directories created: " + _targetFolder);
        	Path path = Paths.get(filePath);
        	if (!Files.exists(path)) {
        		LogHelper.Log(Level.INFO, "SFTP log directories created: " + _targetFolder);
        		Files.createDirectories(path); 
        	}
    		}
    	}    	    	
   }
   
   /**
    * Case-sensitive suffix match: with _fileExt ".gz", "a.json.gz" is accepted and "a.json" is
    * not.
    */
   private FilenameFilter createFileNameFilter(){
       final FilenameFilter filter = new FilenameFilter(){
            @Override
            public boolean accept (final File directory, 
                                   final String fileName) {
                return fileName.endsWith(_fileExt);
            }
        };
        
        return filter;
    }
   
   /**
    * Matches names ending in the letters json, with no dot needed and case-sensitive, so "b.json"
    * and "bjson" are accepted and "B.JSON" is not.
    */
   private FilenameFilter createJsonFileNameFilter(){
       final FilenameFilter filter = new FilenameFilter(){                                   
            @Override
            public boolean accept (final File directory, 
                                   final String fileName) {              
                return fileName.endsWith("json");
                
            }            
        };
        
        return filter;
    }
   
   /**
    * save new referral
    * @throws Exception 
    * 
    */
   private void saveReferral(Referral referral) throws Exception{
	   // Each referral gets its own transaction. A failed save rolls back only that referral, and
	   // the wrapped exception ends the current file's loop while earlier referrals stay
	   // committed.
	   Transaction tx = _session.beginTransaction();
	   try {
		   _session.save(referral);		   
		   tx.commit();
	   }
	   catch(Exception ex) {
		   ex.printStackTrace();
		   tx.rollback();
		   throw new Exception(ex);
	   }
	   
   }
   
   /**
    * Expects a top-level JSON array and returns one CCRAJSon per element, or null when nothing is
    * read. Each failure is logged, written through TextFileHelper with the file path, and rethrown
    * wrapped in the same exception type.
    */
   private CCRAJSon[] GetJsonArray(String fileNameNPath) throws JsonIOException, JsonSyntaxException, IOException {
	   CCRAJSon[] jsonObj = null;
	   try(BufferedReader reader = new BufferedReader(new FileReader(fileNameNPath)))
		{
			// if file can be read and not empty
			if(reader.ready() && _gson != null)
			{
				jsonObj = _gson.fromJson(reader, CCRAJSon[].class);	
			}
			
		} catch (JsonSyntaxException e) {
        	LogHelper.Log(Level.ERROR, e);
			TextFileHelper.WriteText("Invalid JSON format. File cannot be parsed."+fileNameNPath);
			e.printStackTrace();
			throw new JsonSyntaxException(e);
		} catch (JsonIOException e) {
        	LogHelper.Log(Level.ERROR, e);
			TextFileHelper.WriteText("Json file cannot be parsed."+fileNameNPath);
			e.printStackTrace();
			throw new JsonIOException(e);
		} catch (IOException e) {
        	LogHelper.Log(Level.ERROR, e);
			TextFileHelper.WriteText("Error accessing JSON file."+fileNameNPath);
			e.printStackTrace();
			throw new IOException(e);
		}
	   return jsonObj;
   }

   /**
    * The first three checks are chained, so only the first failure among number, format and
    * payment authority is reported. Once those pass, the status, date, expiration and patient
    * checks all run, and one referral can produce several messages.
    */
   private boolean isValidReferral(Referral referral) throws IOException {
	   boolean isValid = true;
	   
	   // referral numbers start with 'VA' and are 12 characters long
	   int referralNumberSize = 12; 
	   
	   // referral object referralNumber is not null
	   if(referral.getReferralNumber() == null || referral.getReferralNumber().length() == 0) {
		   isValid = false;
		   TextFileHelper.WriteText("Invalid referral number for submitted referral " + referral.toString());
	   }
	   // referral number in expected format and not null
	   else if(!referral.getReferralNumber().startsWith("VA") || referral.getReferralNumber().length()!=referralNumberSize) {
		   isValid = false;
		   TextFileHelper.WriteText("Invalid referral number format for submitted referral " + referral.getReferralNumber());
	   }
		   
	   // paymentAuthorityCode is not null
	   else if(referral.getPaymentAuthorityCode()== null || referral.getPaymentAuthorityCode().length()==0) {
		   isValid = false;
		   TextFileHelper.WriteText("Payment Authority is REQUIRED for submitted referral " + referral.toString());
	   }
	   else {
		   
		   // referral status is not null
		   if(referral.getReferralStatus() == null || referral.getReferralStatus().length() == 0) {
			   isValid = false;
			   TextFileHelper.WriteText("Referral with number: " + referral.getReferralNumber() + ", Status is a required field.");
		   }

		   // referral date is not null
		   if(referral.getReferralDate() == null) {
			   isValid = false;
			   TextFileHelper.WriteText("Referral with number: " + referral.getReferralNumber() + " a referral date is required");
	   	   } 
		   
		   // referral expiration date is not null
		   if(referral.getReferralExpirationDate() == null) {
			   isValid = false;
			   TextFileHelper.WriteText("Referral with number: " + referral.getReferralNumber() + " a referral expiration date is required");
	   	   }
		   
		   // if patient is not null
		   if(referral.getPatient() == null) {
			   isValid = false;
			   TextFileHelper.WriteText("Referral with number: " + referral.getReferralNumber() + " a patient is not associated with this referral");		   
		   }
		   // if patient icn is not null
		   else if(referral.getPatient().getIcn() == null || referral.getPatient().getIcn().length()==0) {
			   isValid = false;
			   TextFileHelper.WriteText("Referral with number: " + referral.getReferralNumber() + ", the Patient ICN is required");
		   }
	   }
	   

	   return isValid;
   }
   
   /**
    * An empty name is ignored. For each CCRAJSon element, referrals are saved only when valid and
    * not already stored, and warnings are written when an element yields no new referrals or has
    * none at all.
    */
   private void processFile(String fileName)throws Exception{
	   if(fileName.length()>0){
		   CCRAJSon[] ccra = GetJsonArray(fileName);
		   if(ccra != null) {
			   for(int i=0; i < ccra.length; i++) {
				   Set<Referral> referrals = ccra[i].getReferrals();
				   if(referrals != null && !referrals.isEmpty()) {
					   int referralCount = 0;
					   for (Referral referral : referrals ) {
					       // The && short-circuit skips the database lookup for referrals that
					       // fail validation.
					       if (isValidReferral(referral) && !isDuplicate(referral.getReferralNumber())) {
					    	   saveReferral(referral);
					    	   referralCount++;
					    	   LogHelper.Log(Level.INFO, "Saved referral with number:" + referral.getReferralNumber());
						   } 
						   
					   } // end for loop
					   
					   // The count resets for each CCRAJSon element, so a file with two elements
					   // can log this message once per element with nothing saved.
					   if(referralCount==0) {
						   TextFileHelper.WriteText("No new referrals imported from file: " + fileName);
						   LogHelper.Log(Level.WARN, "No new referrals imported from file: " + fileName);
						   System.out.println("No new referrals added imported file: " + fileName);
					   }

				   }
				   else {
					   TextFileHelper.WriteText("No referrals found in file: " + fileName);
					   LogHelper.Log(Level.WARN, "No referrals found in file: " + fileName);
				   }
			   }
		   }
	   }
   }
   
   /**
    * Extracts the compressed files found in the target folder.
    */   
   private boolean unZipFiles(){  
	   boolean success = false;
    	File dir = new File(_targetFolder);
        final FilenameFilter filter = createFileNameFilter();
        // Each file whose name ends with _fileExt is passed to CompressionHelper.gzUnzip in
        // listing order.
        for (final File file : dir.listFiles(filter)) {
        	CompressionHelper.gzUnzip(file.getPath());
        }
        return success;
    }
   
   private void processFiles() throws Exception {
       final File dir = new File(_targetFolder);
       final FilenameFilter filter = createJsonFileNameFilter();
       // Nothing here removes processed files, so any JSON file left in the folder is parsed again
       // on the next run and its referrals are rejected by isDuplicate.
       for (final File file : dir.listFiles(filter)) {      	   
      		processFile(file.getPath());
       }	   
   }
   
   /**
    * Order matters: getTargetFolder sets _targetFolder and _fileExt for both later steps, and
    * unzipping runs first so files it leaves in the target folder can be picked up.
    */
   private void unZipNProcessFiles() throws Exception {
	   getTargetFolder();
	   unZipFiles();
	   processFiles();
   }
   
   //get sFTP files
   private void getSFtpFiles() throws JSchException, SftpException, Exception {
	   try {
		   // The helper is given the same conf, possibly null, before fetching, so it shares this
		   // object's configuration.
		   sFTPHelper.withConfigObject(conf);
		   sFTPHelper.getsFTPFiles();	   
	   }
	   catch(Exception ex) {
		   throw new Exception(ex);
	   }
   }
   
   /**
    * Any failure in the download or import is logged, printed and rethrown wrapped in a plain
    * Exception, which stops the batch at that point.
    */
   public void processCCRA() throws Exception {
	   try {
		   LogHelper.Log(Level.INFO, "Processing CCRA batch...");
		   
		   //get sFTP files//
		   getSFtpFiles();
		   LogHelper.Log(Level.INFO, "Files downloaded successfully.");
		   
		   //unzip and process files//
		   unZipNProcessFiles();
	   }
	   catch(Exception ex) {
       	   LogHelper.Log(Level.ERROR, ex);
		   ex.printStackTrace();
		   throw new Exception(ex);
	   }
	   finally {
		   // Closing the session and factory and clearing both fields ends this instance's
		   // database access whether the batch succeeded or failed.
		   if(_session != null) {
			   _session.close();
			   _sessionFactory.close();
			   _session = null;
			   _sessionFactory = null;
		   }
	   }
   }

}
