/*
 * Runs Main.main on scripted input by swapping System.in and System.out, then checks the console
 * text. One test runs a full session against a local SparqlEndpoint. The other checks the endpoint
 * guard and the command list.
 */
package enrichment;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;

import org.junit.Test;

public class MainTest {

	/**
	 * Both streams are restored in the finally block, so a failing session cannot leave later
	 * tests reading the script or writing into the buffer.
	 */
	static String run(String commands) throws Exception {
		InputStream in = System.in;
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		try {
			System.setIn(new ByteArrayInputStream(commands.getBytes("UTF-8")));
			System.setOut(new PrintStream(printed, true, "UTF-8"));
			Main.main(new String[0]);
		} finally {
			System.setIn(in);
			System.setOut(out);
		}
		return printed.toString("UTF-8");
	}

	@Test
	public void runsTheCommandsItReads() throws Exception {
		SparqlEndpoint endpoint = new SparqlEndpoint("examples/dataset.ttl", 0, "/ds");
		File cube = File.createTempFile("cube", ".ttl");
		try {
			// The order matters: the endpoint first, then redefine to collect members, then
			// candidates and save, which read them; "quit" ends main before the end of input.
			String printed = run("endpoint " + endpoint.getURL() + "\n"
					+ "redefine http://example.org/ns#gdp\n"
					+ "candidates http://example.org/ns#refArea\n"
					+ "save " + cube + "\nquit\n");
			assertTrue(printed, printed.contains("Level http://example.org/ns#refArea: 6 members"));
			// The unit level is refused, and its exception message is printed on the level's line
			// instead of a member count.
			assertTrue(printed, printed.contains("Level http://example.org/ns#unit: Initial levels contain literal values"));
			assertTrue(printed, printed.contains("Measure http://example.org/ns#obsValue"));
			assertTrue(printed, printed.contains("Candidate levels: [") && printed.contains("ns#region"));
			assertTrue(printed, printed.contains("triples written"));
			assertTrue(cube.length() > 0);
		} finally {
			endpoint.stop();
			cube.delete();
		}
	}

	@Test
	public void asksForTheEndpointAndListsTheCommands() throws Exception {
		// redefine without an endpoint hits the guard, and "help" is an unknown command, so the
		// default branch prints the command list.
		String printed = run("redefine http://example.org/ns#gdp\nhelp\n");
		assertTrue(printed, printed.contains("Set the SPARQL endpoint first"));
		assertTrue(printed, printed.contains("Commands:"));
	}
}
