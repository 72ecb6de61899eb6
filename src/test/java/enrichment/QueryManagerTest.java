package enrichment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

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
import java.util.ArrayList;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class QueryManagerTest {
	static final String EX = "http://example.org/ns#";
	static final String SKOS = "http://www.w3.org/2004/02/skos/core#";
	static final String QB4O = "http://purl.org/qb4olap/cubes#";
	static SparqlEndpoint endpoint;

	@BeforeClass
	public static void start() throws Exception {
		endpoint = new SparqlEndpoint("examples/dataset.ttl", 0, "/ds");
	}

	@AfterClass
	public static void stop() {
		endpoint.stop();
	}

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
					qm.checkAndPopulateInitailLevelMembers(l);
				} catch (EnrichmentException e) {
					// the literal-valued unit level
				}
			}
		}
		return qm;
	}

	@Test
	public void addsALevelAndItsRollups() {
		QueryManager qm = collected(redefined());
		ADataset ds = qm.getDSstructure();
		qm.addLevel(EX + "refArea", EX + "region");
		ADimension area = ds.getLevel(EX + "refArea").getDimension();
		assertEquals(1, area.getHierarchies().size());
		assertTrue(area.stepWithLevelsExists(EX + "refArea", EX + "region"));
		assertEquals(2, ds.getDimensionLevelMembers().get(EX + "region").getLevelMembers().size());

		// A second parent for refArea, which already has members as the parent of region.
		qm.addLevel(EX + "region", EX + "continent");
		qm.addLevel(EX + "refArea", EX + "continent");
		assertEquals(2, area.getHierarchies().size());
		assertTrue(area.stepWithLevelsExists(EX + "refArea", EX + "continent"));
		ArrayList<String> rollups = ds.getDimensionLevelMembers().get(EX + "refArea").getAddedRollupProperties();
		assertTrue(rollups.toString(), rollups.contains(EX + "continent"));
	}

	@Test
	public void writesTheCubeAsTurtle() throws Exception {
		QueryManager qm = new QueryManager();
		qm.setSparqlEndpoint(endpoint.getURL());
		qm.setIRIBase("http://example.com/test/");
		qm.setIRIPrefix("tst");
		qm.redefineCubeSchema(EX + "gdp");
		collected(qm);
		qm.setTitle("GDP");
		qm.addLevel(EX + "refArea", EX + "region");
		qm.addLevelAttribute(EX + "refArea", RDFS.label.getURI());
		File file = File.createTempFile("cube", ".ttl");
		try {
			qm.printToFile(file.getPath());
			Model cube = ModelFactory.createDefaultModel().read(new FileInputStream(file), null, "TTL");
			assertTrue(cube.getNsPrefixURI("tst").startsWith("http://example.com/test/"));
			assertTrue(cube.contains(cube.getResource(EX + "gdp"), cube.getProperty("http://purl.org/dc/terms/title")));
			assertTrue(cube.contains(null, RDF.type, cube.getResource(QB4O + "Hierarchy")));
			Resource france = cube.getResource(EX + "France");
			Resource region = cube.getResource(EX + "WesternEurope");
			// skos:broader from a member to its parent, and from the top level's member to the all level member
			assertTrue(cube.contains(france, cube.getProperty(SKOS + "broader"), region));
			Resource all = cube.getProperty(region, cube.getProperty(SKOS + "broader")).getResource();
			assertTrue(all.getURI(), all.getURI().endsWith("AllMember"));
			// both labels of France, each as a literal
			assertTrue(cube.contains(france, RDFS.label, "France"));
			assertTrue(cube.contains(france, RDFS.label, "Frankreich"));
			assertEquals(qm.getTriplesCount(), qm.getNumberOfTriples());
			assertTrue(qm.generateAllLevelTriples().contains("a qb4o:LevelProperty"));
		} finally {
			file.delete();
		}
	}

	@Test
	public void enrichesMembersFromTheExternalEndpoint() throws Exception {
		SparqlEndpoint external = new SparqlEndpoint("examples/external.ttl", 8890, "/sparql");
		try {
			QueryManager qm = new QueryManager();
			qm.setSparqlEndpoint(endpoint.getURL());
			qm.setCheckExternalEndpoint(true);
			qm.redefineCubeSchema(EX + "gdp");
			qm.checkAndPopulateInitailLevelMembers(qm.getDSstructure().getLevel(EX + "refArea"));
			String population = "http://dbpedia.org/ontology/populationTotal";
			assertTrue(qm.getCandidateLevelAttributes(EX + "refArea").contains(population));
		} finally {
			external.stop();
		}
	}
}
