package enrichment.structures;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Collects the members of one level and running statistics on the properties seen on them, which
 * are later split into candidate rollups and candidate level attributes.
 */
public class ALevelMemberCollection{

	private ALevel level; //the level that these members describe
	private HashMap<String, ALevelMember> levelMembers; //holds the members of a level with their IRIs as keys of the map
	private HashMap<String, Integer> propertyCounters; //holds the IRIs of predicates and their total number in the whole subgraph
	private HashMap<String, ArrayList<String>> propertyObjects; //holds the distinct objects of each property
	private HashMap<String, Integer> objectCounters; //holds the number of occurrences of each object
	private ArrayList<String> candidateRollUpProperties; //holds the predicates that strictly meet the requirements from propertyCounters and objectCounters
						//these are qb:rollUp different levels
	private ArrayList<String> candidateLevelAttributeProperties; //holds the predicates that strictly meet the requirements from propertyCounters and objectCounters
						//these are qb:level levelattributes
	private ArrayList<String> propertiesWithLiteralObjects; //holds the predicates which have literal objects

	private ArrayList<String> addedRollupProperties; //holds the predicates that the user has decided to add as rollups
	private ArrayList<String> addedLevelAttributeProperties;
	private ArrayList<String> candidateLevelAttributePropertiesIRIs; //holds the IRIs of level attributes
	
	/**
	 * -1 until the first candidate search or getSynonyms call stores the thresholds.
	 */
	private int delta = -1; //the lower limit of the percentage that the counters of allLevelMemberProperties should meet in order
						//for a property to be a candidateProperty
	private int minCardinality = -1; //the lower limit of the cardinality (inverse functionality) of objects for a property to have

	public ALevelMemberCollection(ALevel level, HashMap<String,ALevelMember> levelMembers, HashMap<String,Integer> propertyCounters,
									HashMap<String,ArrayList<String>> propertyObjects, HashMap<String,Integer> objectCounters,
									ArrayList<String> candidateRollUpProperties, ArrayList<String> candidateLevelAttributeProperties,
									ArrayList<String> propertiesWithLiteralObjects, ArrayList<String> addedRollupProperties,
									ArrayList<String> addedLevelAttributeProperties) {
		this.level = level;
		this.levelMembers = levelMembers;
		this.propertyCounters = propertyCounters;
		this.propertyObjects = propertyObjects;
		this.objectCounters = objectCounters;
		this.candidateRollUpProperties = candidateRollUpProperties;
		this.candidateLevelAttributeProperties = candidateLevelAttributeProperties;
		this.propertiesWithLiteralObjects = propertiesWithLiteralObjects;
		this.addedRollupProperties = addedRollupProperties;
		this.addedLevelAttributeProperties = addedLevelAttributeProperties;
		this.candidateLevelAttributePropertiesIRIs = new ArrayList<String>();
	}
	
	public ALevelMemberCollection(ALevel level, HashMap<String, ALevelMember> levelMembers) {
		this.level = level;
		this.levelMembers = levelMembers;
		propertyCounters = new HashMap<String, Integer>();
		propertyObjects = new HashMap<String, ArrayList<String>>();
		objectCounters = new HashMap<String, Integer>();
		candidateRollUpProperties = new ArrayList<String>();
		candidateLevelAttributeProperties = new ArrayList<String>();
		this.propertiesWithLiteralObjects = new ArrayList<String>();
		this.addedRollupProperties = new ArrayList<String>();
		this.addedLevelAttributeProperties = new ArrayList<String>();
		this.candidateLevelAttributePropertiesIRIs = new ArrayList<String>();
	}
	
	public ALevelMemberCollection(ALevel level){
		this.level = level;
		levelMembers = new HashMap<String, ALevelMember>();
		propertyCounters = new HashMap<String, Integer>();
		propertyObjects = new HashMap<String, ArrayList<String>>();
		objectCounters = new HashMap<String, Integer>();
		candidateRollUpProperties = new ArrayList<String>();
		candidateLevelAttributeProperties = new ArrayList<String>();
		this.addedRollupProperties = new ArrayList<String>();
		this.addedLevelAttributeProperties = new ArrayList<String>();
		this.propertiesWithLiteralObjects = new ArrayList<String>();
		this.candidateLevelAttributePropertiesIRIs = new ArrayList<String>();
	}
	
