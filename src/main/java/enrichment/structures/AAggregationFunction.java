/*
 * Wraps a choice of aggregation function, Sum by default, and renders it either as a qb4o-prefixed
 * RDF term or as its plain name.
 */
package enrichment.structures;

public class AAggregationFunction {
	
	public enum AggF {Avg, Count, Min, Max, Sum};
	
	private AggF function;
	
	public AAggregationFunction(){
		this.function = AggF.Sum;
	}
	
	public AAggregationFunction(AggF f){
		this.function = f;
	}
	
	/**
	 * A null function matches no branch and yields the empty string.
	 */
	public String toRDF(){
		String rdf = "";
		
		if(function == AggF.Avg)
			rdf = "qb4o:Avg";
		else if(function == AggF.Count)
			rdf = "qb4o:Count";
		else if(function == AggF.Min)
			rdf = "qb4o:Min";
		else if(function == AggF.Max)
			rdf = "qb4o:Max";
		else if(function == AggF.Sum)
			rdf = "qb4o:Sum";
		
		return rdf;
	}
	
	public String toString(){
		String s = "";
		
		if(function == AggF.Avg)
			s = "Avg";
		else if(function == AggF.Count)
			s = "Count";
		else if(function == AggF.Min)
			s = "Min";
		else if(function == AggF.Max)
			s = "Max";
		else if(function == AggF.Sum)
			s = "Sum";
		
		return s;
		
		
	}
}
