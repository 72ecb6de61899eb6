/*
 * Checks that getSynonyms picks, for a member with two sameAs values, the value whose IRI lies in
 * the given domain. It also checks that calling it again with the same thresholds gives the same
 * answer.
 */
package enrichment.structures;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ALevelMemberCollectionTest {
	static final String SAME_AS = "http://www.w3.org/2002/07/owl#sameAs";

	@Test
	public void takesTheSynonymThatIsInTheDomain() {
		ALevelMemberCollection collection = new ALevelMemberCollection(new ALevel("http://example.org/ns#refArea"));
		ALevelMember germany = new ALevelMember("http://example.org/ns#Germany", collection.getLevel());
		germany.addPropertyInstance(SAME_AS, "http://www.wikidata.org/entity/Q183");
		// Of the two values, only this one lies in the dbpedia.org domain passed below.
		germany.addPropertyInstance(SAME_AS, "http://dbpedia.org/resource/Germany");
		collection.addLevelMember(germany.getIRI(), germany);
		// Records the sameAs property on the collection before synonyms are asked for.
		collection.addProperty(SAME_AS, "http://www.wikidata.org/entity/Q183", false);
		// The result is keyed by member IRI, giving the chosen synonym for Germany.
		assertEquals("http://dbpedia.org/resource/Germany",
				collection.getSynonyms(SAME_AS, "dbpedia.org", 90, 2).get(germany.getIRI()));
		// again with the same thresholds, as after a candidate search
		assertEquals("http://dbpedia.org/resource/Germany",
				collection.getSynonyms(SAME_AS, "dbpedia.org", 90, 2).get(germany.getIRI()));
	}
}
