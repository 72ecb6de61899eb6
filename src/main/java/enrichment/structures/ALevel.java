/*
 * Holds one level: its IRI, a label, its attributes and the hierarchies it belongs to. Identity is
 * the IRI compared ignoring case; equals, equalsTo and the duplicate checks on attributes and
 * hierarchies all use it. toRDF writes the level and a pair of links per attribute, and
 * getTriplesCount counts the same triples.
 */
package enrichment.structures;

import enrichment.IRIHandler;

import java.util.ArrayList;
import java.util.Iterator;

public class ALevel {

	private String IRI;
	private String label;
	private ArrayList<ALevelAttribute> attributes;
	private ArrayList<AHierarchy> hierarchies;
	private ADimension dimension;

	/**
	 * The label comes from IRIHandler.getLastIRIWord, and dimension stays null until setDimension
	 * is called.
	 */
	public ALevel(String IRI) {
		super();
		this.IRI = IRI;
		this.label = IRIHandler.getLastIRIWord(IRI);
		this.attributes = new ArrayList<ALevelAttribute>();
		this.dimension = null;
		this.hierarchies = new ArrayList<AHierarchy>();
	}

	public boolean equalsTo(ALevel level) {

		if (IRI.equalsIgnoreCase(level.getIRI()))
			return true;

		return false;
	}

	/**
	 * Lets ArrayList.contains and similar lookups find a level by IRI regardless of case; any
	 * argument that is not an ALevel, including null, gives false.
	 */
	@Override
	public boolean equals(Object arg0) {
		if (arg0 instanceof ALevel)
			return ((ALevel) arg0).getIRI().equalsIgnoreCase(this.IRI);
		else
			return false;
	}

	/**
	 * Called from AHierarchy.addHierarchyStep; a hierarchy whose IRI already appears here,
	 * ignoring case, is not added twice.
	 */
	public void addHierarchy(AHierarchy hierarchy) {
		if (!hasHierarchy(hierarchy))
			hierarchies.add(hierarchy);
	}

	public boolean hasHierarchy(AHierarchy hierarchy) {
		for (AHierarchy h : hierarchies) {
			if (h.getIRI().equalsIgnoreCase(hierarchy.getIRI()))
				return true;
		}
		return false;
	}

	public AHierarchy getHierarchy(String hierarchyIRI) {
		for (AHierarchy h : hierarchies) {
			if (h.getIRI().equalsIgnoreCase(hierarchyIRI))
				return h;
		}
		return null;
	}

	public boolean hasAttribute(String attributeIRI) {
		for (ALevelAttribute la : attributes) {
			if (la.getIRI().equalsIgnoreCase(attributeIRI))
				return true;
		}
		return false;
	}

	/**
	 * An attribute whose IRI matches an existing one ignoring case is dropped, so the first one
	 * added stays.
	 */
	public void addAttribute(ALevelAttribute la) {
		if (!hasAttribute(la.getIRI()))
			attributes.add(la);
	}

	// Getters and Setters
	public String getIRI() {
		return IRI;
	}

	public void setIRI(String iRI) {
		IRI = iRI;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public ArrayList<ALevelAttribute> getAttributes() {
		return attributes;
	}

	public void setAttributes(ArrayList<ALevelAttribute> attributes) {
		this.attributes = attributes;
	}

	public ArrayList<AHierarchy> getHierarchies() {
		return hierarchies;
	}

	public void setHierarchies(ArrayList<AHierarchy> hierarchies) {
		this.hierarchies = hierarchies;
	}

	public ADimension getDimension() {
		return dimension;
	}

	public void setDimension(ADimension dimension) {
		this.dimension = dimension;
	}

	public String toRDF(ADataset ds) {

		String triples = "";

		triples += "<" + getIRI() + ">" + " a qb4o:LevelProperty";
		ds.addTriple();

		// With no label the statement is closed right after the type triple, so one fewer triple
		// is counted.
		if (getLabel() != null && !getLabel().equalsIgnoreCase("")) {

			triples += ";\n" + " rdfs:label \"" + getLabel() + "\"@en.\n";
			ds.addTriple();

		} else {
			triples += ".\n";
		}

		// Add all attributes
		Iterator<ALevelAttribute> iter = getAttributes().iterator();

		while (iter.hasNext()) {
			ALevelAttribute a = iter.next();

			// Each attribute gets a link in both directions, from level to attribute and from
			// attribute to level.
			triples += "<" + getIRI() + ">" + " qb4o:hasAttribute " + "<"
					+ a.getIRI() + ">" + ".\n";
			ds.addTriple();
			
			triples += "<" + a.getIRI() + ">" + " qb4o:inLevel " + "<"
					+ getIRI() + ">" + ".\n";
			ds.addTriple();

		}

		return triples;
	}

	/**
	 * Example: a labelled level with two attributes counts 1 + 1 + 2×2 = 6.
	 */
	public int getTriplesCount() {

		int triplesCount = 0;
		
		triplesCount++;

		if (getLabel() != null && !getLabel().equalsIgnoreCase("")) {

			triplesCount++;
		}

		// Add all attributes
		Iterator<ALevelAttribute> iter = getAttributes().iterator();

		while (iter.hasNext()) {
			ALevelAttribute a = iter.next();

			triplesCount++;
			triplesCount++;
		}

		return triplesCount;
	}

}
