package enrichment;

import com.ibm.icu.text.SimpleDateFormat;

import java.util.Date;

public class IRIHandler {
    private String userDefinedBase;
    private String baseIRI;
    private String iriPrefix;
    /**
     * These counters are static, so numbering is shared by every handler in the JVM, not restarted
     * per instance.
     */
    private static int dimensionID = 0;
    private static int hierarchyID = 0;
    private static int blankNodeID = 0;
    
    public IRIHandler(){
        this.userDefinedBase = "http://example.com/";
        // baseIRI is fixed here; a later setUserDefinedBase does not change it.
        baseIRI = this.userDefinedBase + getTimestampPrefix() + "/cube#";
        iriPrefix = "ex";
    }
    public IRIHandler(String userDefinedBase){
        this.userDefinedBase = userDefinedBase;
        baseIRI = this.userDefinedBase + getTimestampPrefix() + "/cube#";
        iriPrefix = "ex";
    }
    public IRIHandler(String userDefinedBase, String iriPrefix){
        this.userDefinedBase = userDefinedBase;
        baseIRI = this.userDefinedBase + getTimestampPrefix() + "/cube#";
        this.iriPrefix = iriPrefix;
    }
    
    /**
     * "HH" is the 24-hour field, so runs twelve hours apart get different prefixes.
     */
    public static String getTimestampPrefix(){   
        //returns iri prefix according to the current timestamp
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd/HH/mm/ss");
        Date date = new Date();
        return dateFormat.format(date).toString() ;
    }
    /**
     * generates a new IRI based on the next integer.
     * @return new dimension IRI
     */
    public String createDimensionIRIwithPrefix(){
        // Pre-increment makes the first IRI "ex:dimension1", never 0.
        return iriPrefix + ":dimension" + (++dimensionID);
    }
    /**
     * generates a new IRI based on the next integer.
     * @return new hierarchy IRI
     */
    public String createHierarchyIRIwithPrefix(){
        return iriPrefix + ":hierarchy" + (++hierarchyID);
    }
    
    public String createBlankNodeID(){
        // Shares the static counter's sequence, so blank node labels stay unique across handlers.
        return "_:hs" + (++blankNodeID);
    }
    
    /** generates a new iri as part of the current dataset*/    
    public String createNewDSDIRI(String oldDSD) {
            String iriEnding = getLastIRIWord(oldDSD);
            return iriPrefix + ":" + iriEnding;
    }
    protected String getPrefixes(){
        return "# PREFIXES # \n"
                + "@prefix qb4o: <http://purl.org/qb4olap/cubes#>." + "\n"
                + "@prefix rdfs: <http://www.w3.org/2000/01/rdf-schema#>." + "\n"
                + "@prefix rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#>." + "\n"
                + "@prefix skos: <http://www.w3.org/2004/02/skos/core#> ." + "\n"
                + "@prefix qb: <http://purl.org/linked-data/cube#>. " + "\n"
                + "@prefix dct: <http://purl.org/dc/terms/>. " + "\n"
                + "@prefix " + iriPrefix + ": <" + baseIRI + ">." + "\n";
    }

    /** returns the last part of the IRI after the final '/', '#' and ':'*/
    public static String getLastIRIWord(String iri) {
            String []slashTokens = iri.split("/");
            String []hashTagTokens = slashTokens[slashTokens.length-1].split("#");
            String []colonTagTokens = hashTagTokens[hashTagTokens.length-1].split(":");
            String iriEnding = colonTagTokens[colonTagTokens.length-1];
            return iriEnding;

    }


    public String getBaseIRI() {
        return baseIRI;
    }
    public String getUserDefinedBase() {
        return userDefinedBase;
    }
    public void setUserDefinedBase(String userDefinedBase) {
        this.userDefinedBase = userDefinedBase;
    }

    public void setBaseIRI(String baseIRI) {
        this.baseIRI = baseIRI;
    }
    public String getIriPrefix() {
        return iriPrefix;
    }

    public void setIriPrefix(String iriPrefix) {
        this.iriPrefix = iriPrefix;
    }

}
