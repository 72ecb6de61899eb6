package enrichment.structures;

import com.hp.hpl.jena.sparql.util.FmtUtils;

import enrichment.IRIHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A data structure for the dataset that is being enriched
 *
 */
public class ADataset {
	
	private String IRI;
	private ACube cube;
	private String title;
	private ArrayList<ADimension> dimensions;
	private ArrayList<AMeasure> measures;
	/**
	 * Keys must equal ALevel.getIRI() exactly. generateAllLevelTriples looks members up here with
	 * a case-sensitive HashMap get, unlike the case-insensitive list lookups.
	 */
	private HashMap<String, ALevelMemberCollection> dimensionLevelMembers; // <String levelIRI, ALevelMemberCollection members>
	/**
	 * Only addTriple changes this. Every toRDF call adds to it, so serializing twice counts every
	 * triple twice. getTriplesCount leaves it untouched.
	 */
	private int numberOfTriples;
	private ArrayList<ALevelAttribute> levelAttributes;
	/**
	 * Maps each all level IRI to the levels rolling up to it. Each list holds no two levels whose
	 * IRIs differ only by case.
	 */
	private HashMap<String, ArrayList<ALevel>> toAllLevelInstancePairs; // <String allLevelIRI, ArrayList<ALevel> levelsToAllLevel>
	
	public ADataset(String IRI) {
		this.IRI = IRI;
		dimensions = new ArrayList<ADimension>();
		measures = new ArrayList<AMeasure>();
		dimensionLevelMembers = new HashMap<String, ALevelMemberCollection>();
		title = "";
		numberOfTriples = 0;
		levelAttributes = new ArrayList<ALevelAttribute>();
		toAllLevelInstancePairs = new HashMap<String, ArrayList<ALevel>>();
	}
	
	/**
	 * Creates a dataset data structure.
	 * 
	 * @param IRI
	 * @param cube
	 */
	public ADataset(String IRI, ACube cube) {
		this.IRI = IRI;
		this.cube = cube;
		dimensions = new ArrayList<ADimension>();
		measures = new ArrayList<AMeasure>();
		dimensionLevelMembers = new HashMap<String, ALevelMemberCollection>();
		title = "";
		numberOfTriples = 0;
		levelAttributes = new ArrayList<ALevelAttribute>();
		toAllLevelInstancePairs = new HashMap<String, ArrayList<ALevel>>();
	}
	
	/**
	 * Adds a dimension from the dataset to its data structure.
	 * 
	 * @param dimension
	 */
	public void addDimension(ADimension dimension) {
		if (!hasDimension(dimension))
			dimensions.add(dimension);
	}
	
