package enrichment.structures;

import enrichment.IRIHandler;

/**
 * A measure component with its IRI, datatype and display label.
 */
public class AMeasure {
	
	private String IRI;			//the IRI of the measure component
	private String datatype;	//the datatype of the measure
	private String label;
	
	public AMeasure(String IRI){
		this.IRI=IRI;
		// Empty string until a datatype is chosen.
		this.datatype="";		//the datatype has not been decided yet
		//get the last word of the IRI, this will be the measure's label
		label = IRIHandler.getLastIRIWord(IRI);
	}
	
	public AMeasure(String IRI, String datatype){
		this.IRI=IRI;
		this.datatype=datatype;
		//get the last word of the IRI, this will be the measure's label
		label = IRIHandler.getLastIRIWord(IRI);
	}
	
	public AMeasure(String IRI, String datatype, String label){
		this.IRI=IRI;
		this.datatype=datatype;
		this.label = label;
	}
	
	public String getIRI() {
		return IRI;
	}
	public void setIRI(String iRI) {
		IRI = iRI;
	}
	public String getDatatype() {
		return datatype;
	}
	public void setDatatype(String datatype) {
		this.datatype = datatype;
	}
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * Always writes the type triple. The label triple is added only for a non-null, non-empty
	 * label. Either branch ends the statement with '.', and ds.addTriple is called once per
	 * triple.
	 */
	public String toRDF(ADataset ds) {
		String triples = "";
		triples+="<"+getIRI()+">"+" a " +"qb:MeasureProperty";
		ds.addTriple();
		if( (getLabel()!=null) && (!getLabel().equalsIgnoreCase("")) ){
			//a label is available
			triples=triples+";\n"+" rdfs:label "+ "\""+getLabel()+"\"@en.\n";
			ds.addTriple();
		}else{
			triples+=".\n";
		}
		return triples;
	}

	/**
	 * Applies the same label condition as toRDF; keep the two in step.
	 */
	public int getTriplesCount() {
		int triplesCount = 0;
		triplesCount++;
		
		if( (getLabel()!=null) && (!getLabel().equalsIgnoreCase("")) ){
			triplesCount++;
		}
		return triplesCount;
	}

}
