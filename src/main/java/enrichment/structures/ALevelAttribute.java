/*
 * Describes a level attribute that several levels can share; they are kept in a list with no two
 * IRIs equal ignoring case. toRDF writes its type and, when present, its label, and
 * getTriplesCount returns the matching 1 or 2.
 */
package enrichment.structures;

import java.util.ArrayList;

public class ALevelAttribute {
	private String IRI;
	private String label;
	private String datatype;
	private ArrayList<ALevel> levels;

	/**
	 * The level list starts out holding the given level.
	 */
	public ALevelAttribute(String IRI, ALevel level, String label) {
		super();
		this.IRI = IRI;
		this.levels = new ArrayList<ALevel>();
		this.levels.add(level);
		this.label = label;
	}

	public void addLevel(ALevel level) {

		for (ALevel l : levels) {
			if (l.getIRI().equalsIgnoreCase(level.getIRI()))
				return;
		}

		levels.add(level);
	}

	// Getters and Setters
	public String getIRI() {
		return IRI;
	}

	public void setIRI(String iRI) {
		IRI = iRI;
	}

	public ArrayList<ALevel> getLevels() {
		return levels;
	}

	public void setLevels(ArrayList<ALevel> levels) {
		this.levels = levels;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getDatatype() {
		return datatype;
	}

	public void setDatatype(String datatype) {
		this.datatype = datatype;
	}

	public String toRDF(ADataset ds) {

		String triples = "";

		triples += "<" + getIRI() + ">" + " a qb4o:LevelAttribute";
		ds.addTriple();

		// A null or empty label ends the statement after the type triple, leaving a single triple.
		if (label != null && !getLabel().equalsIgnoreCase("")) {

			triples += ";\n" + " rdfs:label \"" + getLabel() + "\"@en.\n";
			ds.addTriple();

		} else {
			triples += ".\n";
		}

		return triples;
	}

	public int getTriplesCount() {

		int triplesCount = 0;
		
		triplesCount++;
		
		if (label != null && !getLabel().equalsIgnoreCase("")) {
			triplesCount++;
			}
		
		return triplesCount;
	}
}
