/*
 * Reads standard input one line at a time and splits each line into a command word and the rest of
 * the line. `execute` hands the command to a single QueryManager, which keeps its state from line
 * to line, so settings such as the endpoint, graph, aggregation, delta and cardinality apply to
 * every later command. `redefine` refuses to run until an endpoint is set; once it runs, it
 * rebuilds the schema and collects level members. Any exception thrown by a command is printed,
 * and the loop then reads the next line.
 */
package enrichment;

import enrichment.structures.ADimension;
import enrichment.structures.ALevel;
import enrichment.structures.AMeasure;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;

/**
 * The start: a console that reads one command a line from standard input and hands it to one
 * QueryManager. It ends at "quit" or at the end of input.
 */
public class Main {
	/**
	 * Printed by the default branch, so any unknown word such as "help" lists the commands; a
	 * blank line is skipped earlier and never reaches it.
	 */
	private static final String COMMANDS = "Commands:\n"
			+ " endpoint URL | graph IRI | base IRI | prefix NAME\n"
			+ " aggregate AVG|COUNT|MIN|MAX|SUM | delta N | cardinality N | external on|off\n"
			+ " redefine DATASET_IRI | title TEXT | candidates LEVEL_IRI\n"
			+ " addlevel CHILD_IRI PARENT_IRI | addattribute LEVEL_IRI ATTRIBUTE_IRI\n"
			+ " tree | save FILE | statistics | quit";

	public static void main(String[] args) throws IOException {
		QueryManager qm = new QueryManager();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null) {
			// The first word is the command, the rest of the line its argument.
			String[] words = line.trim().split("\\s+", 2);
			// Only the first word is compared, so "quit now" also ends the loop; the check comes
			// before the empty test, but a blank line cannot match it.
			if (words[0].equals("quit")) return;
			// A blank line trims to "", and splitting "" yields a single empty word, so it is
			// skipped here instead of printing the command list.
			if (words[0].isEmpty()) continue;
			try {
				// A command with no argument gets "", which setters and IRI commands receive as
				// is.
				execute(qm, words[0], words.length > 1 ? words[1] : "");
			} catch (Exception e) {
				// getMessage can be null, so toString then prints at least the exception's class;
				// this way a bad number or a missing IRI leaves the console running.
				System.out.println(e.getMessage() != null ? e.getMessage() : e.toString());
			}
		}
	}

	private static void execute(QueryManager qm, String command, String argument) {
		// Only addlevel and addattribute read this array, using its first two entries; with one
		// IRI or none, iris[1] throws ArrayIndexOutOfBoundsException, which main prints, and extra
		// IRIs are ignored.
		String[] iris = argument.split("\\s+");
		switch (command) {
		case "endpoint": qm.setSparqlEndpoint(argument); break;
		case "graph": qm.setGraphIRI(argument); break;
		case "base": qm.setIRIBase(argument); break;
		case "prefix": qm.setIRIPrefix(argument); break;
		case "aggregate":
			qm.setDefaultAggF(argument);
			// Echoes the function in effect after the call; in the tests an unaccepted name such
			// as MEDIAN leaves the previous one, so the echo shows what stayed.
			System.out.println(qm.getDefaultAggFasString());
			break;
		// Integer.parseInt throws NumberFormatException on a non-number, and main prints it.
		case "delta": qm.setDelta(Integer.parseInt(argument)); break;
		case "cardinality": qm.setMinCardinality(Integer.parseInt(argument)); break;
		// Any argument other than "on", ignoring case, turns the external check off.
		case "external": qm.setCheckExternalEndpoint(argument.equalsIgnoreCase("on")); break;
		case "redefine": redefine(qm, argument); break;
		case "title": qm.setTitle(argument); break;
		case "candidates":
			ArrayList<String> levels = qm.getCandidateLevels(argument);
			ArrayList<String> attributes = qm.getCandidateLevelAttributes(argument);
			// The tests show null for a level whose members were never collected, such as one
			// refused during redefine.
			if (levels == null || attributes == null) {
				System.out.println("No members collected for the level " + argument);
			} else {
				System.out.println("Candidate levels: " + levels);
				System.out.println("Candidate level attributes: " + attributes);
			}
			break;
		case "addlevel": qm.addLevel(iris[0], iris[1]); break;
		case "addattribute": qm.addLevelAttribute(iris[0], iris[1]); break;
		case "tree": showTree(qm); break;
		case "save":
			qm.printToFile(argument);
			// The count is read after printToFile, so it reports the file just written.
			System.out.println(qm.getNumberOfTriples() + " triples written");
			break;
		case "statistics":
			qm.printStatisticsToLog();
			System.out.println(qm.getTriplesCount() + " triples in the cube");
			break;
		default: System.out.println(COMMANDS);
		}
	}

	/**
	 * Redefines the dataset, then collects the members of every level, printing each level's
	 * number of members and each measure.
	 */
	private static void redefine(QueryManager qm, String datasetIRI) {
		// Checked before the schema is touched, so a missing endpoint leaves the current cube
		// unchanged.
		if (!qm.endpointSet()) {
			System.out.println("Set the SPARQL endpoint first: endpoint URL");
			return;
		}
		qm.redefineCubeSchema(datasetIRI);
		for (ADimension d : qm.getDSstructure().getDimensions()) {
			for (ALevel l : d.getLevels()) {
				try {
					// Each level is collected inside its own try block, so a refused level, for
					// example one with literal values, prints its message and the remaining levels
					// are still collected.
					qm.checkAndPopulateInitialLevelMembers(l);
					// The count is read from the member collections keyed by level IRI, which
					// checkAndPopulateInitialLevelMembers has just filled for this level.
					int members = qm.getDSstructure().getDimensionLevelMembers().get(l.getIRI()).getLevelMembers().size();
					System.out.println("Level " + l.getIRI() + ": " + members + " members");
				} catch (EnrichmentException e) {
					System.out.println("Level " + l.getIRI() + ": " + e.getMessage());
				}
			}
		}
		for (AMeasure m : qm.getDSstructure().getMeasures()) {
			System.out.println("Measure " + m.getIRI());
		}
	}

	/** Opens a window with the cube's structure and returns when the user closes it. */
	private static void showTree(QueryManager qm) {
		// A new Display is made on each call and disposed in the finally block, so the tree
		// command can be run again after the window closes.
		Display display = new Display();
		try {
			Shell shell = new Shell(display);
			shell.setText("Cube structure");
			shell.setLayout(new FillLayout());
			Tree tree = new Tree(shell, SWT.BORDER);
			qm.getTreeItems(tree);
			shell.open();
			// The SWT event loop blocks the console until the user disposes the shell, sleeping
			// whenever no event is pending.
			while (!shell.isDisposed()) {
				if (!display.readAndDispatch()) display.sleep();
			}
		} finally {
			display.dispose();
		}
	}
}