	public void addLevelMember(String iri, ALevelMember member) {
		levelMembers.put(iri, member);
	}
	
	/**
	 * Counts one occurrence of the property, adds the object to that property's distinct objects
	 * and counts the object. This method writes both property maps together, so a property added
	 * here is in both or in neither.
	 */
	public void addProperty(String propertyIRI, String objectIRI, boolean containsLiterals) {
		if ((propertyCounters.containsKey(propertyIRI)) && (propertyObjects.containsKey(propertyIRI))) { //the predicate is already included in the record
			int temp = propertyCounters.get(propertyIRI);
			temp++;
			propertyCounters.put(propertyIRI, temp);
			// Keeps propertyObjects free of duplicates, so its size is the number of distinct
			// objects of the property.
			if(!propertyObjects.get(propertyIRI).contains(objectIRI)){
				propertyObjects.get(propertyIRI).add(objectIRI);
			}
		}else if((!propertyCounters.containsKey(propertyIRI)) && (!propertyObjects.containsKey(propertyIRI))){ //new predicate found
			propertyCounters.put(propertyIRI, 1);
			ArrayList<String> tList = new ArrayList<String>();
			tList.add(objectIRI);
			propertyObjects.put(propertyIRI, tList);
		}
		// Keyed by the object alone, so one object reached through two properties shares a single
		// counter.
		if (objectCounters.containsKey(objectIRI)) { //the object is already included in the record
			int temp = objectCounters.get(objectIRI);
			temp++;
			objectCounters.put(objectIRI, temp);
		}else { //new object found
			objectCounters.put(objectIRI, 1);
		}
		// Once a property is seen with a literal it stays marked, even if later objects are IRIs.
		if(containsLiterals){ //the property in question contains literals
			if(!propertiesWithLiteralObjects.contains(propertyIRI)){
				propertiesWithLiteralObjects.add(propertyIRI);
			}
		}
	}
	
