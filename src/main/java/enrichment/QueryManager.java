package enrichment;

import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.QueryExecution;
import com.hp.hpl.jena.query.QueryExecutionFactory;
import com.hp.hpl.jena.query.QueryFactory;
import com.hp.hpl.jena.query.QuerySolution;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.sparql.util.FmtUtils;

import enrichment.structures.AAggregationFunction;
import enrichment.structures.ACardinality;
import enrichment.structures.ACardinality.Card;
import enrichment.structures.ACube;
import enrichment.structures.ADataset;
import enrichment.structures.ADimension;
import enrichment.structures.AHierarchy;
import enrichment.structures.AHierarchy.LevelStatus;
import enrichment.structures.AHierarchyStep;
import enrichment.structures.ALevel;
import enrichment.structures.ALevelAttribute;
import enrichment.structures.ALevelMember;
import enrichment.structures.ALevelMemberCollection;
import enrichment.structures.AMeasure;
import enrichment.structures.AUsedDimension;
import enrichment.structures.AUsedMeasure;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;
import org.eclipse.swt.widgets.Tree;

/**
 * The class which performs the redefinition process. 
 */
public class QueryManager {
	static Logger log = Logger.getLogger(QueryManager.class.getName());
	private String endpoint=null;
	private ADataset ds=null;
	private boolean endpointFlag=false;
	private boolean checkExternalEndpoint=false;
	private String externalEndpoint="http://localhost:8890/sparql";
	private String sameAsDomain="dbpedia.org";
	private String synonymsPropertyIRI="http://www.w3.org/2002/07/owl#sameAs";
	private String fromGraph="";
	private int delta=90;
	private int minCardinality=2;
	private AAggregationFunction.AggF defaultAggF=AAggregationFunction.AggF.Sum;
	private IRIHandler iriHandler=new IRIHandler();
	/**
	 * Static, so it counts queries from every instance and from both runAQuery methods.
	 */
	public static int queryCount=0;
	private StatisticsManager statManager;
	/**
	 * Sets the SPARQL endpoint.
	 * @param address The endpoint
	 */
	public void setSparqlEndpoint(String address) {
		// An empty address falls back to a fixed public endpoint.
		if (address.equalsIgnoreCase("")){
			address="http://worldbank.270a.info/sparql";
		}
		endpoint=address;
		endpointFlag=true;
	}
	
	/**
	 * Get the SPARQL endpoint
	 * @return The endpoint
	 */
	public String getEndpoint(){
		return endpoint;
	}
	
	/**
	 * Checks if the endpoint is set by comparing the endpointFlag
	 * @return the endpointFlag 
	 */
	public boolean endpointSet(){
		return endpointFlag;
	}
	
	/**
	 * Sets whether level members are also enriched from the external endpoint,
	 * through their synonyms (owl:sameAs).
	 * @param check True to query the external endpoint
	 */
	public void setCheckExternalEndpoint(boolean check) {
		checkExternalEndpoint=check;
	}
	
	/**
	 * Initializes a new graph from which data will be retrieved
	 * @param gIRI Graph IRI
	 */
	public void setGraphIRI(String gIRI){
		// The trailing newline keeps WHERE on its own line. An empty IRI clears the graph
		// restriction.
		if (!gIRI.equalsIgnoreCase(""))
			fromGraph = "FROM "+iriRef(gIRI)+" \n";
		else
			fromGraph = "";
	}

	/**
	 * Returns the ADataset for which the statistics have been collected.
	 * @return ADataset of the multidimensional K statistics
	 */
	public ADataset getDSstructure() {
		return ds;
	}

	/**
	 * Writes an IRI as a SPARQL IRI reference, rejecting characters
	 * that the SPARQL grammar does not allow inside an IRI reference.
	 * @param iri The IRI
	 * @return The IRI enclosed in angle brackets
	 */
	private static String iriRef(String iri){
		// Every IRI placed into query text passes through here. A space, a control character or
		// one of these characters would end the <...> reference early or break the query, so it is
		// rejected with an exception and no query is built.
		for (int i=0;i<iri.length();i++){
			char c=iri.charAt(i);
			if (c<=0x20 || "<>\"{}|^`\\".indexOf(c)>=0)
				throw new IllegalArgumentException("Invalid IRI: "+iri);
		}
		return "<"+iri+">";
	}

	
	/**
	 * Sends a SPARQL query to the selected SPARQL endpoint
	 * and returns the retrieved data.
	 * @param aQuery The query string
	 * @return The data retrieved from the query
	 */
	public ResultSet runAQuery(String aQuery){
		// The query text is parsed locally before anything is sent, so a malformed query fails
		// here.
		Query query = QueryFactory.create(aQuery);
		QueryExecution qExe = QueryExecutionFactory.sparqlService(endpoint, query);
		ResultSet results = qExe.execSelect();
		queryCount++;
		return results;
	}
	
