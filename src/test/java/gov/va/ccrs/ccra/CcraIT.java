/*
 * Integration tests that gzip JSON into the folder a stub SFTP server serves, run whole batches
 * through CcrsExecutor.main or Ccra.processCCRA, then check stored rows over JDBC and the import
 * report. serve and referral build the input, and clean empties the served, inbound and logs
 * folders before each test. stored and values read the H2 database back as flat lists of strings.
 * Each test uses its own referral numbers, so rows left by earlier tests do not match its queries.
 */
package gov.va.ccrs.ccra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import gov.va.ccrs.interfaces.executor.CcrsExecutor;
import gov.va.ccrs.stubs.SftpServerStub;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.apache.sshd.server.SshServer;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs CCRA batches against the stubs/ SFTP server and the in-memory H2 database of
 * application-test.properties. Batches built without a CcrsConfigProperties take their folders
 * and SFTP settings from the test copy of config.properties.
 */
public class CcraIT {

	private static final File ROOT = new File("target/test-ccra");
	/**
	 * The report is appended to across batches. It is cleared only by clean deleting the logs
	 * folder's files.
	 */
	private static final Path REPORT = Paths.get("target/test-ccra/logs/ccra-import-report.txt");
	/**
	 * One server is shared by all tests. It is started once and stopped after the last test.
	 */
	private static SshServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		// Created first so the folder exists when the stub is started on it.
		new File(ROOT, "sftp").mkdirs();
		server = SftpServerStub.start(new File(ROOT, "sftp").toPath());
	}

	@AfterClass
	public static void stopServer() throws IOException {
		server.stop();
	}

	@Before
	public void clean() {
		// Without this, files served by an earlier test would be downloaded again and old report
		// lines could satisfy contains checks. listFiles returns null for a missing folder, which
		// the loop condition handles.
		for (String folder : new String[] {"sftp", "inbound", "logs"}) {
			File[] files = new File(ROOT, folder).listFiles();
			for (int i = 0; files != null && i < files.length; i++) {
				files[i].delete();
			}
		}
	}

	@Test
	public void batchSavesValidReferralsOnceWithTheirChildren() throws Exception {
		// The first referral carries every child key. "VA10002" is too short and must be rejected.
		serve("referrals", "[{'Referrals':[" + referral("VA1000000001", null, "'CoPaymentStatus':{}",
				"'PreAuthorizations':[{},{}]", "'TransactionHistory':[{}]", "'MilitarySexualTraumaInfo':{}",
				"'NoseThroatRadiumInfo':{}") + "," + referral("VA10002", null) + "]}]");
		// The third argument makes CcrsExecutor build a CcrsConfigProperties from that file
		// instead of the classpath config.properties.
		String[] args = {"test", "ccrsdb", "src/test/resources/config.properties"};

		CcrsExecutor.main(args);
		// The ICN, then one CoPaymentStatus, two PreAuthorizations, one TransactionHistory, one
		// MilitarySexualTraumaInfo and one NoseThroatRadiumInfo.
		assertEquals(Arrays.asList("1012345678V123456", "1", "2", "1", "1", "1"), stored("VA1000000001"));
		assertEquals(Collections.emptyList(), stored("VA10002"));
		assertTrue(report().contains("Invalid referral number format for submitted referral VA10002"));
		assertFalse(report().contains("No new referrals"));

		// The served file is still in the sftp folder, so it is downloaded and imported again.
		CcrsExecutor.main(args);
		// One row gives six values. A duplicated referral would give twelve.
		assertEquals(6, stored("VA1000000001").size());
		assertTrue(report().contains("No new referrals imported from file: target/test-ccra/inbound/referrals.json"));
	}

	@Test
	public void rejectsReferralsBreakingARule() throws Exception {
		// Each referral breaks one rule: no number, an "XA" prefix, a short number, no payment
		// authority, status, referral date, expiration date or patient. The last has a patient
		// whose ICN is null.
		serve("invalid", "[{'Referrals':[" + String.join(",", referral(null, "ReferralNumber"),
				referral("XA2000000002", null), referral("VA20003", null), referral("VA2000000004", "PaymentAuthorityCode"),
				referral("VA2000000005", "Status"), referral("VA2000000006", "ReferralDate"),
				referral("VA2000000007", "ReferralExpirationDate"), referral("VA2000000008", "Patient"),
				referral("VA2000000009", "Patient", "'Patient':{'ICN':null}")) + "]}]");

		runBatch();
		// "_" matches any single character, so "_A2%" covers both the VA2 and XA2 numbers. The
		// list is empty only if none of the nine was stored.
		assertEquals(Collections.emptyList(), values("select id from Referral where referralNumber is null or referralNumber like ?", "_A2%"));
		// The lines for referrals that may lack a number end at the space before it, so they match
		// whatever follows.
		for (String line : new String[] {"Invalid referral number for submitted referral ",
				"Invalid referral number format for submitted referral XA2000000002",
				"Invalid referral number format for submitted referral VA20003",
				"Payment Authority is REQUIRED for submitted referral ",
				"Referral with number: VA2000000005, Status is a required field.",
				"Referral with number: VA2000000006 a referral date is required",
				"Referral with number: VA2000000007 a referral expiration date is required",
				"Referral with number: VA2000000008 a patient is not associated with this referral",
				"Referral with number: VA2000000009, the Patient ICN is required"}) {
			assertTrue(line, report().contains(line));
		}
	}

	@Test
	public void parsesFieldsSkippingNullsAndUnknownKeys() throws Exception {
		// Covers a top-level unknown key, a null referral, a date in the wrong pattern and a null
		// Diagnosis. An unknown object hides a nested "Status", and the child arrays mix nulls and
		// unknown keys.
		serve("parsing", "[{'Unknown':[1],'Referrals':[null," + referral("VA3000000001", null,
				"'ReferralLastUpdateDate':'15/03/2020'", "'Diagnosis':null", "'Unknown':{'Status':'x'}",
				"'PreAuthorizations':[null,{'Unknown':1}]", "'TransactionHistory':[{},null,{}]") + "]}]");

		runBatch();
		// No CoPaymentStatus. One PreAuthorization, since the null is dropped and {'Unknown':1}
		// gives an empty one. Two TransactionHistory rows from the two {}.
		assertEquals(Arrays.asList("1012345678V123456", "0", "1", "2", "0", "0"), stored("VA3000000001"));
		// The JSON number 42 comes back as the text "42". The bad date and the null Diagnosis
		// leave their columns null.
		assertEquals(Arrays.asList("42", null, null),
				values("select paymentAuthorityCode, referralLastUpdateDate, diagnosis from Referral where referralNumber = ?", "VA3000000001"));
		assertTrue(report().contains("Referral has invalid referral date format [15/03/2020]"));
	}

	@Test
	public void passesOverEmptyFilesAndReportsFilesWithoutReferrals() throws Exception {
		// Gzip of zero bytes: the batch must pass over it without naming it in the report.
		serve("empty", "");
		// One entry has an empty Referrals array and the other has no Referrals key. Neither
		// yields a referral.
		serve("none", "[{'Referrals':[]},{'Other':1}]");

		runBatch();
		assertTrue(report().contains("No referrals found in file: target/test-ccra/inbound/none.json"));
		assertFalse(report().contains("empty.json"));
	}

	@Test
	public void invalidJsonFailsTheBatch() throws Exception {
		serve("broken", "not json");

		assertThrows(Exception.class, CcraIT::runBatch);
		// The report line is written even though the batch ends in an exception.
		assertTrue(report().contains("Invalid JSON format. File cannot be parsed."));
	}

	@Test
	public void readsTheDatabaseSettingsBesideTheJarBeforeTheEnv() throws Exception {
		// No settings exist for the env "missing", so the constructor fails.
		assertThrows(Exception.class, () -> new Ccra("missing", null, null));

		// failsafe loads Ccra from target/ccra-<version>.jar
		Path external = Paths.get("target/application.properties");
		// The same env now works, which shows the file beside the jar is read before the
		// env-specific file.
		Files.copy(Paths.get("src/test/resources/application-test.properties"), external);
		try {
			new Ccra("missing", null, null).processCCRA();
		} finally {
			// Deleted in finally so the file cannot leak into later runs.
			Files.delete(external);
		}
	}

	private static void runBatch() throws Exception {
		// A null settings object makes the batch read folders and SFTP settings from the classpath
		// config.properties.
		new Ccra("test", null, null).processCCRA();
	}

	/**
	 * A valid referral of that number, less the key omit, with the keys more; quotes written '.
	 */
	private static String referral(String number, String omit, String... more) {
		// Extra keys come first. A default named in omit is left out, so an extra key of the same
		// name, such as the null-ICN Patient, replaces it.
		List<String> keys = new ArrayList<String>(Arrays.asList(more));
		String[][] fields = {{"ReferralNumber", "'" + number + "'"}, {"PaymentAuthorityCode", "42"},
				{"Status", "'Accepted'"}, {"ReferralDate", "'2020-03-15'"}, {"ReferralExpirationDate", "'2020-09-15'"},
				{"Patient", "{'ICN':'1012345678V123456'}"}};
		for (String[] field : fields) {
			if (!field[0].equals(omit)) {
				keys.add("'" + field[0] + "':" + field[1]);
			}
		}
		return "{" + String.join(",", keys) + "}";
	}

	private static void serve(String name, String json) throws IOException {
		try (OutputStream out = new GZIPOutputStream(new FileOutputStream(new File(ROOT, "sftp/" + name + ".json.gz")))) {
			// Every ' becomes ", so no test value may hold an apostrophe.
			out.write(json.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
		}
	}

	private static String report() throws IOException {
		// A missing report reads as "", so assertFalse checks pass and contains checks fail.
		return Files.exists(REPORT) ? new String(Files.readAllBytes(REPORT), StandardCharsets.UTF_8) : "";
	}

	/**
	 * For each stored referral of that number: its patient's ICN and how many CoPaymentStatus,
	 * PreAuthorization, TransactionHistory, MilitarySexualTraumaInfo, NoseThroatRadiumInfo rows it has.
	 */
	private static List<String> stored(String number) throws SQLException {
		String counts = "";
		for (String child : new String[] {"CoPaymentStatus", "PreAuthorization", "TransactionHistory",
				"MilitarySexualTraumaInfo", "NoseThroatRadiumInfo"}) {
			// Each child table adds one correlated count column for the referral of that row.
			counts += ", (select count(*) from " + child + " c where c.referral_id = r.id)";
		}
		// The left join keeps a referral without a patient, giving a null ICN. n matching
		// referrals give 6n values, and none gives an empty list.
		return values("select p.icn" + counts + " from Referral r left join Patient p on p.referral_id = r.id"
				+ " where r.referralNumber = ?", number);
	}

	/**
	 * Every value of every row the query returns for the parameter, row by row.
	 */
	private static List<String> values(String sql, String parameter) throws SQLException {
		List<String> values = new ArrayList<String>();
		// A new connection per call to the named in-memory database. Rows are flattened in order,
		// and getString turns counts and dates into text while nulls stay null.
		try (Connection connection = DriverManager.getConnection("jdbc:h2:mem:ccra", "sa", "");
				PreparedStatement statement = connection.prepareStatement(sql)) {
			statement.setString(1, parameter);
			ResultSet rows = statement.executeQuery();
			while (rows.next()) {
				for (int i = 1; i <= rows.getMetaData().getColumnCount(); i++) {
					values.add(rows.getString(i));
				}
			}
		}
		return values;
	}
}