	/**
	 * Find the candidate properties which deserve exploring if they should be
	 * proposed to the user as roll up properties and uses w Map propertyObjects
	 */
	private void findCandidateProperties(int delta, int minCardinality) {
		ArrayList<String> propertyList;
		ArrayList<String> attributeList;
		ArrayList<String> attributeIRIList;
		int numberOfObjectInst;
		int numberOfPropertyInst;
		
		if ((this.delta != delta) || (this.minCardinality != minCardinality)) {
			this.delta = delta;
			this.minCardinality = minCardinality;
		}
		
		propertyList = new ArrayList<String>();
		attributeList = new ArrayList<String>();
		attributeIRIList = new ArrayList<String>();
		// propertyCounters counts calls to addProperty, not members, so a member with several
		// objects for a property adds several times.
		int observationNumber = levelMembers.size();
		Iterator it = propertyCounters.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry pair = (Map.Entry) it.next();
			String property = pair.getKey().toString();
			numberOfPropertyInst = (Integer) pair.getValue();
			// Integer arithmetic: 7 members and delta 50 give 350 / 100 = 3, so 3 or more
			// occurrences pass.
			if ((numberOfPropertyInst == observationNumber * delta / 100) || (numberOfPropertyInst > observationNumber * delta / 100)) {
				numberOfObjectInst = propertyObjects.get(property).size();
				// Float division. 10 members with minCardinality 2 give 5.0, so up to 4 distinct
				// objects pass. minCardinality 0 gives Infinity and no exception.
				if ( ( ((float) observationNumber / (float) minCardinality) > numberOfObjectInst)) {
					if (!propertiesWithLiteralObjects.contains(property)) {
						propertyList.add(property);
					}else { //objects are literals -> level attribute
						attributeList.add(property);
					}
				}else if( (numberOfObjectInst == observationNumber * delta / 100) || (numberOfObjectInst > observationNumber * delta / 100) ){ //objects carry enough information -> level attribute
						attributeList.add(property);
						if(!propertiesWithLiteralObjects.contains(property)){
							attributeIRIList.add(property); //level attributes that have IRIs as objects
						}
				}
			}
		}
		// The lists are replaced, not merged, so references taken from an earlier call keep the
		// old result.
		candidateRollUpProperties = propertyList;
		candidateLevelAttributeProperties = attributeList;
		candidateLevelAttributePropertiesIRIs = attributeIRIList;
	}
	
	/**
	 * Returns the propertyList which contains all Iris of properties that are candidate for
	 * rollups to other levels
	 */
	public ArrayList<String> findCandidateLevels(int delta, int minCardinality) {
		findCandidateProperties(delta, minCardinality);
		return this.candidateRollUpProperties;
	}
	
	/**
	 * Returns the attributeList which contains all Iris of properties that are candidate for
	 * level attributes of this level
	 */
	public ArrayList<String> findCandidateLevelAttributes(int delta, int minCardinality) {
		findCandidateProperties(delta, minCardinality);
		return this.candidateLevelAttributeProperties;
	}
	
	/**
	 * Ignores duplicates and keeps insertion order.
	 */
	public void addRollupProperty(String propertyIRI){
		if(!addedRollupProperties.contains(propertyIRI)){
			addedRollupProperties.add(propertyIRI);
		}
	}
	
	public void addLevelAttributeProperty(String propertyIRI){
		if(!addedLevelAttributeProperties.contains(propertyIRI)){
			addedLevelAttributeProperties.add(propertyIRI);
		}
	}
	
	/**
	 * Returns the list that contains the members of this level
	 * and their synonyms for a given property
	 */
	public HashMap<String, String> getSynonyms(String propertyIRI, String domain, int delta, int minCardinality) {
		ALevelMember lm;
		
		//the thresholds are stored as in findCandidateProperties; the candidate checks run on every call
		if ((this.delta != delta) || (this.minCardinality != minCardinality)) {
			this.delta = delta;
			this.minCardinality = minCardinality;
		}
		int numberOfObjectInst;
		int numberOfPropertyInst;
		int observationNumber = levelMembers.size();
		if (propertyCounters.containsKey(propertyIRI)) { //the requested property is still a candidate, otherwise null is returned
			numberOfPropertyInst = propertyCounters.get(propertyIRI);
			if ( ( numberOfPropertyInst == observationNumber * delta / 100 ) || (numberOfPropertyInst > observationNumber * delta / 100 )) {
				numberOfObjectInst = propertyObjects.get(propertyIRI).size();
				if (!propertiesWithLiteralObjects.contains(propertyIRI)) {
					if ((numberOfObjectInst == observationNumber * delta / 100) || (numberOfObjectInst > observationNumber * delta / 100)) {
						HashMap<String, String> membersAndSynonyms = new HashMap<String, String>();
						Iterator it = levelMembers.entrySet().iterator();
						while (it.hasNext()) { //iterate through the members
							Map.Entry pair = (Map.Entry) it.next();
							lm = (ALevelMember) pair.getValue();
							if(lm.getPropertyInstances().containsKey(propertyIRI)){
								ArrayList<String> propertyInstances = lm.getPropertyInstances().get(propertyIRI); //get the list of property instances
								Iterator iterator = propertyInstances.iterator();
								while (iterator.hasNext()){ //iterate among the members property instances
									String pInstance = (String) iterator.next();
									// Substring match, not a prefix or host comparison.
									if (pInstance.contains(domain)){ //the object belongs to the domain @domain of the seeAlso property in question
										membersAndSynonyms.put(lm.getIRI(), pInstance); //the object that is in the domain
										break;
									}
								}
							}
						}
						return membersAndSynonyms;
					}
				}
			}
		}
		return null;
	}
	
	public HashMap<String, ALevelMember> getLevelMembers() {
		return levelMembers;
	}

	public void setLevelMembers(HashMap<String, ALevelMember> levelMembers) {
		this.levelMembers = levelMembers;
	}

	public ALevel getLevel() {
		return level;
	}

	public void setLevel(ALevel level) {
		this.level = level;
	}

	public HashMap<String, Integer> getPropertyCounters() {
		return propertyCounters;
	}

	public void setPropertyCounters(HashMap<String, Integer> propertyCounters) {
		this.propertyCounters = propertyCounters;
	}

	public HashMap<String, ArrayList<String>> getPropertyObjects() {
		return propertyObjects;
	}

	public void setPropertyObjects(HashMap<String, ArrayList<String>> propertyObjects) {
		this.propertyObjects = propertyObjects;
	}

	public HashMap<String, Integer> getObjectCounters() {
		return objectCounters;
	}

	public void setObjectCounters(HashMap<String, Integer> objectCounters) {
		this.objectCounters = objectCounters;
	}

	public ArrayList<String> getCandidateRollUpProperties() {
		return candidateRollUpProperties;
	}

	public void setCandidateRollUpProperties(ArrayList<String> candidateRollUpProperties) {
		this.candidateRollUpProperties = candidateRollUpProperties;
	}

	public ArrayList<String> getCandidateLevelAttributeProperties() {
		return candidateLevelAttributeProperties;
	}

	public void setCandidateLevelAttributeProperties(ArrayList<String> candidateLevelAttributeProperties) {
		this.candidateLevelAttributeProperties = candidateLevelAttributeProperties;
	}

	public ArrayList<String> getAddedRollupProperties() {
		return addedRollupProperties;
	}

	public void setAddedRollupProperties(ArrayList<String> addedRollupProperties) {
		this.addedRollupProperties = addedRollupProperties;
	}

	public ArrayList<String> getAddedLevelAttributeProperties() {
		return addedLevelAttributeProperties;
	}

	public void setAddedLevelAttributeProperties(ArrayList<String> addedLevelAttributeProperties) {
		this.addedLevelAttributeProperties = addedLevelAttributeProperties;
	}

	/**
	 * Keys come in HashMap order, which is unspecified.
	 */
	public String print(){
		String string = "";
		Iterator it = levelMembers.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry pair = (Map.Entry) it.next();
			string += pair.getKey() + "\n";
		}
		return string;
	}
	
	public String printWithPropertyInstances(){ //Also prints the property instances of each level member
		String string = "";
		Iterator it = levelMembers.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry pair = (Map.Entry) it.next();
			string += pair.getKey() + pair.getValue().toString() + "\n";
		}
		return string;
	}
	
	/**
	 * Order of members in the output follows HashMap iteration.
	 * candidateLevelAttributePropertiesIRIs stays empty until a candidate search has run.
	 */
	public String toRDF (ADataset ds){
		String triples = "";
		Iterator it = levelMembers.entrySet().iterator();
		ALevelMember member;
		while (it.hasNext()) {
			Map.Entry pair = (Map.Entry) it.next();
			member = (ALevelMember) pair.getValue();
			triples += member.toRDF(addedRollupProperties, addedLevelAttributeProperties,candidateLevelAttributePropertiesIRIs,ds) + "\n";
		}
		return triples;
	}
	
	/**
	 * Passes the same three lists as toRDF, so the count follows the same selection of properties.
	 */
	public int getTriplesCount(){
		int triplesCount=0;
		
		Iterator it = levelMembers.entrySet().iterator();
		ALevelMember member;
		while (it.hasNext()) {
			Map.Entry pair = (Map.Entry) it.next();
			member = (ALevelMember) pair.getValue();
			triplesCount+=member.getTriplesCount(addedRollupProperties, addedLevelAttributeProperties, candidateLevelAttributePropertiesIRIs);
		}
		
		return triplesCount;
	}
	
}