	/**
	 * Indicates if the hierarchy already exists.
	 * @param fragmentsOfHierarchies Hierarchies' signatures
	 * @param fragment Hierarchy signature
	 * @return True, if the hierarchy already exists, and False, otherwise.
	 */
	public boolean containsHierarchyFragment(ArrayList<ArrayList<String>> fragmentsOfHierarchies, ArrayList<String> fragment){
		// Fragments match only with equal length and equal elements in order, compared
		// case-insensitively. With no fragments collected yet, the result is false.
		for (ArrayList<String> f: fragmentsOfHierarchies){
			int i;
			int numberOfElements=f.size();
			if (numberOfElements!=fragment.size()) continue;
			for (i=0;i<numberOfElements;i++){
				if (!f.get(i).equalsIgnoreCase(fragment.get(i))) break;
			}
			if (i==numberOfElements) return true;
		}
		return false;
	}
	
	/**
	 * Field modification - the duplicated hierarchy is created from the previous.
	 * @param newHierarchyIRI The new hierarchy IRI
	 * @param skipLevel The child level, which has two parents
	 * @param fromHierarchy The existing hierarchy used for copying the steps
	 * @return The duplicated hierarchy
	 */
	public AHierarchy duplicateWithoutHierarchyStep(String newHierarchyIRI, ALevel skipLevel, AHierarchy fromHierarchy ){
		// Steps are copied in order up to, but not including, the first step whose child is
		// skipLevel, so the copy ends with skipLevel as its top level. If skipLevel is never a
		// child, every step is copied. Each copied step gets a fresh blank node ID.
		AHierarchy newHierarchy=new AHierarchy(newHierarchyIRI);
		newHierarchy.setDimension(fromHierarchy.getDimension());
		Iterator<AHierarchyStep> iterSteps =fromHierarchy.getSteps().iterator();
		while (iterSteps.hasNext()) {
			AHierarchyStep hs=iterSteps.next();
			if (hs.getChild().equalsTo(skipLevel)) break;
			hs.copyStepToHierarchy(iriHandler.createBlankNodeID(), newHierarchy);
		}
		return newHierarchy;
	}
	
