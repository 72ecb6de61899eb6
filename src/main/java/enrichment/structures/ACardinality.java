/*
 * Holds one of four cardinalities, ManyToOne by default, and renders it as the matching
 * qb4o-prefixed RDF term.
 */
package enrichment.structures;

public class ACardinality {
	public enum Card{OneToOne, OneToMany, ManyToOne, ManyToMany};
	private Card cardinality;
	
	public ACardinality(){
		this.cardinality = Card.ManyToOne;
	}

	public ACardinality(Card card){
		this.cardinality=card;
	}
	
	public Card getCardinality() {
		return cardinality;
	}

	public void setCardinality(Card cardinality) {
		this.cardinality = cardinality;
	}
	
	/**
	 * A null cardinality matches no branch and yields the empty string.
	 */
	public String toRDF(){
		String rdf = "";
		
		if(cardinality==Card.OneToOne){
			rdf = "qb4o:OneToOne";
		}else if(cardinality==Card.OneToMany){
			rdf = "qb4o:OneToMany";
		}else if(cardinality==Card.ManyToOne){
			rdf = "qb4o:ManyToOne";
		}else if(cardinality==Card.ManyToMany){
			rdf = "qb4o:ManyToMany";
		}
			
		return rdf;
	}
}
