package enrichment;

import static org.junit.Assert.assertEquals;

import enrichment.structures.ADataset;
import enrichment.structures.ADimension;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class QueryManagerTest {
	static final String EX = "http://example.org/ns#";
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

	@Test
	public void redefinesTheDatasetAsACube() {
		ADataset ds = redefined().getDSstructure();
		assertEquals(3, ds.getDimensions().size());
		for (ADimension d : ds.getDimensions()) {
			assertEquals(1, d.getLevels().size());
			assertEquals(1, d.getHierarchies().size());
		}
		assertEquals("qb4o:Sum", ds.getCube().getUsedMeasures().get(0).getAggregationFunction().toRDF());
	}
}