	/**
	 * Creates and adds a hierarchy step to the existing hierarchy, 
	 * if there is hierarchy by which the step can be created.
	 * @param existingLevel A level from which the hierarchy originates.
	 * @param parentLevelIRI The URI of the parent Level
	 */
	public void createHierarchyStep(String existingLevel, String parentLevelIRI){
		ALevel childLevel=ds.getLevel(existingLevel);
		boolean noHierarchySteps=false;
		// True only for a dimension as built by redefineCubeSchema: one level and a single
		// hierarchy with no steps. That hierarchy is extended in place instead of being
		// duplicated.
		if (childLevel.getHierarchies().size()==1 && childLevel.getHierarchies().get(0).getSteps().isEmpty()) noHierarchySteps=true;
		ADimension dimension=childLevel.getDimension();
		if (dimension.hasLevel(parentLevelIRI)){
			ALevel potentialParentLevel=ds.getLevel(parentLevelIRI);
			// The loop below adds hierarchies to the dimension, so it walks a snapshot. Duplicates
			// created in this pass are not visited again.
			ArrayList<AHierarchy> hierarchies=new ArrayList<AHierarchy>();
			for (AHierarchy h: dimension.getHierarchies()){
				hierarchies.add(h);
			}
			for (AHierarchy h: hierarchies){
				// Each level's position along a hierarchy is encoded from its step number: the
				// child of step n is 2n-1 and its parent is 2n. For steps A->B, B->C, level A is 1
				// and C is 4, while B is first set to 2 and then overwritten with 3, because a
				// later match replaces an earlier one. The loop stops at the first step where both
				// positions are known.
				int cPosition=0, pPosition=0, stepNumber=0;
				Iterator<AHierarchyStep> iterSteps =h.getSteps().iterator();
				while (iterSteps.hasNext()) {
					AHierarchyStep hs=iterSteps.next();
					stepNumber++;
					if (hs.getChild().equalsTo(childLevel)){
						cPosition=2*stepNumber-1;
					}else if (hs.getParent().equalsTo(childLevel)){
						cPosition=2*stepNumber;
					}
					if (hs.getChild().equalsTo(potentialParentLevel)){
						pPosition=2*stepNumber-1;
					}else if (hs.getParent().equalsTo(potentialParentLevel)){
						pPosition=2*stepNumber;
					}
					if (cPosition >0 && pPosition >0) break;
				}
				if (cPosition >0 && !dimension.stepWithLevelsExists(childLevel.getIRI(),potentialParentLevel.getIRI())){ // the new step does not exist in the dimension
					if (pPosition==0){ //the potential parent is a new level
						//introduce new hierarchy step (with new parent)
						LevelStatus status=h.checkLevelStatus(childLevel);
						// The child already has a parent in this hierarchy, so adding another step
						// here would give it two parents. The new step goes into a copy that stops
						// at the child instead.
						if (status==LevelStatus.AsParentAndChild ||status==LevelStatus.AsChild){ 
							AHierarchy duplicateHierarchy=duplicateWithoutHierarchyStep (iriHandler.createHierarchyIRIwithPrefix(), childLevel,h);
							AHierarchyStep newStep=new AHierarchyStep(iriHandler.createBlankNodeID(),childLevel,potentialParentLevel,new ACardinality(Card.ManyToOne),duplicateHierarchy);
							duplicateHierarchy.addHierarchyStep(newStep);
							dimension.addHierarchy(duplicateHierarchy);
							duplicateHierarchy.setDimension(dimension);
						}else if (status==LevelStatus.AsParent){ // only as a parent
							AHierarchyStep newStep=new AHierarchyStep(iriHandler.createBlankNodeID(),childLevel,potentialParentLevel,new ACardinality(Card.ManyToOne),h);
							h.addHierarchyStep(newStep);
						}
					} else if (pPosition >0 && pPosition>cPosition+1){
						//duplicate the hierarchy without hierarchy step from child to the parent, then add a new hierarchy step
						AHierarchy duplicateHierarchy=duplicateWithoutHierarchyStep (iriHandler.createHierarchyIRIwithPrefix(), childLevel,h);
						AHierarchyStep newStep=new AHierarchyStep(iriHandler.createBlankNodeID(),childLevel,potentialParentLevel,new ACardinality(Card.ManyToOne),duplicateHierarchy);
						duplicateHierarchy.addHierarchyStep(newStep);
						dimension.addHierarchy(duplicateHierarchy);
						duplicateHierarchy.setDimension(dimension);
					}
				}
			}
		}else{ // create a level
			ALevel newLevel=new ALevel(parentLevelIRI);
			newLevel.setDimension(dimension);
			dimension.addLevel(newLevel);
			if (!noHierarchySteps){
				ArrayList<AHierarchy> updatingHierarchies=new ArrayList<AHierarchy>();
				ArrayList<AHierarchy> duplicatingHierarchies=new ArrayList<AHierarchy>();
				ArrayList<ArrayList<String>> fragmentsOfHierarchies=new ArrayList<ArrayList<String>>();
				// Hierarchies with the same signature up to the child level would produce
				// identical new steps, so only the first one of each signature is kept. AsChild
				// and AsParent hierarchies share one list of fragments, so the first of either
				// kind wins.
				for (AHierarchy h: childLevel.getHierarchies()){
					LevelStatus status=h.checkLevelStatus(childLevel);
					if (status==LevelStatus.AsParentAndChild ||status==LevelStatus.AsChild){
						ArrayList<String> fragment=h.getSignatureUpToLevel(childLevel);
						if (!containsHierarchyFragment(fragmentsOfHierarchies,fragment)){
							fragmentsOfHierarchies.add(fragment);
							duplicatingHierarchies.add(h);
						}
					}else if (status==LevelStatus.AsParent){
						ArrayList<String> fragment=h.getSignatureUpToLevel(childLevel);
						if (!containsHierarchyFragment(fragmentsOfHierarchies,fragment)){
							fragmentsOfHierarchies.add(fragment);
							updatingHierarchies.add(h);
						}
					}
				}
				
				for (AHierarchy h: updatingHierarchies){
					AHierarchyStep newStep=new AHierarchyStep(iriHandler.createBlankNodeID(),childLevel,newLevel,new ACardinality(Card.ManyToOne),h);
					h.addHierarchyStep(newStep);
				}

				for (AHierarchy h: duplicatingHierarchies){
					AHierarchy duplicateHierarchy=duplicateWithoutHierarchyStep (iriHandler.createHierarchyIRIwithPrefix(), childLevel,h);
					AHierarchyStep newStep=new AHierarchyStep(iriHandler.createBlankNodeID(),childLevel,newLevel,new ACardinality(Card.ManyToOne),duplicateHierarchy);
					duplicateHierarchy.addHierarchyStep(newStep);
					dimension.addHierarchy(duplicateHierarchy);
					duplicateHierarchy.setDimension(dimension);
				}
				
			}else{
				AHierarchy hierarchy=childLevel.getHierarchies().get(0);
				AHierarchyStep newStep=new AHierarchyStep(iriHandler.createBlankNodeID(),childLevel,newLevel,new ACardinality(Card.ManyToOne),hierarchy);
				hierarchy.addHierarchyStep(newStep);
			}
		}
	}
	
