/*
 * Models one hierarchy of a dimension as an ordered list of levels plus the parent-child steps
 * that link them, and writes it out as qb4o Turtle text. addHierarchyStep is the usual way to grow
 * it: it stores the step, adds both levels to the level list and links each level back to this
 * hierarchy. toRDF and getTriplesCount walk the same structure, so the count matches the triples
 * toRDF emits. Both also register the rollup from the last step's parent to the dimension's all
 * level with the dimension's dataset, and both need the dimension set and at least one level.
 */
package enrichment.structures;

import enrichment.IRIHandler;

import java.util.ArrayList;
import java.util.Iterator;

public class AHierarchy {

	/**
	 * Where a level appears among the steps, as computed by checkLevelStatus.
	 */
	public enum LevelStatus {
		NotPresent, AsParent, AsChild, AsParentAndChild
	}

	private String IRI;

	private String label;

	/**
	 * Insertion order matters: getSignatureUpToLevel reads a prefix of it, and toRDF falls back to
	 * its first entry when there are no steps.
	 */
	private ArrayList<ALevel> levels;

	private ADimension dimension;

	private boolean hasAll;

	private String allMembersIRI;

	private String allLevelIRI;

	private ArrayList<AHierarchyStep> steps;

	public AHierarchy(String iRI, String label, ArrayList<ALevel> levels,
			ADimension dimension, boolean hasAll, String allMembersIRI,
			String allLevelIRI, ArrayList<AHierarchyStep> steps) {
		super();
		this.IRI = iRI;
		this.label = label;
		this.levels = levels;
		this.dimension = dimension;
		this.hasAll = hasAll;
		this.allMembersIRI = allMembersIRI;
		this.allLevelIRI = allLevelIRI;
		this.steps = steps;
	}

	/**
	 * Same as the full constructor, except that the label is taken from IRIHandler.getLastIRIWord
	 * of the IRI.
	 */
	public AHierarchy(String iRI, ArrayList<ALevel> levels,
			ADimension dimension, boolean hasAll, String allMembersIRI,
			String allLevelIRI, ArrayList<AHierarchyStep> steps) {
		super();
		this.levels = levels;
		this.IRI = iRI;
		this.dimension = dimension;
		this.hasAll = hasAll;
		this.allMembersIRI = allMembersIRI;
		this.allLevelIRI = allLevelIRI;
		this.steps = steps;
		this.label = IRIHandler.getLastIRIWord(iRI);
	}

	/**
	 * Starts with empty level and step lists. dimension, allMembersIRI and allLevelIRI stay null,
	 * so setDimension must be called before toRDF or getTriplesCount.
	 */
	public AHierarchy(String iRI) {
		super();
		this.levels = new ArrayList<ALevel>();
		this.IRI = iRI;
		this.hasAll = false;
		this.steps = new ArrayList<AHierarchyStep>();
		this.label = IRIHandler.getLastIRIWord(iRI);
	}

	public void addLevelToHierarchy(ALevel level) {
		// contains uses ALevel.equals, so a level whose IRI differs only in letter case from one
		// already listed is not added again.
		if (!levels.contains(level))
			levels.add(level);
	}

	public ALevel getLevel(String levelIRI) {
		for (ALevel l : levels) {
			// Matches the IRI ignoring case; returns null when no level has it.
			if (l.getIRI().equalsIgnoreCase(levelIRI))
				return l;
		}
		return null;
	}

	public void addHierarchyStep(AHierarchyStep step) {
		// A step that equalsTo one already stored is ignored entirely, and the level links below
		// are skipped with it.
		if (!hasHierarchyStep(step)) {
			steps.add(step);
			addLevelToHierarchy(step.getChild());
			addLevelToHierarchy(step.getParent());
			step.getChild().addHierarchy(this);
			step.getParent().addHierarchy(this);
		}
	}

	public boolean hasHierarchyStep(AHierarchyStep step) {
		for (AHierarchyStep hs : steps) {
			if (hs.equalsTo(step))
				return true;
		}
		return false;
	}

	/**
	 * A level can be a child in one step and a parent in another: month in day-to-month and
	 * month-to-year gives AsParentAndChild. A level listed in levels but in no step gives
	 * NotPresent.
	 */
	public LevelStatus checkLevelStatus(ALevel level) {
		boolean isChild = false;
		boolean isParent = false;
		for (AHierarchyStep hs : steps) {
			if (hs.getChild().equalsTo(level))
				isChild = true;
			if (hs.getParent().equalsTo(level))
				isParent = true;
		}

		if (isChild && isParent)
			return LevelStatus.AsParentAndChild;

		if (isChild && !isParent)
			return LevelStatus.AsChild;

		if (isParent && !isChild)
			return LevelStatus.AsParent;

		return LevelStatus.NotPresent;
	}

