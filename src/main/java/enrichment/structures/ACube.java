/*
 * Models a cube's structure as lists of used dimensions and used measures, and serializes it as a
 * Turtle qb:DataStructureDefinition. Additions skip any entry whose dimension or measure IRI is
 * already present, compared case-insensitively, and lookups by IRI return null when nothing
 * matches. toRDF reports each statement it writes to the given dataset through addTriple, while
 * getTriplesCount tallies the same statements without writing them. getTreeItems shows the
 * structure in an SWT tree.
 */
package enrichment.structures;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class ACube {
	
	private String iri;
	private String description;
	private ArrayList<AUsedDimension> usedDimensions;
	private ArrayList<AUsedMeasure> usedMeasures;
	
	public ACube(String iRI, String description) {
		iri = iRI;
		this.description = description;
		this.usedDimensions = new ArrayList<AUsedDimension>();
		this.usedMeasures = new ArrayList<AUsedMeasure>();
	}
	
	public ACube(String iRI, String description, ArrayList<AUsedDimension> usedDimensions,
			ArrayList<AUsedMeasure> usedMeasures) {
		iri = iRI;
		this.description = description;
		this.usedDimensions = usedDimensions;
		this.usedMeasures = usedMeasures;
	}
	
	public void addDimension(AUsedDimension dimension){
		if(!hasDimension(dimension))
			usedDimensions.add(dimension);
	}
	
	/**
	 * Linear scan that stops at the first case-insensitive IRI match, so "ex:Time" and "EX:time"
	 * count as the same dimension.
	 */
	public boolean hasDimension(AUsedDimension dimension){
		Iterator<AUsedDimension> iterDimensions = usedDimensions.iterator();
		AUsedDimension d;
		
		boolean result = false;
		while(!result && iterDimensions.hasNext()){
			d = iterDimensions.next();
			if(d.getDimension().getIRI().equalsIgnoreCase(dimension.getDimension().getIRI()))
				result = true;			
		}
		
		return result;
	}
	
	/**
	 * Returns the first dimension whose IRI matches ignoring case, or null if none does.
	 */
	public AUsedDimension getDimension(String dimensionIRI){
		Iterator<AUsedDimension> iterDimensions = usedDimensions.iterator();
		AUsedDimension d;
		AUsedDimension result = null;
		boolean complete = false;
		while(!complete && iterDimensions.hasNext()){
			d = iterDimensions.next();
			if(d.getDimension().getIRI().equalsIgnoreCase(dimensionIRI)){
				complete = true;
				result = d;
			}
		}
		
		return result;
	}
	
	public void addMeasure(AUsedMeasure measure){
		if(!hasMeasure(measure))
			this.usedMeasures.add(measure);
	}
	
	public boolean hasMeasure(AUsedMeasure measure){
		Iterator<AUsedMeasure> iterMeasures = this.usedMeasures.iterator();
		AUsedMeasure m;
		
		boolean result = false;
		while(!result && iterMeasures.hasNext()){
			m = iterMeasures.next();			
			if(m.getMeasure().getIRI().equalsIgnoreCase(measure.getMeasure().getIRI()))
				result = true;
		}
		
		return result;
	}

	
	/**
	 * Same lookup as getDimension, applied to measures; returns null when there is no match.
	 */
	public AUsedMeasure getMeasure(String measureIRI){
		Iterator<AUsedMeasure> iterMeasures = this.usedMeasures.iterator();
		AUsedMeasure m;
		AUsedMeasure result = null;
		boolean complete = false;
		while(!complete && iterMeasures.hasNext()){
			m = iterMeasures.next();
			if(m.getMeasure().getIRI().equalsIgnoreCase(measureIRI)){
				result = m;
				complete = true;
			}
		}
		
		return result;
	}
	
	public String getIRI() {
		return iri;
	}
	
	public void setIRI(String iRI) {
		iri = iRI;
	}
	
	public String getDescription() {
		return description;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	public ArrayList<AUsedDimension> getUsedDimensions() {
		return usedDimensions;
	}
	
	public void setUsedDimensions(ArrayList<AUsedDimension> usedDimensions) {
		this.usedDimensions = usedDimensions;
	}
	
	public ArrayList<AUsedMeasure> getUsedMeasures() {
		return usedMeasures;
	}
	
	public void setUsedMeasures(ArrayList<AUsedMeasure> usedMeasures) {
		this.usedMeasures = usedMeasures;
	}
	
	/**
	 * Appends Turtle text and calls ds.addTriple once per line added here. Each component line
	 * nests the text returned by that measure's or dimension's own toRDF, which receives the same
	 * dataset.
	 */
	public String toRDF(ADataset ds){
		String triples = "# Cube structure # \n";
		
		triples += this.iri+" a qb:DataStructureDefinition ;\n";
		ds.addTriple();
		
		triples += "dct:conformsTo <http://purl.org/qb4olap/cubes_v1.2>;\n";
		ds.addTriple();
	
		if( this.description!=null && !this.description.equalsIgnoreCase("") ){
			// escape the label so it stays a single valid string literal
			String label = this.getDescription().replace("\\", "\\\\").replace("\"", "\\\"")
					.replace("\n", "\\n").replace("\r", "\\r");
			triples += "rdfs:label \""+ label +"\"@en;\n";
			ds.addTriple();
		}
		
		// Measures are written before dimensions, each ending with ';' so the subject's statement
		// continues.
		for(AUsedMeasure um:this.usedMeasures){
			triples += " qb:component [ "+um.toRDF(ds)+" ] ;\n";
			ds.addTriple();
		}
		
		Iterator<AUsedDimension> iter = getUsedDimensions().iterator();
		
	    while (iter.hasNext()){
	    	AUsedDimension dim = iter.next();
	    	// Only the last dimension ends with '.', closing the statement; earlier ones use ';'.
	    	if (iter.hasNext()){
	    		triples += " qb:component [ "+dim.toRDF(ds)+" ];\n";
	    		ds.addTriple();
	    	}else{
	    		triples += " qb:component [ "+dim.toRDF(ds)+" ].\n";
	    		ds.addTriple();
	    	}
	    }
		
		return triples;
		
	}

	public void getTreeItems(Tree tree) {
		// Style 0 adds a plain top-level item; each used dimension then attaches its own children
		// beneath it.
		TreeItem dimensionItems = new TreeItem(tree, 0);
		dimensionItems.setText("Dimensions:");
		
		for(AUsedDimension ud:usedDimensions){
			ud.getTreeItems(dimensionItems);
		}
		
				
		TreeItem measureItems = new TreeItem(tree, 0);
		measureItems.setText("Measures:");
		
		for(AUsedMeasure um:usedMeasures){
			um.getTreeItems(measureItems);
		}
		
	}

	/**
	 * Counts 2 fixed statements, 1 for a non-empty description, and for each component its own
	 * count plus 1. For example, a described cube with one measure counting 3 and two dimensions
	 * counting 4 each gives 2+1+(3+1)+2*(4+1) = 17.
	 */
	public int getTriplesCount() {
		int triplesCount = 0;
		
		triplesCount++;
		
		triplesCount++;
		
		if( this.description!=null && !this.description.equalsIgnoreCase("") ){
			triplesCount++;
		}
		
		for(AUsedMeasure um:this.usedMeasures){
			triplesCount += um.getTriplesCount();
			triplesCount++;
		}
		
		Iterator<AUsedDimension> iter = getUsedDimensions().iterator();
		
	    while (iter.hasNext()){
	    	AUsedDimension dim = iter.next();
	    	// Both branches add the same amount; the split mirrors the ';' versus '.' choice in
	    	// toRDF.
	    	if (iter.hasNext()){
	    		triplesCount += dim.getTriplesCount();
	    		triplesCount++;
	    	}else{
	    		triplesCount += dim.getTriplesCount();
	    		triplesCount++;
	    	}
	    }
		
		return triplesCount;
		
		
	}

}