	/**
	 * Retrieves and collects the multidimensional metadata from QB cube-dataset.
	 * @param dsIRI The URI of the multidimensional dataset
	 */
	@SuppressWarnings("unused")
	public void redefineCubeSchema(String dsIRI){
		// An empty IRI falls back to a fixed default dataset.
		if (dsIRI.equalsIgnoreCase(""))
			dsIRI="http://worldbank.270a.info/dataset/CM.MKT.LCAP.CD";
		ds=new ADataset(dsIRI);
		statManager=new StatisticsManager(ds);
		long redefinitionStartTime=System.nanoTime();
		String q="PREFIX qb: <http://purl.org/linked-data/cube#> \n"
				+ "SELECT ?dsd \n"+fromGraph+"WHERE { \n"
				+ iriRef(dsIRI)+" qb:structure ?dsd } ";
		ResultSet results = runAQuery(q);
		long elapsedTime = System.nanoTime() - redefinitionStartTime;
		// Only the first qb:structure solution is used; a dataset without one is refused.
		if (!results.hasNext()) throw new IllegalArgumentException("No qb:structure for the dataset "+dsIRI);
		QuerySolution soln=results.nextSolution();
		String dsd=soln.get("dsd").toString();
		String newDSD=iriHandler.createNewDSDIRI(dsd);
		ACube cube=new ACube(newDSD,"A new cube structure definition for "+ds.getIRI()+" dataset");

		//Query dimensions and measures
		redefinitionStartTime=System.nanoTime();
		String components="PREFIX qb: <http://purl.org/linked-data/cube#> \n"
				+ "SELECT ?comp ?prop ?elem \n"+fromGraph+"WHERE { \n"+iriRef(dsd)+" qb:component ?comp . \n"+"?comp ?prop ?elem . }";
		results = runAQuery(components);
		// The total covers both queries plus the object creation in between.
		elapsedTime += System.nanoTime() - redefinitionStartTime; //including short processing
		double seconds = elapsedTime / 1000000000.0;
		statManager.setDsdRetrievalTime(seconds);
		while(results.hasNext()){
			soln=results.nextSolution();
			RDFNode prop = soln.get("prop");
			// Both the prefixed and the full form of the cube terms are accepted, compared
			// case-insensitively. Other component properties are ignored.
			if (prop.toString().equalsIgnoreCase("qb:dimension") || prop.toString().equalsIgnoreCase("http://purl.org/linked-data/cube#dimension")){
				//level
				RDFNode elem = soln.get("elem");
				String levelIRI=elem.toString();
				//start creating Structures
				// Level
				ALevel level=new ALevel(levelIRI);
				// Hierarchy
				String hierarchyIRI=iriHandler.createHierarchyIRIwithPrefix();
				AHierarchy hierarchy=new AHierarchy(hierarchyIRI);
				// Dimension
				String dimensionIRI=iriHandler.createDimensionIRIwithPrefix();
				ADimension dimension=new ADimension(dimensionIRI,ds);
				//Add the created structures
				dimension.addLevel(level);
				dimension.addHierarchy(hierarchy);
				hierarchy.addLevelToHierarchy(level);
				hierarchy.setDimension(dimension);
				level.addHierarchy(hierarchy);
				level.setDimension(dimension);
				AUsedDimension usedDimension=new AUsedDimension(dimension, level, new ACardinality());
				cube.addDimension(usedDimension);
				ds.addDimension(dimension);
			}else if (prop.toString().equalsIgnoreCase("qb:measure") || prop.toString().equalsIgnoreCase("http://purl.org/linked-data/cube#measure")){
				//measure
				RDFNode elem = soln.get("elem");
				String measureIRI=elem.toString();
				AMeasure measure=new AMeasure(measureIRI);
				AUsedMeasure usedMeasure=specifyAggregationFunction(measure);
				cube.addMeasure(usedMeasure);
				ds.addMeasure(measure);
			}
		}
		ds.setCube(cube);
	}
	
	/**
	 * Aggregation function should be defined for the XCube. 
	 * Note: Cube is also created for our internal purpose.
	 * @param measure The measure to be aggregated
	 * @return The used measure
	 */
	public AUsedMeasure specifyAggregationFunction(AMeasure measure){
		return new AUsedMeasure(measure, new AAggregationFunction(defaultAggF),"");
	}

	/**
	 * The dimension hierarchy should be defined. 
	 * At the moment the user should just correct the existing structure.
	 */
	public void defineDimensionHierarchy() {}

	/**
	 * Creates level member collections for the initial level members.
	 * These collections have all the data to enable the redefinition (properties/synonyms/levels).
	 * @param level The level whose members will be identified
	 * @throws EnrichmentException The exception is thrown if initial level members contain literal values.
	 */
	public void checkAndPopulateInitialLevelMembers(ALevel level) throws EnrichmentException{
		HashMap<String, ALevelMemberCollection> initialLevelMembers=ds.getDimensionLevelMembers();
		// Runs at most once per level IRI, and does nothing when the dataset has no member map.
		if (initialLevelMembers!=null && !initialLevelMembers.containsKey(level.getIRI())){
			ALevelMemberCollection collection=populateInitialLevelMembers(level);
			populatePropertiesStatistics(collection);
			// The external lookup follows the local one, because synonyms are read from the
			// collection filled by the local properties.
			if (checkExternalEndpoint) populateExternalProperties(collection);
			// Stored only after all steps succeed, so a level rejected for literal members leaves
			// no partial collection.
			initialLevelMembers.put(level.getIRI(), collection);
		}
	}
		
