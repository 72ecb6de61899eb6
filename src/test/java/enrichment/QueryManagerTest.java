/*
 * Tests QueryManager against SparqlEndpoint servers that serve the example dataset. `redefined`
 * sets the shared endpoint and redefines the gdp dataset as a cube. `collected` then collects each
 * level's members, and most tests start from that state. The tests cover schema redefinition,
 * named graphs, candidate search, adding levels and attributes, Turtle output, statistics, the SWT
 * tree and an external endpoint.
 */
package enrichment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.hp.hpl.jena.query.Dataset;
import com.hp.hpl.jena.query.DatasetFactory;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.vocabulary.RDF;
import com.hp.hpl.jena.vocabulary.RDFS;

import enrichment.structures.ADataset;
import enrichment.structures.ADimension;
import enrichment.structures.ALevel;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

import org.apache.jena.riot.RDFDataMgr;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class QueryManagerTest {
	static final String EX = "http://example.org/ns#";
	static final String SKOS = "http://www.w3.org/2004/02/skos/core#";
	static final String QB4O = "http://purl.org/qb4olap/cubes#";
	static final String LABEL = RDFS.label.getURI();
	/**
	 * Shared by all tests in the class: it is started once in start and stopped once in stop, so
	 * tests must not change its data.
	 */
	static SparqlEndpoint endpoint;

	@BeforeClass
	public static void start() throws Exception {
		endpoint = new SparqlEndpoint("examples/dataset.ttl", 0, "/ds");
	}

	@AfterClass
	public static void stop() {
		endpoint.stop();
	}

	/**
	 * The endpoint must be set before redefineCubeSchema, which reads the dataset through it.
	 */
	static QueryManager redefined() {
		QueryManager qm = new QueryManager();
		qm.setSparqlEndpoint(endpoint.getURL());
		qm.redefineCubeSchema(EX + "gdp");
		return qm;
	}

	/** Redefined, with the members of every level collected, as the console's redefine does. */
	static QueryManager collected(QueryManager qm) {
		for (ADimension d : qm.getDSstructure().getDimensions()) {
			for (ALevel l : d.getLevels()) {
				try {
					qm.checkAndPopulateInitialLevelMembers(l);
				} catch (EnrichmentException e) {
					// the literal-valued unit level
				}
			}
		}
		return qm;
	}

	@Test
	public void redefinesTheDatasetAsACube() {
		ADataset ds = redefined().getDSstructure();
		// Each of the three dimensions of the example dataset starts with exactly one level and
		// one hierarchy.
		assertEquals(3, ds.getDimensions().size());
		for (ADimension d : ds.getDimensions()) {
			assertEquals(1, d.getLevels().size());
			assertEquals(1, d.getHierarchies().size());
		}
		// Without setDefaultAggF, the measure is aggregated with Sum.
		assertEquals("qb4o:Sum", ds.getCube().getUsedMeasures().get(0).getAggregationFunction().toRDF());

		QueryManager qm = new QueryManager();
		qm.setSparqlEndpoint(endpoint.getURL());
		qm.setDefaultAggF("AVG");
		// MEDIAN is not among the accepted names, so the assertion below expects Avg, set just
		// before, to stay in effect.
		qm.setDefaultAggF("MEDIAN");
		qm.redefineCubeSchema(EX + "gdp");
		assertEquals("qb4o:Avg", qm.getDSstructure().getCube().getUsedMeasures().get(0).getAggregationFunction().toRDF());
	}

	@Test
	public void readsTheDatasetFromANamedGraph() throws Exception {
		String graph = "http://example.org/graph/gdp";
		// The data sits only in a named graph, so redefinition finds the dataset only because
		// setGraphIRI is called first.
		Dataset data = DatasetFactory.createMem();
		data.addNamedModel(graph, RDFDataMgr.loadModel("examples/dataset.ttl"));
		SparqlEndpoint named = new SparqlEndpoint(data, 0, "/named");
		try {
			QueryManager qm = new QueryManager();
			qm.setSparqlEndpoint(named.getURL());
			qm.setGraphIRI(graph);
			qm.redefineCubeSchema(EX + "gdp");
			assertEquals(3, qm.getDSstructure().getDimensions().size());
			// An IRI with a space is rejected with IllegalArgumentException.
			assertThrows(IllegalArgumentException.class, () -> qm.setGraphIRI("http://example.org/a graph"));
		} finally {
			named.stop();
		}
	}

	@Test
	public void findsCandidateLevelsAndAttributes() {
		QueryManager qm = collected(redefined());
		ArrayList<String> levels = qm.getCandidateLevels(EX + "refArea");
		// Both region and continent group the refArea members, so both are offered as parent
		// levels.
		assertTrue(levels.toString(), levels.contains(EX + "region") && levels.contains(EX + "continent"));
		ArrayList<String> attributes = qm.getCandidateLevelAttributes(EX + "refArea");
		// Property IRIs found on the members are offered as attributes, here rdfs:label and
		// owl:sameAs.
		assertTrue(attributes.toString(), attributes.contains(LABEL) && attributes.contains("http://www.w3.org/2002/07/owl#sameAs"));
		// The literal-valued unit level was refused, so it has no members and no candidates.
		assertFalse(qm.getDSstructure().getDimensionLevelMembers().containsKey(EX + "unit"));
		assertNull(qm.getCandidateLevels(EX + "unit"));
		// More than the number of members: no property groups them into a level.
		qm.setMinCardinality(7);
		assertFalse(qm.getCandidateLevels(EX + "refArea").contains(EX + "region"));
	}

	@Test
	public void addsALevelAndItsRollups() {
		QueryManager qm = collected(redefined());
		ADataset ds = qm.getDSstructure();
		// Adding region as the parent of refArea extends the existing hierarchy rather than adding
		// a second one, and region gets its own 2 members.
		qm.addLevel(EX + "refArea", EX + "region");
		ADimension area = ds.getLevel(EX + "refArea").getDimension();
		assertEquals(1, area.getHierarchies().size());
		assertTrue(area.stepWithLevelsExists(EX + "refArea", EX + "region"));
		assertEquals(2, ds.getDimensionLevelMembers().get(EX + "region").getLevelMembers().size());

		// A second parent for refArea, which already has members as the parent of region.
		qm.addLevel(EX + "region", EX + "continent");
		// refArea already has a parent, so adding continent opens a second hierarchy and records
		// continent among refArea's added rollup properties.
		qm.addLevel(EX + "refArea", EX + "continent");
		assertEquals(2, area.getHierarchies().size());
		assertTrue(area.stepWithLevelsExists(EX + "refArea", EX + "continent"));
		ArrayList<String> rollups = ds.getDimensionLevelMembers().get(EX + "refArea").getAddedRollupProperties();
		assertTrue(rollups.toString(), rollups.contains(EX + "continent"));
	}

	@Test
	public void writesTheCubeAsTurtle() throws Exception {
		// a label that holds quotes and a line break
		Model data = RDFDataMgr.loadModel("examples/dataset.ttl");
		// A label with a line break and quotes checks that the written Turtle escapes literals so
		// that it parses back to the same string.
		data.add(data.getResource(EX + "Germany"), RDFS.label, "Federal Republic of\n\"Germany\"");
		SparqlEndpoint quoted = new SparqlEndpoint(DatasetFactory.create(data), 0, "/quoted");
		QueryManager qm = new QueryManager();
		qm.setSparqlEndpoint(quoted.getURL());
		qm.setIRIBase("http://example.com/test/");
		// The assertion below checks that the prefix tst is written with a namespace under this
		// base.
		qm.setIRIPrefix("tst");
		qm.redefineCubeSchema(EX + "gdp");
		collected(qm);
		qm.setTitle("The \"GDP\"");
		qm.addLevel(EX + "refArea", EX + "region");
		qm.addLevelAttribute(EX + "refArea", LABEL);
		File file = File.createTempFile("cube", ".ttl");
		try {
			qm.printToFile(file.getPath());
			// Parsing the file as Turtle with Jena shows that the output is well formed; each
			// following check reads the parsed model, not the text.
			Model cube = ModelFactory.createDefaultModel().read(new FileInputStream(file), null, "TTL");
			assertTrue(cube.getNsPrefixURI("tst").startsWith("http://example.com/test/"));
			assertEquals("The \"GDP\"", cube.getProperty(cube.getResource(EX + "gdp"), cube.getProperty("http://purl.org/dc/terms/title")).getString());
			assertTrue(cube.contains(null, RDF.type, cube.getResource(QB4O + "Hierarchy")));
			Resource france = cube.getResource(EX + "France");
			Resource region = cube.getResource(EX + "WesternEurope");
			// skos:broader from a member to its parent, and from the top level's member to the all level member
			assertTrue(cube.contains(france, cube.getProperty(SKOS + "broader"), region));
			// The top level's member links upward once more, to a member whose IRI ends in
			// AllMember.
			Resource all = cube.getProperty(region, cube.getProperty(SKOS + "broader")).getResource();
			assertTrue(all.getURI(), all.getURI().endsWith("AllMember"));
			// both labels of France, each as a literal
			assertTrue(cube.contains(france, RDFS.label, "France"));
			assertTrue(cube.contains(france, RDFS.label, "Frankreich"));
			assertTrue(cube.contains(cube.getResource(EX + "Germany"), RDFS.label, "Federal Republic of\n\"Germany\""));
			// The count reported after writing the file matches the count of triples in the cube.
			assertEquals(qm.getTriplesCount(), qm.getNumberOfTriples());
			assertTrue(qm.generateAllLevelTriples().contains("a qb4o:LevelProperty"));
		} finally {
			file.delete();
			quoted.stop();
		}
	}

	@Test
	public void addsALevelAttributeSharedByLevels() {
		QueryManager qm = collected(redefined());
		qm.addLevel(EX + "refArea", EX + "region");
		qm.addLevelAttribute(EX + "refArea", LABEL);
		// The same property added to two levels gives one level attribute shared by both levels,
		// not two separate attributes.
		qm.addLevelAttribute(EX + "region", LABEL);
		ADataset ds = qm.getDSstructure();
		assertTrue(ds.getLevel(EX + "refArea").hasAttribute(LABEL));
		assertEquals(1, ds.getLevelAttributes().size());
		assertEquals(2, ds.getLevelAttributes().get(0).getLevels().size());
	}

	@Test
	public void writesTheStatistics() throws Exception {
		QueryManager qm = collected(redefined());
		qm.printStatisticsToLog();
		// printStatisticsToLog writes statistics.txt in the working directory; the file is deleted
		// before the asserts, so a failing check does not leave it behind.
		String statistics = new String(Files.readAllBytes(Paths.get("statistics.txt")), "UTF-8");
		new File("statistics.txt").delete();
		assertTrue(statistics, statistics.contains("Statistics for level:\t" + EX + "refArea\nNumber of level members:\t6\n"));
		// refPeriod has 3 members and refArea 6, each shown on a line just after the level's
		// heading.
		assertTrue(statistics, statistics.contains("Statistics for level:\t" + EX + "refPeriod\nNumber of level members:\t3\n"));
		// levels with no recorded retrieval times still get their row
		String table = new StatisticsManager(qm.getDSstructure()).getCompleteStatisticsTableFormat();
		assertTrue(table, table.contains("NaN \t\t\tNaN \t\t\t6.00000"));
	}

	@Test
	public void fillsATreeWithTheCube() {
		QueryManager qm = redefined();
		// SWT needs a display to run; it is disposed in the finally block even when an assertion
		// fails.
		Display display = new Display();
		try {
			Tree tree = new Tree(new Shell(display), SWT.NONE);
			qm.getTreeItems(tree);
			TreeItem[] items = tree.getItems();
			// Dimensions come first and measures second, each child item labelled with a
			// "Dimension: " or "Measure: " prefix.
			assertEquals("Dimensions:", items[0].getText());
			assertEquals(3, items[0].getItemCount());
			for (TreeItem dimension : items[0].getItems())
				assertTrue(dimension.getText().startsWith("Dimension: "));
			assertEquals("Measures:", items[1].getText());
			assertEquals("Measure: obsValue", items[1].getItem(0).getText());
		} finally {
			display.dispose();
		}
	}

	@Test
	public void enrichesMembersFromTheExternalEndpoint() throws Exception {
		// Uses the fixed port 8890 and path /sparql instead of a free port; the test expects the
		// populationTotal attribute checked below to be found through this endpoint.
		SparqlEndpoint external = new SparqlEndpoint("examples/external.ttl", 8890, "/sparql");
		try {
			QueryManager qm = new QueryManager();
			qm.setSparqlEndpoint(endpoint.getURL());
			qm.setCheckExternalEndpoint(true);
			qm.redefineCubeSchema(EX + "gdp");
			// Only refArea is collected here; the external check was switched on before
			// redefinition.
			qm.checkAndPopulateInitialLevelMembers(qm.getDSstructure().getLevel(EX + "refArea"));
			String population = "http://dbpedia.org/ontology/populationTotal";
			assertTrue(qm.getCandidateLevelAttributes(EX + "refArea").contains(population));
		} finally {
			external.stop();
		}
	}
}