	/**
	 * Returns the level IRIs from the start of the list up to and including the given level; for
	 * levels [day, month, year] and month it gives [day, month]. If the level is absent, every
	 * level IRI is returned.
	 */
	public ArrayList<String> getSignatureUpToLevel(ALevel level) {

		ArrayList<String> result = new ArrayList<String>();

		Iterator<ALevel> iterLevels = levels.iterator();
		while (iterLevels.hasNext()) {
			ALevel l = iterLevels.next();
			if (l.equals(level)) {
				result.add(l.getIRI());
				break;
			} else
				result.add(l.getIRI());
		}

		return result;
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

	public ArrayList<ALevel> getLevels() {
		return levels;
	}

	public void setLevels(ArrayList<ALevel> levels) {
		this.levels = levels;
	}

	public boolean isHasAll() {
		return hasAll;
	}

	public void setHasAll(boolean hasAll) {
		this.hasAll = hasAll;
	}

	public String getAllMembersIRI() {
		return allMembersIRI;
	}

	public void setAllMembersIRI(String allMembersIRI) {
		this.allMembersIRI = allMembersIRI;
	}

	public String getAllLevelIRI() {
		return allLevelIRI;
	}

	public void setAllLevelIRI(String allLevelIRI) {
		this.allLevelIRI = allLevelIRI;
	}

	public ArrayList<AHierarchyStep> getSteps() {
		return steps;
	}

	public void setSteps(ArrayList<AHierarchyStep> steps) {
		this.steps = steps;
	}

	public ADimension getDimension() {
		return dimension;
	}

	public void setDimension(ADimension dimension) {
		this.dimension = dimension;
	}

	public String toRDF(ADataset ds, IRIHandler iriHandler) {

		String triples = "";

		triples += getIRI() + " a qb4o:Hierarchy";
		ds.addTriple();

		if (label != null && !getLabel().equalsIgnoreCase("")) {
			triples += ";\n rdfs:label \"" + getLabel() + "\"@en";
			ds.addTriple();
		}

		// Each level gets a hasLevel triple, and when there is at least one level, the dimension's
		// all level is listed too.
		if (getLevels() != null && getLevels().size() > 0) {
			for (ALevel l : getLevels()) {
				triples += ";\n";
				triples += "\t qb4o:hasLevel <" + l.getIRI() + ">";
				ds.addTriple();
			}
			triples += ";\n";
			triples += "\t qb4o:hasLevel " + dimension.getAllLevel().getIRI();
			ds.addTriple();
		}
		triples += ".\n";

		// levels.get(0) throws IndexOutOfBoundsException on an empty list. lastLevel ends as the
		// parent of the last step in list order, so step order decides which level rolls up to the
		// all level.
		ALevel lastLevel = levels.get(0);
		for (AHierarchyStep hs : getSteps()) {
			triples += hs.toRDF(ds);
			lastLevel = hs.getParent();
		}

		// All step
		triples += iriHandler.createBlankNodeID() + " a qb4o:HierarchyStep;\n";
		ds.addTriple();

		triples += "\t qb4o:inHierarchy " + getIRI() + ";\n";
		ds.addTriple();

		triples += "\t qb4o:childLevel <" + lastLevel.getIRI() + ">"
				+ ";\n";
		ds.addTriple();

		triples += "\t qb4o:parentLevel " + dimension.getAllLevel().getIRI()
				+ ";\n";
		ds.addTriple();

		// The closing step into the all level is always written as many-to-one.
		triples += "\t qb4o:pcCardinality "
				+ (new ACardinality(ACardinality.Card.ManyToOne)).toRDF() + ".\n";
		ds.addTriple();

		// Records that lastLevel rolls up to the all level in the dimension's dataset;
		// getTriplesCount makes the same call.
		dimension.getDs().addAllLevelRollup(dimension.getAllLevel().getIRI(),
				lastLevel);

		return triples;
	}

	/**
	 * Mirrors toRDF without building text. With a label, three levels and two steps: 1 type + 1
	 * label + 3 hasLevel + 1 all-level hasLevel + 2×5 step triples + 5 for the all step = 21.
	 */
	public int getTriplesCount() {

		int triplesCount = 0;

		triplesCount++;

		if (label != null && !getLabel().equalsIgnoreCase("")) {
			triplesCount++;
		}

		if (getLevels() != null && getLevels().size() > 0) {
			for (ALevel l : getLevels()) {
				triplesCount++;
			}
			triplesCount++;
		}

		ALevel lastLevel = levels.get(0);
		for (AHierarchyStep hs : getSteps()) {
			triplesCount += hs.getTriplesCount();
			lastLevel = hs.getParent();
		}

		// All step
		triplesCount += 5;

		dimension.getDs().addAllLevelRollup(dimension.getAllLevel().getIRI(),
				lastLevel);

		return triplesCount;
	}

}