	/**
	 * Retrieves initial level members from dataset.
	 * Dimension levels are retrieved by querying the instances of the levels provided by the observations.
	 * Non-level-heads can be indirectly retrieved by providing new levels (which are not yet provided by the dataset).
	 * @param level The Level whose members will be identified
	 * @return The collected Level member collection
	 * @throws EnrichmentException The exception is thrown if initial level members contain literal values.
	 */
	public ALevelMemberCollection populateInitialLevelMembers(ALevel level) throws EnrichmentException{
		ALevelMemberCollection collection=new ALevelMemberCollection(level);
		
		long collectionStartTime=System.nanoTime();
		String query = "PREFIX qb: <http://purl.org/linked-data/cube#> \n"
				+ "SELECT DISTINCT ?levelMember \n"+fromGraph+"WHERE { \n"
				+ "?o a qb:Observation . \n"
				+ "?o qb:dataSet "+iriRef(ds.getIRI()) + " . \n"
				+ "?o " + iriRef(level.getIRI()) + " ?levelMember  } \n";
		ResultSet results = runAQuery(query);
		long elapsedTime = System.nanoTime() - collectionStartTime;
		double seconds = elapsedTime / 1000000000.0;
		statManager.addLevelMemberRT(level.getIRI(), seconds);
		while(results.hasNext()){ //loop through initial level members
			QuerySolution soln=results.nextSolution();
			RDFNode x = soln.get("levelMember");
			// One literal member aborts the whole level, because literals have no properties from
			// which new levels can be found.
			if (x.isLiteral())
				throw new EnrichmentException("Initial levels contain literal values! It will not be possible to identify new levels!");
			String levelMemberIRI=x.toString();
			if (!collection.getLevelMembers().containsKey(levelMemberIRI)){				
				ALevelMember member=new ALevelMember(levelMemberIRI,level);
				collection.addLevelMember(levelMemberIRI, member);
			}
		}

		return collection;
	}
	
	/**
	 * Finds Candidate levels from the level member collection based on the user provided delta and minCardinality parameters.
	 * @param levelIRI The URI of the dimension level
	 * @return The URIs of the candidate levels
	 */
	public ArrayList<String> getCandidateLevels(String levelIRI){
		// Returns null for a level without collected members, so callers must check before use.
		if (ds.getDimensionLevelMembers().containsKey(levelIRI)){
			ALevelMemberCollection collection=ds.getDimensionLevelMembers().get(levelIRI);
			return collection.findCandidateLevels(delta,minCardinality);
		}else{
			return null;
		}
	}
	
	/**
	 * Finds Candidate non-roll-up properties from the level member collection based on the user provided delta and minCardinality parameters.
	 * @param levelIRI The URI of the dimension level
	 * @return The URIs of the candidate non-roll-up properties
	 */
	public ArrayList<String> getCandidateLevelAttributes(String levelIRI){
		// Returns null for a level without collected members, so callers must check before use.
		if (ds.getDimensionLevelMembers().containsKey(levelIRI)){
			ALevelMemberCollection collection=ds.getDimensionLevelMembers().get(levelIRI);
			return collection.findCandidateLevelAttributes(delta,minCardinality);
		}else{
			return null;
		}
	}
	
	/**
	 * Retrieves level members properties and support frequency metadata from the local endpoint.
	 * @param collection The initial/additional level member collections from which level member properties will be extracted.
	 */
	public void populatePropertiesStatistics(ALevelMemberCollection collection){
		Iterator it=collection.getLevelMembers().entrySet().iterator();
		long totalCollectionTime=0, startTime=0; 
		double seconds;
	    while (it.hasNext()) { //loop through level members 
	    	Map.Entry pair=(Map.Entry)it.next();
	        String memberIRI=pair.getKey().toString();
	        HashMap<String, ArrayList> toOneProperties=new HashMap<String, ArrayList>();
	        ArrayList<String> toOnePropertyLiteralFlags=new ArrayList<String>();
	        startTime=System.nanoTime();
	        String query = "PREFIX qb: <http://purl.org/linked-data/cube#> \n"
					+ "SELECT ?p ?o \n"+fromGraph+"WHERE { \n"
					+ iriRef(memberIRI)
					+ " ?p ?o } \n";
			ResultSet results = runAQuery(query); //query level member properties
			// Only the time to send each query is summed; reading the rows is not included.
			totalCollectionTime += System.nanoTime() - startTime;
			while(results.hasNext()){ //save and loop through level member properties
				QuerySolution soln=results.nextSolution();
				RDFNode property = soln.get("p");
				RDFNode object = soln.get("o");
				String propertyIRI=property.toString();
				String objectIRI=object.toString();
				try {
					// Every literal is rewritten as a quoted, escaped lexical value with its datatype,
					// for example "5"^^<...#integer>. The property is flagged once as literal-valued
					// for addProperty.
					if (object.isLiteral()){
						if (!toOnePropertyLiteralFlags.contains(propertyIRI)){
							toOnePropertyLiteralFlags.add(propertyIRI);
						}
						objectIRI="\""+FmtUtils.stringEsc(object.asLiteral().getValue().toString())+"\"";
						if (object.asLiteral().getDatatypeURI()!=null){
							objectIRI+="^^"+"<"+object.asLiteral().getDatatypeURI()+">";
						}
					}
				}catch (Exception e1) { // has no Literal property (but it is a rdfNODE)
					objectIRI=object.toString();
				}

				if (!toOneProperties.containsKey(propertyIRI)){
					ArrayList<String> list=new ArrayList<String>();
					list.add(objectIRI);
					toOneProperties.put(propertyIRI, list);
				}else
					toOneProperties.get(propertyIRI).add(objectIRI);
				
				// Every value is stored on the member, including values of properties that are not
				// to-one.
				collection.getLevelMembers().get(memberIRI).addPropertyInstance(propertyIRI, objectIRI);	//save all data without filtering by identifiability		
			}
			Iterator it2=toOneProperties.entrySet().iterator();
		    while (it2.hasNext()) { //identify toOne properties, which satisfy certain cardinality
		    	Map.Entry pair2=(Map.Entry)it2.next();
		        String property=pair2.getKey().toString();
		        ArrayList<String> objects=(ArrayList<String>)pair2.getValue();
		        // A property counts as to-one for this member only when it has exactly one value.
		        // A member with two labels does not offer the label property.
		        if (objects.size()==1) collection.addProperty(property,objects.get(0),toOnePropertyLiteralFlags.contains(property));
		    }
	    }
	    seconds = totalCollectionTime / 1000000000.0;
		statManager.addMemberPropertiesRT(collection.getLevel().getIRI(), seconds);
	}
	
