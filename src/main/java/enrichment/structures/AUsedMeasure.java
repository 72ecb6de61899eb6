/*
 * Pairs a measure with an aggregation function and an optional rdfs:seeAlso value. It writes the
 * qb:measure, qb4o:aggregateFunction and seeAlso lines of a component, raising the dataset's
 * triple counter for each line. getTriplesCount must give the same total of two or three.
 */
package enrichment.structures;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.TreeItem;

public class AUsedMeasure {
	
	private AMeasure measure;
	private AAggregationFunction aggregationFunction;
	private String seeAlso; //the rdfs:seeAlso value of the measure

	public AUsedMeasure(AMeasure measure, AAggregationFunction aggregationFunction, String seeAlso) {
		this.measure = measure;
		this.aggregationFunction = aggregationFunction;
		this.seeAlso = seeAlso;
	}
	
	public AMeasure getMeasure() {
		return measure;
	}

	public void setMeasure(AMeasure measure) {
		this.measure = measure;
	}

	public AAggregationFunction getAggregationFunction() {
		return aggregationFunction;
	}

	public void setAggregator(AAggregationFunction aggregationFunction) {
		this.aggregationFunction = aggregationFunction;
	}

	public String getSeeAlso() {
		return seeAlso;
	}

	public void setSeeAlso(String seeAlso) {
		this.seeAlso = seeAlso;
	}
	
	public String toRDF(ADataset ds) {
		String triples = "";
		triples+=" qb:measure"+" <"+getMeasure().getIRI()+">"+";\n";
		ds.addTriple();
		triples+="  qb4o:aggregateFunction "+getAggregationFunction().toRDF();
		ds.addTriple();
		// A null or empty seeAlso is skipped; otherwise it is written as stored, without the angle
		// brackets put around the measure IRI.
		if((seeAlso!=null) && (!seeAlso.equalsIgnoreCase("")) ){
			triples=triples+";\n"+" rdfs:seeAlso "+ seeAlso;
			ds.addTriple();
		}
		
		return triples;
	}
	
	public void getTreeItems(TreeItem measureItems){
		TreeItem measure=new TreeItem(measureItems,SWT.NULL);
		measure.setText("Measure: "+getMeasure().getLabel());
		measure.setData(getMeasure().getLabel(), getMeasure().getIRI());
		TreeItem aggregationFunction=new TreeItem(measure,SWT.NULL);
		// This node text uses the function's toString, not its toRDF output.
		aggregationFunction.setText("Using Aggregation Function: "+this.aggregationFunction);
	}
	
	/**
	 * An empty seeAlso gives 2; a non-empty one gives 3, as in toRDF.
	 */
	public int getTriplesCount(){
		int triplesCount=0;
		
		triplesCount++;
		triplesCount++;
		
		if((seeAlso!=null) && (!seeAlso.equalsIgnoreCase("")) ){
			triplesCount++;
		}
		
		return triplesCount;
	}

}
