/*
 * Represents one child-to-parent link between two levels inside a hierarchy, with its cardinality
 * and the blank node ID used as its subject in Turtle. toRDF always writes five triples, and
 * getTriplesCount returns the same five.
 */
package enrichment.structures;

public class AHierarchyStep {

	private ALevel child;
	private ALevel parent;
	private ACardinality cardinality;
	private AHierarchy hierarchy;
	private String blankID;
	
	public AHierarchyStep(String blankID, ALevel child, ALevel parent,
			ACardinality cardinality, AHierarchy hierarchy) {
		super();
		this.child = child;
		this.parent = parent;
		this.cardinality = cardinality;
		this.hierarchy = hierarchy;
		this.blankID = blankID;
	}

	/**
	 * Levels and hierarchy are matched by IRI ignoring case, but the cardinality must be the same
	 * ACardinality object, since it is compared with ==.
	 */
	public boolean equalsTo(AHierarchyStep hs) {

		if (child.getIRI().equalsIgnoreCase(hs.getChild().getIRI())
				&& parent.getIRI().equalsIgnoreCase(hs.getParent().getIRI())
				&& cardinality == hs.getCardinality()
				&& hierarchy.getIRI().equalsIgnoreCase(
						hs.getHierarchy().getIRI()))
			return true;
		
		return false;
	}

	/**
	 * The new step keeps the same child, parent and cardinality. Going through addHierarchyStep
	 * means a duplicate is skipped and both levels get linked to the target hierarchy.
	 */
	public void copyStepToHierarchy(String newBlankID, AHierarchy hierarchy) {

		AHierarchyStep result = new AHierarchyStep(newBlankID, child, parent, cardinality, hierarchy);
		hierarchy.addHierarchyStep(result);
	}

	public ALevel getChild() {
		return child;
	}

	public void setChild(ALevel child) {
		this.child = child;
	}

	public ALevel getParent() {
		return parent;
	}

	public void setParent(ALevel parent) {
		this.parent = parent;
	}

	public ACardinality getCardinality() {
		return cardinality;
	}

	public void setCardinality(ACardinality cardinality) {
		this.cardinality = cardinality;
	}

	public AHierarchy getHierarchy() {
		return hierarchy;
	}

	public void setHierarchy(AHierarchy hierarchy) {
		this.hierarchy = hierarchy;
	}

	public String getBlankID() {
		return blankID;
	}

	public void setBlankID(String blankID) {
		this.blankID = blankID;
	}
	
	/**
	 * Child and parent IRIs are wrapped in angle brackets, while the blank ID and the hierarchy
	 * IRI are written as stored.
	 */
	public String toRDF(ADataset ds) {
		
		String triples = "";
		
		triples += blankID + " a qb4o:HierarchyStep;\n";
				ds.addTriple();
		
		triples += "\t qb4o:inHierarchy " + getHierarchy().getIRI() + ";\n";
		ds.addTriple();
		
		triples += "\t qb4o:childLevel <" + getChild().getIRI() + ">" + ";\n";
		ds.addTriple();

		triples += "\t qb4o:parentLevel <" + getParent().getIRI() + ">" + ";\n";
		ds.addTriple();

		triples += "\t qb4o:pcCardinality " + getCardinality().toRDF() + ".\n";
		ds.addTriple();

		return triples;
	}
	
	public int getTriplesCount() {
		
		int triplesCount = 0;
		
		triplesCount++;
		
		triplesCount++;
		
		triplesCount++;
		
		triplesCount++;

		triplesCount++;

		return triplesCount;
	}
	
}