	/**
	 * Add HierarchySteps and increases the level (size) of the hierarchy.
	 * @param childLevelIRI The child level IRI (has already existed)
	 * @param newLevelIRI The parent level IRI (level just added)
	 */
	public void addLevel(String childLevelIRI, String newLevelIRI){
		HashMap<String, ALevelMemberCollection> initialLevelMembers=ds.getDimensionLevelMembers();
		// Must run first, because the lookup of newLevelIRI in the dimension below relies on the
		// level having been created here. The hierarchy step and the child's roll-up are added
		// even when a collection for the new level already exists.
		createHierarchyStep(childLevelIRI,newLevelIRI);		
		if (initialLevelMembers!=null && !initialLevelMembers.containsKey(newLevelIRI)){ //if a portion of the collection already exists skip the creation 
			// Requires that the child level's members were collected already. The members of the
			// new level are the objects that child members hold for the roll-up property whose IRI
			// is newLevelIRI.
			ALevelMemberCollection childCollection=initialLevelMembers.get(childLevelIRI);
			ALevel newLevel=childCollection.getLevel().getDimension().getLevel(newLevelIRI);
			ALevelMemberCollection newCollection=new ALevelMemberCollection(newLevel);
			ArrayList<String> newLevelMembers=childCollection.getPropertyObjects().get(newLevelIRI);
			for (String l: newLevelMembers){
				if (!newCollection.getLevelMembers().containsKey(l)){
					ALevelMember member=new ALevelMember(l,newLevel);
					newCollection.addLevelMember(l, member);
				}
			}
			statManager.addLevelMemberRTapprox(newLevelIRI, childCollection);
			populatePropertiesStatistics(newCollection);
			if (checkExternalEndpoint) populateExternalProperties(newCollection);
			initialLevelMembers.put(newLevelIRI, newCollection);
		}
		// Recorded whether or not the new level's collection existed already; addRollupProperty
		// ignores duplicates.
		if (initialLevelMembers!=null) initialLevelMembers.get(childLevelIRI).addRollupProperty(newLevelIRI);
	}
	