	/**
	 * Checks if a dimension already exists in this dataset's data structure.
	 * 
	 * @param dimension
	 * @return
	 */
	public boolean hasDimension(ADimension dimension) {
		Iterator<ADimension> iterDimensions = dimensions.iterator();
		
		while(iterDimensions.hasNext()) {
			ADimension d = iterDimensions.next();
			// Case-insensitive, so two dimension IRIs that differ only by case count as the same
			// dimension.
			if (d.getIRI().equalsIgnoreCase(dimension.getIRI())) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Gets a dimension from the dimension ArrayList based on an IRI.
	 * 
	 * @param dimensionIRI
	 * @return - ADimension or null if nothing is found
	 */
	public ADimension getDimension(String dimensionIRI) {
		Iterator<ADimension> iterDimensions = dimensions.iterator();
		
		while(iterDimensions.hasNext()) {
			ADimension d = iterDimensions.next();
			if (d.getIRI().equalsIgnoreCase(dimensionIRI))
				return d;
		}
		return null;
	}
	
	/**
	 * Gets a level from the levels of the dataset's dimensions based on an IRI.
	 * Returns null if nothing is found.
	 * 
	 * @param levelIRI
	 * @return - ALevel or null if nothing is found
	 */
	public ALevel getLevel(String levelIRI) {
		Iterator<ADimension> iterDimensions = dimensions.iterator();
		
		while(iterDimensions.hasNext()) {
			ADimension d = iterDimensions.next();
			Iterator<ALevel> iterLevels = d.getLevels().iterator();
			while (iterLevels.hasNext()) {
				ALevel l = iterLevels.next();
				if (l.getIRI().equalsIgnoreCase(levelIRI))
					return l;
			}
		}
		return null;
	}
	
	/**
	 * Adds a measure from the dataset to its data structure.
	 * 
	 * @param measure
	 */
	public void addMeasure(AMeasure measure) {
		if (!hasMeasure(measure))
			measures.add(measure);
	}
	
	/**
	 * Checks if a measure already exists in this dataset's data structure.
	 * 
	 * @param measure
	 * @return
	 */
	public boolean hasMeasure(AMeasure measure) {
		Iterator<AMeasure> iterMeasures = measures.iterator();
		
		while(iterMeasures.hasNext()) {
			AMeasure m = iterMeasures.next();
			if (m.getIRI().equalsIgnoreCase(measure.getIRI())) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Gets a measure from the measure ArrayList based on an IRI.
	 * 
	 * @param measureIRI
	 * @return - AMeasure or null if nothing is found
	 */
	public AMeasure getMeasure(String measureIRI) {
		Iterator<AMeasure> iterMeasures = measures.iterator();
		
		while(iterMeasures.hasNext()) {
			AMeasure m = iterMeasures.next();
			if (m.getIRI().equalsIgnoreCase(measureIRI))
				return m;
		}
		return null;
	}

	
	/**
	 * Increases the number of triples in the RDF graph.
	 */
	public void addTriple() {
		numberOfTriples++;
	}

	/**
	 * Adds to all levels rollup.
	 * Registers a level under the given 'all level' IRI.
	 * Adds a level as a child to the all level instance. 
	 * 
	 * @param allLevelIRI
	 * @param level
	 */
	public void addAllLevelRollup(String allLevelIRI, ALevel level) {
		
		if (toAllLevelInstancePairs != null) {
			
			if (toAllLevelInstancePairs.containsKey(allLevelIRI)) {
				ArrayList<ALevel> levels = toAllLevelInstancePairs.get(allLevelIRI);
				// If doesn't already exist, add level
				if (!hasLevel(levels, level))
					levels.add(level);
						
			} else {
				ArrayList<ALevel> levels = new ArrayList<ALevel>();
				levels.add(level);
				
				toAllLevelInstancePairs.put(allLevelIRI, levels);
			}
			
		} else {
			// Initialize HashMap
			toAllLevelInstancePairs = new HashMap<String, ArrayList<ALevel>>();
			ArrayList<ALevel> levels = new ArrayList<ALevel>();
			levels.add(level);
			toAllLevelInstancePairs.put(allLevelIRI, levels);
			
		}
	}
	
	/**
	 * Empties the toAllLevel HashMap.
	 */
	public void recollectRollupPropertiesToAll() {
		// Replaces the map rather than clearing it, so lists obtained earlier keep their contents.
		toAllLevelInstancePairs = new HashMap<String, ArrayList<ALevel>>();
	}
	
	/**
	 * Checks if a level already exists in an ArrayList of levels.
	 * 
	 * @param levels
	 * @param level
	 * @return
	 */
	private boolean hasLevel(ArrayList<ALevel> levels, ALevel level) {
		Iterator<ALevel> iterLevels = levels.iterator();
		
		while(iterLevels.hasNext()) {
			ALevel l = iterLevels.next();
			if (l.getIRI().equalsIgnoreCase(level.getIRI())) {
				return true;
			}
		}
		return false;
	}

	public int getNumberOfTriples() {
		return numberOfTriples;
	}

	public String getIRI() {
		return IRI;
	}

	public void setIRI(String iRI) {
		IRI = iRI;
	}

	public ACube getCube() {
		return cube;
	}

	public void setCube(ACube cube) {
		this.cube = cube;
	}

	public ArrayList<ADimension> getDimensions() {
		return dimensions;
	}

	public void setDimensions(ArrayList<ADimension> dimensions) {
		this.dimensions = dimensions;
	}

	public ArrayList<AMeasure> getMeasures() {
		return measures;
	}

	public void setMeasures(ArrayList<AMeasure> measures) {
		this.measures = measures;
	}

	public HashMap<String, ALevelMemberCollection> getDimensionLevelMembers() {
		return dimensionLevelMembers;
	}

	public void setDimensionLevelMembers(
			HashMap<String, ALevelMemberCollection> dimensionLevelMembers) {
		this.dimensionLevelMembers = dimensionLevelMembers;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public ArrayList<ALevelAttribute> getLevelAttributes() {
		return levelAttributes;
	}

	public void setLevelAttributes(ArrayList<ALevelAttribute> levelAttributes) {
		this.levelAttributes = levelAttributes;
	}

	/**
	 * Returns an RDF representation of the dataset structure.
	 * 
	 * 
	 * @param iriHandler
	 * @return
	 */
	public String toRDF(IRIHandler iriHandler) {
		// Each addTriple call matches one emitted triple. getTriplesCount must follow the same
		// steps and conditions, or the estimate and the counter drift apart.
		String triples = "# DATASET # \n";
		
		triples += "<" + IRI + ">" + " a qb:DataSet ";
		addTriple();
		// A null or empty title writes no title triple. Otherwise ';' keeps the dataset as subject
		// for dct:title, with quotes, backslashes and line breaks escaped, and the statement is
		// closed with '.' in either branch.
		if (title != null && !title.equalsIgnoreCase("")) { // If there is a title, then add to.
			triples += ";\n dct:title \"" + FmtUtils.stringEsc(title) + "\"@en.\n";
			addTriple();
		} else {
			triples += ".\n";
		}
		
		triples +="\n# CUBE # \n";
		// The cube IRI is written as-is, without angle brackets, unlike the dataset IRI.
		triples += "<" + IRI + ">" + " qb:structure " + cube.getIRI() + " .\n";
		addTriple();
		triples += cube.toRDF(this);
		
		// Serialize Dimensions
		triples += "\n# DIMENSIONS # \n";
		for (ADimension d : dimensions) {
			triples += d.toRDF(this, iriHandler);
		}
		// Serialize Measures
		triples += "# MEASURES # \n";
		for (AMeasure m : measures) {
			triples += m.toRDF(this);
		}
		
		triples += "\n# LEVEL ATTRIBUTES # \n";
		for (ALevelAttribute a : levelAttributes) {
			triples += a.toRDF(this);
		}
		
		// Serialize Level Members
		triples += "\n# LEVEL MEMBERS #\n";
    	// HashMap order is unspecified, so level member sections may come out in any order between
    	// runs.
    	Iterator it = dimensionLevelMembers.entrySet().iterator();
	    while (it.hasNext()) {
	        Map.Entry pair = (Map.Entry)it.next();
	        triples += "# Level members for " + pair.getKey() + " #\n";
	        ALevelMemberCollection collection = (ALevelMemberCollection)pair.getValue();
	        triples += collection.toRDF(this) + "\n";
	    }
    	
	    // Create levelMemberAll instances
    	triples += generateAllLevelTriples();

		
		return triples;
	}

	/**
	 * Returns the estimated number of triples of the RDF representation of the dataset structure.
	 * 
	 * @return - number of triples
	 */
	public int getTriplesCount() {
		// Mirrors toRDF: 1 type triple, 1 if there is a title, 1 structure triple, then the parts.
		// Example: a title, a cube counting 3 and nothing else gives 1+1+1+3 = 6.
		int triplesCount = 0;
		
		triplesCount++;
		if (title != null && !title.equalsIgnoreCase("")) {
			triplesCount++;
		} 				
		triplesCount++;
		triplesCount += cube.getTriplesCount();
		
		for (ADimension d : dimensions) {
			triplesCount += d.getTriplesCount();
		}
		
		for (AMeasure m : measures) {
			triplesCount += m.getTriplesCount();
		}
		
		for (ALevelAttribute a : levelAttributes) {
			triplesCount += a.getTriplesCount();
		}
		
    	Iterator it = dimensionLevelMembers.entrySet().iterator();
	    while (it.hasNext()) {
	        Map.Entry pair = (Map.Entry)it.next();
	        ALevelMemberCollection collection = (ALevelMemberCollection)pair.getValue();
	        triplesCount += collection.getTriplesCount();
	    }
	
	    // Count levelMemberAll instances
    	triplesCount += countAllLevelTriples();
		
		return triplesCount;
	}
	
    /**
     * Generates level member instances for the all level, across the entire cube. 
     * An individual instance is created for every all level, and the members of the
     * levels rolling up to it are referenced to it by skos:broader.
     * 
     * @return
     */
    private String generateAllLevelTriples() {
    	// Must run after everything else is serialized. Its members come from
    	// dimensionLevelMembers and its addTriple calls add to the same counter.
    	String triples = "\n# ALL LEVEL MEMBERS #\n";
    	
    	// FOR EVERY PAIR OF < allLevelIRIProperty, levels rolling up to it >
    	Iterator it = toAllLevelInstancePairs.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry)it.next();
            
            // Create the IRI of the all level member instance
            String allLevel = (String)pair.getKey();
            // Example: all level "ex:timeAll" gives member "ex:timeAllMember". It is written
            // without angle brackets, while level member IRIs are bracketed.
            String allLevelMember = allLevel + "Member";
            
            // Create level member all instance, referenced by all levels
            triples += allLevelMember + " a qb4o:LevelMember; \n";
        	addTriple();
            triples += " qb4o:memberOf " + allLevel + ".\n";
            addTriple();
            
            ArrayList<ALevel> levelsToAll = (ArrayList<ALevel>)pair.getValue();
            	
            Iterator i = levelsToAll.iterator();
            while (i.hasNext()) {
            	ALevel level = (ALevel)i.next();
            	
            	// Locate all members for the given level
            	ALevelMemberCollection levelMembers = dimensionLevelMembers.get(level.getIRI());
            	// A level whose members were not collected has no member triples.
            	if (levelMembers == null) continue;
            	Iterator itt = levelMembers.getLevelMembers().entrySet().iterator();
            	while (itt.hasNext()) {
                    Map.Entry pair2 = (Map.Entry)itt.next();
                    String levelMemberIRI = (String)pair2.getKey();
                    // A member IRI that belongs to two levels under the same all level gets one
                    // skos:broader triple per level.
                    triples += "<" + levelMemberIRI + "> skos:broader " + allLevelMember + ".\n";
                    addTriple();
            	}
            }
        }
        
        return triples;
    	
    }
    
    /**
     * Estimates the number of triples for all level instances.
     * 
     * @return
     */
    private int countAllLevelTriples() {
    	// Counts 2 per all level (type and memberOf) plus one per member of each level rolling up
    	// to it. Example: one all level over levels with 3 and 4 members gives 2+3+4 = 9.
    	int triplesCount = 0;
    	// FOR EVERY PAIR OF < allLevelIRIProperty, levels rolling up to it >
    	Iterator it = toAllLevelInstancePairs.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry)it.next();
            // Level member type and memberOf triples
            triplesCount++;
            triplesCount++;
            ArrayList<ALevel> levelsToAll = (ArrayList<ALevel>)pair.getValue();
            Iterator i = levelsToAll.iterator();
            while (i.hasNext()) {
            	ALevel level = (ALevel)i.next();
            	// Locate all members for the given level
            	ALevelMemberCollection levelMembers = dimensionLevelMembers.get(level.getIRI());
            	if (levelMembers == null) continue;
            	Iterator itt = levelMembers.getLevelMembers().entrySet().iterator();
            	while (itt.hasNext()) {
                    itt.next();
                    triplesCount++;
            	}
            }
        }
        return triplesCount;
    }
}
