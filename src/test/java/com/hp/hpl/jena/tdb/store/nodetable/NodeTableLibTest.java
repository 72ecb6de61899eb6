/*
 * Checks that NodeTableLib.print writes the label line first, followed by one "id node" line for
 * each node in the order the nodes were allocated. It does this by capturing System.out while the
 * call runs.
 */
package com.hp.hpl.jena.tdb.store.nodetable;

import static org.junit.Assert.assertEquals;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.NodeFactory;
import com.hp.hpl.jena.tdb.base.file.Location;
import com.hp.hpl.jena.tdb.setup.Build;
import com.hp.hpl.jena.tdb.store.NodeId;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class NodeTableLibTest {

	@Test
	public void printsTheLabelAndOneLinePerNode() throws Exception {
		// An in-memory table, so the test touches no files.
		NodeTable table = Build.makeNodeTable(Location.mem());
		Node uri = NodeFactory.createURI("http://example.org/ns#France");
		Node literal = NodeFactory.createLiteral("France");
		NodeId uriId = table.getAllocateNodeId(uri);
		NodeId literalId = table.getAllocateNodeId(literal);
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Autoflush is on and the encoding is UTF-8, so the buffer holds all the output when it is
		// decoded below; the finally block restores the real stream even if print throws.
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			NodeTableLib.print("nodes", table);
		} finally {
			System.setOut(out);
		}
		// The expected text relies on the URI being allocated before the literal, which fixes the
		// order of the two lines.
		assertEquals("nodes\n" + uriId + " " + uri + "\n" + literalId + " " + literal + "\n", printed.toString("UTF-8"));
	}
}