	/**
	 * Retrieves level member properties from an external endpoint.
	 * Level member's (level) properties will be loaded from external source for comparison.
	 * @param collection The level member collection whose member properties will be retrieved
	 */
	public void populateExternalProperties(ALevelMemberCollection collection){
		HashMap<String,String> membersAndSynonyms=collection.getSynonyms(synonymsPropertyIRI,sameAsDomain,delta,minCardinality);
		if (membersAndSynonyms!=null){
			Iterator it=membersAndSynonyms.entrySet().iterator();
		    while (it.hasNext()) {
		    	Map.Entry pair=(Map.Entry)it.next();
		    	String memberIRI=(String) pair.getKey();
		    	String synonymIRI=(String) pair.getValue();
		        HashMap<String, ArrayList> toOneProperties=new HashMap<String, ArrayList>();
		        ArrayList<String> toOnePropertyLiteralFlags=new ArrayList<String>();
		        // Sent to the external endpoint without the FROM clause. Values found for the
		        // synonym are stored under the original member's IRI.
		        String query = "PREFIX qb: <http://purl.org/linked-data/cube#> \n"
						+ "SELECT ?p ?o \n"+ "WHERE { \n"
						+ iriRef(synonymIRI)
						+ " ?p ?o } \n";
				ResultSet results = runAQuery(query, externalEndpoint);
				while(results.hasNext()){
					QuerySolution soln=results.nextSolution();
					RDFNode property = soln.get("p");
					RDFNode object = soln.get("o");
					String propertyIRI=property.toString();
					String objectIRI=object.toString();
					try {
						if (object.isLiteral()){
							if (!toOnePropertyLiteralFlags.contains(propertyIRI)){
								toOnePropertyLiteralFlags.add(propertyIRI);
							}
							objectIRI="\""+FmtUtils.stringEsc(object.asLiteral().getValue().toString())+"\"";
							if (object.asLiteral().getDatatypeURI()!=null){
								objectIRI+="^^"+"<"+object.asLiteral().getDatatypeURI()+">";
							}
						}
					}catch (Exception e1) { // has no Literal property (but it is a rdfNODE)
						objectIRI=object.toString();
					}
					
					if (!toOneProperties.containsKey(propertyIRI)){
						ArrayList<String> list=new ArrayList<String>();
						list.add(objectIRI);
						toOneProperties.put(propertyIRI, list);
					}else
						toOneProperties.get(propertyIRI).add(objectIRI);
					
					collection.getLevelMembers().get(memberIRI).addPropertyInstance(propertyIRI, objectIRI); //save all data without filtering by identifiability
				}
				Iterator it2=toOneProperties.entrySet().iterator();
			    while (it2.hasNext()) { //identify and distinguish property 
			    	Map.Entry pair2=(Map.Entry)it2.next();
			        String property=pair2.getKey().toString();
			        ArrayList<String> objects=(ArrayList<String>)pair2.getValue();
			        if (objects.size()==1) collection.addProperty(property,objects.get(0),toOnePropertyLiteralFlags.contains(property));
			    }
		    }	
		}
	}
	
	/**
	 * Get the ALevelAttribute for an identified roll-up property.
	 * We do not want to create duplicate properties if they are pointing to the same level heads.
	 * @param levelAttributeIRI The identified ALevelAttribute IRI
	 * @return The ALevelAttribute found in the list, or null if there is none
	 */
	public ALevelAttribute getLevelAttribute(String levelAttributeIRI){
		for (ALevelAttribute la: ds.getLevelAttributes()){
			if (la.getIRI().equalsIgnoreCase(levelAttributeIRI)) return la;
		}
		return null;
	}

	/**
	 * Adds a new level attribute to the list of level attributes.
	 * @param levelIRI The level to which the attribute will be added.
	 * @param levelAttributeIRI The level attribute IRI
	 */
	public void addLevelAttribute(String levelIRI, String levelAttributeIRI){
		ALevelMemberCollection levelMembers=ds.getDimensionLevelMembers().get(levelIRI);
		ALevel level=null;
		// Does nothing for a level whose members have not been collected.
		if (levelMembers!=null){
			level=levelMembers.getLevel();
			// An attribute IRI already known, compared case-insensitively, is shared among levels
			// instead of being created again.
			ALevelAttribute la=getLevelAttribute(levelAttributeIRI);
			if (la==null){
				la = new ALevelAttribute(levelAttributeIRI,level,IRIHandler.getLastIRIWord(levelAttributeIRI));
				ds.getLevelAttributes().add(la);
			}else{
				la.addLevel(level);
			}
			level.addAttribute(la);
			levelMembers.addLevelAttributeProperty(levelAttributeIRI);			
		}
	}

	/**
	 * Prints retrieval statistics for development purposes.
	 */
	public void printStatisticsToLog() {
		statManager.printStatistics();		
	}

	/**
	 * Serialize & Print the collected K multidimensional statistics to a file with RDF triples.
	 * @param fileName The output file name
	 */
	public void printToFile(String fileName){
		PrintWriter out = null;
		try{
			out = new PrintWriter(new BufferedWriter(new FileWriter(fileName)));
			// Prefixes go first so that the triples after them can use the prefixed names.
			out.println(iriHandler.getPrefixes());
			// Roll-up properties are gathered again before serialising, so the output reflects
			// every level added so far.
			ds.recollectRollupPropertiesToAll();
			out.println(ds.toRDF(iriHandler));
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			// The file is closed even when serialisation fails. Failures are only printed, never
			// thrown.
			try{
				if(out != null) out.close(); 
			}catch(Exception e2){
				e2.printStackTrace();
			}
		}
	}
	
	public String generateAllLevelTriples(){
		String triples="";
		if (ds!=null && ds.getDimensions()!=null){
			ArrayList<ADimension> dimensions=ds.getDimensions();
			for(ADimension d: dimensions){
				String allLevelIRI=d.getIRI()+"/allLevel";
				triples += "<"+allLevelIRI+">"+ " a qb4o:LevelProperty";
				if (d.getLabel() != null )
					triples +=";\n rdfs:label \""+ d.getLabel() + "AllLevel" +"\"@en.\n";
				else
					triples+=". \n";
			}
			return triples;
		}
		else
			return null;
	}

	/**
	 * Loads the collected multidimensional structure definition into the user-defined SWT tree.
	 * @param tree A SWT tree for Cube
	 */
	public void getTreeItems(Tree tree) {
		ds.getCube().getTreeItems(tree);
	}
	
