package enrichment.structures;

import enrichment.IRIHandler;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A data structure for dimensions of a data cube.
 *
 */
public class ADimension {
		
	private String IRI;
	private String label;
	private ArrayList<ALevel> levels;
	private ArrayList<AHierarchy> hierarchies;
	private ALevel allLevel;
	
	// dataset
	private ADataset ds;
	
	/**
	 * Creates a dimension, then computes the label from its IRI.
	 * 
	 * @param IRI
	 * @param ds
	 */
	public ADimension(String IRI, ADataset ds) {
		this.IRI = IRI;
		levels = new ArrayList<ALevel>();
		hierarchies = new ArrayList<AHierarchy>();
		label = IRIHandler.getLastIRIWord(IRI);
		// The all level IRI is the dimension IRI plus "All", e.g. "ex:time" becomes "ex:timeAll".
		// Changing the dimension IRI later does not rename it.
		allLevel = new ALevel(this.IRI + "All");
		
		this.ds = ds;
	}
	
	/**
	 * Creates a dimension with a given levels and hierarchies.
	 * 
	 * @param iRI
	 * @param levels
	 * @param hierarchies
	 * @param ds
	 */
	public ADimension(String iRI, ArrayList<ALevel> levels,
			ArrayList<AHierarchy> hierarchies, ADataset ds) {
		IRI = iRI;
		// The passed lists are stored by reference, so later adds show up in the caller's lists
		// too.
		this.levels = levels;
		this.hierarchies = hierarchies;
		label = IRIHandler.getLastIRIWord(IRI);
		allLevel = new ALevel(IRI + "All");
		this.ds = ds;
	}
	
	/**
	 * Creates a dimension with a given levels and hierarchies.
	 * 
	 * @param iRI
	 * @param label
	 * @param levels
	 * @param hierarchies
	 * @param ds
	 */
	public ADimension(String iRI, String label, ArrayList<ALevel> levels,
			ArrayList<AHierarchy> hierarchies, ADataset ds) {
		IRI = iRI;
		// Unlike the other constructors, the label is taken as given. A null or empty label writes
		// no rdfs:label triple.
		this.label = label;
		this.levels = levels;
		this.hierarchies = hierarchies;
		allLevel = new ALevel(IRI + "All");
		this.ds = ds;
	}

	/**
	 * If a level does not exist already, it adds it.
	 * 
	 * @param level
	 */
	public void addLevel(ALevel level) {
		if (!hasLevel(level.getIRI()))
			levels.add(level);
	}
	
	/**
	 * Checks if a level already exists.
	 * 
	 * @param levelIRI
	 * @return
	 */
	public boolean hasLevel(String levelIRI) {
		Iterator<ALevel> iterLevels = levels.iterator();
		
		while(iterLevels.hasNext()) {
			ALevel l = iterLevels.next();
			if (l.getIRI().equalsIgnoreCase(levelIRI))
				return true;
		}
		return false;
	}

	/**
	 * Returns a level from a given IRI, null if none found.
	 * 
	 * @param levelIRI
	 * @return
	 */
	public ALevel getLevel(String levelIRI) {
		Iterator<ALevel> iterLevels = levels.iterator();
		
		while(iterLevels.hasNext()) {
			ALevel l = iterLevels.next();
			if (l.getIRI().equalsIgnoreCase(levelIRI))
				return l;
		}
		return null;
	}
	
	/**
	 * If a hierarchy does not exist already, it adds it.
	 * 
	 * @param hierarchy
	 */
	public void addHierarchy(AHierarchy hierarchy) {
		if (!hasHierarchy(hierarchy))
			hierarchies.add(hierarchy);
	}
	
	/**
	 * Checks if a hierarchy already exists.
	 * 
	 * @param hierarchy
	 * @return
	 */
	public boolean hasHierarchy(AHierarchy hierarchy) {
		Iterator<AHierarchy> iterHierarchies = hierarchies.iterator();
		
		while(iterHierarchies.hasNext()) {
			AHierarchy h = iterHierarchies.next();
			if (h.getIRI().equalsIgnoreCase(hierarchy.getIRI()))
				return true;
		}
		return false;
	}
	
	/**
	 * Returns a hierarchy with a given IRI, null if not found.
	 * 
	 * @param hierarchyIRI
	 * @return
	 */
	public AHierarchy getHierarchy(String hierarchyIRI) {
		Iterator<AHierarchy> iterHierarchies = hierarchies.iterator();
		
		while(iterHierarchies.hasNext()) {
			AHierarchy h = iterHierarchies.next();
			if (h.getIRI().equalsIgnoreCase(hierarchyIRI))
				return h;
		}
		return null;
	}
	