	/**
	 * Sets the default aggregation function, which will be used for all the measures.
	 * @param afString Type of aggregation function as String
	 */
	public void setDefaultAggF(String afString){
		// Case-insensitive. An unrecognised name leaves the current function unchanged.
		if (afString.equalsIgnoreCase("AVG")) defaultAggF=AAggregationFunction.AggF.Avg;
		else if (afString.equalsIgnoreCase("COUNT")) defaultAggF=AAggregationFunction.AggF.Count;
		else if (afString.equalsIgnoreCase("MIN")) defaultAggF=AAggregationFunction.AggF.Min;
		else if (afString.equalsIgnoreCase("MAX")) defaultAggF=AAggregationFunction.AggF.Max;
		else if (afString.equalsIgnoreCase("SUM")) defaultAggF=AAggregationFunction.AggF.Sum;
	}
	
	/**
	 * Gets the type of aggregation function as String.
	 * @return The aggregation function type
	 */
	public String getDefaultAggFasString(){
		// Returns an empty string for any function not listed here.
		String aggF="";
		if (defaultAggF==AAggregationFunction.AggF.Avg) aggF="AVG";
		else if (defaultAggF==AAggregationFunction.AggF.Count) aggF="COUNT";
		else if (defaultAggF==AAggregationFunction.AggF.Min) aggF="MIN";
		else if (defaultAggF==AAggregationFunction.AggF.Max) aggF="MAX";
		else if (defaultAggF==AAggregationFunction.AggF.Sum) aggF="SUM";
		return aggF;
	}
	
	/**
	 * Retrieves the number of retrieved triples for development purposes.
	 * @return The Count of all the collected triples
	 */
	public int getTriplesCount() {
		if (ds!=null)
			return ds.getTriplesCount();
		else
			return 0;
	}

	/**
	 * Gets the value of the delta parameter, provided by the user.
	 * During the the search we check if each property occurs in at least delta of the observation set.
	 * @return An integer value of the delta parameter
	 */
	public int getDelta() {
		return delta;
	}

	/**
	 * Sets the value of the delta parameter, provided by the user.
	 * @param delta The value of the delta parameter
	 */ 
	public void setDelta(int delta) {
		this.delta = delta;
	}

	/**
	 * Gets the minimal cardinality of to-one property within a data set (number of to-one subgraphs).
	 * @return The integer value of the minimal cardinality
	 */
	public int getMinCardinality() {
		return minCardinality;
	}

	/**
	 * Sets the minimal cardinality of to-one property within a data set (number of to-one subgraphs).
	 * @param minCardinality The value of the minimal cardinality
	 */
	public void setMinCardinality(int minCardinality) {
		this.minCardinality = minCardinality;
	}
	
	/**
	 * Sets the base of the source used in the redefinition of IRIs
	 * @param iriBase The base of data source
	 */
	public void setIRIBase(String iriBase) {
		// Replaces the whole handler, so a prefix set before this call is not carried over; set
		// the base first.
		iriHandler=new IRIHandler(iriBase);
	}
	
	/**
	 * Gets the value of the base of the data source.
	 * @return The base of data source
	 */
	public String getUserDefinedBase() {
		return iriHandler.getUserDefinedBase();
	}

	/**
	 * Sets the user defined IRI prefix used in the redefinition.
	 * @param iriPrefix The IRI prefix
	 */
	public void setIRIPrefix(String iriPrefix) {
		iriHandler.setIriPrefix(iriPrefix);
	}
	
	/**
	 * Gets the prefix which is used in the redefinition of IRIs.
	 * @return The IRI prefix used in the redefinition of IRIs
	 */
	public String getIRIPrefix() {
		return iriHandler.getIriPrefix();
	}

	/**
	 * Sets the title of the redefined dataset.
	 * @param title The title of the dataset
	 */
	public void setTitle(String title) {
		// Does nothing until a dataset has been created by redefineCubeSchema.
		if (ds!=null) ds.setTitle(title);
	}
	
	/**
	 * Gets the title of the redefined dataset.
	 * @return The title of the dataset
	 */
	public String getTitle() {
		if (ds!=null) return ds.getTitle();
		else return "";
	}
	
	/**
	 * Gets the number of collected triples (used for statistical purposes).
	 * @return The number of the collected K statistics triples
	 */
	public int getNumberOfTriples() {
		if (ds!=null)
			return ds.getNumberOfTriples();
		else 
			return 0;
	}
	
	/**
	 * Query any SPARQL endpoint.
	 * @param aQuery The query string
	 * @param endpoint The target endpoint
	 * @return The data retrieved from the query
	 */
	public ResultSet runAQuery(String aQuery, String endpoint){
		Query query = QueryFactory.create(aQuery);
		QueryExecution qExe = QueryExecutionFactory.sparqlService(endpoint, query);
		ResultSet results = qExe.execSelect();
		queryCount++;
		return results;
	}
}