	/**
	 * Checks if a hierarchy step with two given levels already exists.
	 * 
	 * @param childLevel
	 * @param parentLevel
	 * @return
	 */
	public boolean stepWithLevelsExists(String childLevel, String parentLevel) {
	    // True only when one step has both the child and the parent, each compared ignoring case,
	    // in any hierarchy.
	    for (AHierarchy h : hierarchies)
	    	for (AHierarchyStep hs : h.getSteps())
	    		if (hs.getChild().getIRI().equalsIgnoreCase(childLevel))
	    			if (hs.getParent().getIRI().equalsIgnoreCase(parentLevel))
	    				return true;
	    return false;
	}
	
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

	public ArrayList<AHierarchy> getHierarchies() {
		return hierarchies;
	}

	public void setHierarchies(ArrayList<AHierarchy> hierarchies) {
		this.hierarchies = hierarchies;
	}

	public ALevel getAllLevel() {
		return allLevel;
	}

	public ADataset getDs() {
		return ds;
	}

	/*        Misc operations      */
	/**
	 * Returns an RDF representation of the dimension.
	 * 
	 * @param ds
	 * @param iriHandler
	 * @return
	 */
	public String toRDF(ADataset ds, IRIHandler iriHandler) {
    	// Triples are counted on the dataset passed in, not on the stored ds.
    	String triples = "";
    	String hierarchyToDim = "";
		// Serialize dimensions
    	triples += "# Dimension " + IRI + ": #\n";
    	triples += getIRI() + " a qb:DimensionProperty";
    	ds.addTriple();
        if (getLabel() != null && ! getLabel().equalsIgnoreCase("")) {
        	triples += ";\n \t rdfs:label \"" + getLabel() +"\"@en";
        	ds.addTriple();
        }
        // Add hierarchies to dimensions
        Iterator<AHierarchy> iter = getHierarchies().iterator();
        // The dimension statement stays open with ';' while hasHierarchy lines follow. The last
        // one closes it with '.'.
        if (iter.hasNext())
        	triples  += ";\n";
        else
        	triples += ".\n";
        
        while (iter.hasNext()) {
        	AHierarchy h = iter.next();
    		// Hierarchy output goes into a separate buffer and is appended after the dimension
    		// statement is closed. Writing it inline would break the open ';' statement.
    		hierarchyToDim += h.toRDF(ds, iriHandler);
    		hierarchyToDim += h.getIRI() + " qb4o:inDimension " + getIRI() + ".\n";
    		ds.addTriple();
        	if (iter.hasNext()) {
        		triples += "\tqb4o:hasHierarchy " + h.getIRI() + ";\n";
        		ds.addTriple();
    		} else {
    			triples += "\tqb4o:hasHierarchy " + h.getIRI() + ".\n";
    			ds.addTriple();
    		}
        }
        triples += hierarchyToDim;
        
        // Serialize levels for the given dimension
        triples += "# Dimension levels: #\n";
        for (ALevel l : getLevels()) { //TODO: EVALUATE IF NEEDED?
        	triples += l.toRDF(ds);
        }
        triples += allLevel.getIRI() + " a qb4o:LevelProperty";
        ds.addTriple();
    	if (allLevel.getLabel() != null && !allLevel.getLabel().equalsIgnoreCase("")) {
    		triples += ";\n rdfs:label \"" + allLevel.getLabel() + "\"@en.\n";
    		ds.addTriple();
    	} else {
    		triples += ".\n";
    	}
                
        triples +="\n";  
		return triples;
	}
	
	/**
	 * Returns an estimated number of triples for the dimension.
	 * 
	 * @return - number of triples
	 */
	public int getTriplesCount() {
		// Must follow toRDF's conditions. Each hierarchy adds its own count, 1 for inDimension and
		// 1 for hasHierarchy. Example: a label, 2 hierarchies counting 3 each, 2 levels counting 2
		// each, and a labelled all level give 2+10+4+2 = 18.
		int triplesCount = 0;
		
        // Serialize dimensions
        triplesCount++;
        if (getLabel() != null && ! getLabel().equalsIgnoreCase("")) {
        	triplesCount++;
        }
        // Add hierarchies to dimensions
        Iterator<AHierarchy> iter = getHierarchies().iterator();

        while (iter.hasNext()) {
        	AHierarchy h = iter.next();
    		triplesCount += h.getTriplesCount();
    		triplesCount++;
        	// Both branches count the single hasHierarchy triple. They differ in toRDF only by the
        	// terminating punctuation.
        	if (iter.hasNext()) {
        		triplesCount++;
    		} else {
    			triplesCount++;
    		}
        }
        
        // Serialize levels for the given dimension
        for (ALevel l : getLevels()) { //TODO: EVALUATE IF NEEDED?
        	triplesCount += l.getTriplesCount();
        }
        triplesCount++;
        if (allLevel.getLabel() != null && !allLevel.getLabel().equalsIgnoreCase("")) {
        	triplesCount++;
        }
		return triplesCount;
	}
}
