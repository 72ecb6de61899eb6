/*
 * Collects per-level retrieval timings, keyed by level IRI, plus one dataset-structure timing, and
 * renders them beside level statistics derived from the dataset as text reports. The add methods
 * keep the first timing recorded for an IRI, while addLevelMemberRTapprox derives a member timing
 * from an already recorded properties timing. Both report builders recompute ADatasetStatistics
 * from ds on every call, and printStatistics writes both reports to one file. Timings should be
 * recorded before reports are built, otherwise the affected levels show null or NaN.
 */
package enrichment;

import enrichment.statistics.ADatasetStatistics;
import enrichment.statistics.ALevelStatistics;
import enrichment.structures.ADataset;
import enrichment.structures.ALevelMemberCollection;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class StatisticsManager {
    
    private ADataset ds;
    private double dsdRetrievalTime = 0.0;
    /**
     * Member retrieval time per level IRI, reported as seconds.
     */
    private HashMap<String, Double> levelMembersRT;
    /**
     * Time to retrieve all properties of all members of a level, per level IRI.
     */
    private HashMap<String, Double> memberPropertiesRT;
    
    public StatisticsManager(ADataset ds) {
            this.ds = ds;
            this.dsdRetrievalTime = 0d;
            this.levelMembersRT = new HashMap<String, Double>();
            this.memberPropertiesRT = new HashMap<String, Double>();
    }
    public void addLevelMemberRT(String levelIRI, double time)
    {
        // The first time recorded for an IRI wins, and later calls for the same IRI are ignored.
        if (!this.levelMembersRT.containsKey(levelIRI)) {
            this.levelMembersRT.put(levelIRI, time);
        }
       
    }
    
    public void addMemberPropertiesRT(String levelIRI, double time)
    {
        // As in addLevelMemberRT, a repeated IRI keeps its first time.
        if (!this.memberPropertiesRT.containsKey(levelIRI)) {
            this.memberPropertiesRT.put(levelIRI, time);
        }
       
    }
    /**
     * Estimates the member retrieval time of a new level as the child level's properties time
     * divided by the child's average out-degree. For example, 6.0 seconds with an average of 3.0
     * gives 2.0 seconds. An average of zero yields Infinity, or NaN when the time is also zero.
     */
    public void addLevelMemberRTapprox(String newLevelIRI, ALevelMemberCollection collection){
        //get the statistics for the given collection
        String childLevelIRI =  collection.getLevel().getIRI();
        ALevelStatistics tempStat = new ALevelStatistics(childLevelIRI);
        tempStat.populateStatistics(collection);
        //get the timing for the parent level
        double approxTime = this.memberPropertiesRT.get(childLevelIRI) / tempStat.getOutDegreeAvg();
        // Unlike the add methods, put replaces any time already stored for newLevelIRI.
        levelMembersRT.put(newLevelIRI, approxTime);
    }

    public String getCompleteStatistics(){
        
        // Returned unchanged when no dataset is set.
        String output = "The dataset for statistics not set!";
        if (this.ds !=null) {
            
            output = "Statistics for the datset:\t" + ds.getIRI() + "\n";
            ADatasetStatistics dsStat = new ADatasetStatistics(ds.getIRI());
            // Statistics are rebuilt from the dataset on each call, not cached.
            dsStat.populateStatistics(ds);
            output += "Time for the initial dataset structure retrieval:\t" + dsdRetrievalTime + "\n\n";
            output += "Statistics for the dataset levels:" + "\n\n" ;
            Iterator<Map.Entry<String, ALevelStatistics>> it = dsStat.getLevelsStatistics().entrySet().iterator();
              while (it.hasNext()) {
                 Map.Entry<String, ALevelStatistics> pair = it.next();
                 ALevelStatistics lms = pair.getValue();
                 output += lms.toString() + "\n";
                 // A level with no recorded time prints as "null", because get returns null for a
                 // missing key.
                 output += "Retrieval time for the level members:\t" + this.levelMembersRT.get(lms.getLevelIRI()) +" seconds. " + "\n";
                 output += "Retrieval time for all properties of all level members: \t" + this.memberPropertiesRT.get(lms.getLevelIRI()) +" seconds. " + "\n\n";
                 
              }
           
        }
        return output;
    }

    public String getCompleteStatisticsTableFormat(){
        
        String output = "The dataset for statistics not set!";
        if (this.ds !=null) {
            
            output = "Statistics for the datset:\t" + ds.getIRI() + "\n";
            ADatasetStatistics dsStat = new ADatasetStatistics(ds.getIRI());
            dsStat.populateStatistics(ds);
            output += "Time for the initial dataset structure retrieval:\t" + dsdRetrievalTime + "\n\n";
            output += "Statistics for the dataset levels:" + "\n\n" ;
            
            output += "Members time| " + "\t";
            output += "Properties time| " + "\t";
            output += "Members number| " + "\t";
            output += "Min out-degree| " + "\t";
            output += "Max out-degree| " + "\t";
            output += "Avg out-degree| " + "\t";
            output += "Total prop num| " + "\t";
            output += "Level IRI" + "\n";
            
            Iterator<Map.Entry<String, ALevelStatistics>> it = dsStat.getLevelsStatistics().entrySet().iterator();
              while (it.hasNext()) {
                 Map.Entry<String, ALevelStatistics> pair = it.next();
                 ALevelStatistics lms = pair.getValue();
                 // Formats with five decimals, so 1.5 prints as "1.50000" and NaN prints as the
                 // format's NaN symbol.
                 DecimalFormat numberFormat = new DecimalFormat("0.00000");
            
                 // A level with no recorded time shows NaN.
                 output += numberFormat.format(this.levelMembersRT.getOrDefault(lms.getLevelIRI(), Double.NaN)) +" \t\t\t";
                 output += numberFormat.format(this.memberPropertiesRT.getOrDefault(lms.getLevelIRI(), Double.NaN)) +" \t\t\t";
                 output += lms.printAsTable() + "\n";
                 
              }
           
        }
        return output;
    }
    
    public double getDsdRetrievalTime() {
        return dsdRetrievalTime;
    }

    public void setDsdRetrievalTime(double dsdRetrievalTime) {
        this.dsdRetrievalTime = dsdRetrievalTime;
    }

    public HashMap<String, Double> getLevelMembersRT() {
        return levelMembersRT;
    }

    public void setLevelMembersRT(HashMap<String, Double> levelMembersRT) {
        this.levelMembersRT = levelMembersRT;
    }

    public HashMap<String, Double> getMemberPropertiesRT() {
        return memberPropertiesRT;
    }

    public void setMemberPropertiesRT(HashMap<String, Double> memberPropertiesRT) {
        this.memberPropertiesRT = memberPropertiesRT;
    }

    public ADataset getDs() {
        return ds;
    }

    public void setDs(ADataset ds) {
        this.ds = ds;
    }
    
    public void printStatistics(){
            PrintWriter out = null;
            try {
                // FileWriter creates or truncates statistics.txt relative to the working
                // directory, so each call replaces the previous report.
                out = new PrintWriter(new BufferedWriter(new FileWriter("statistics.txt")));
                out.println( this.getCompleteStatistics() );
                out.println( "\n\n" + this.getCompleteStatisticsTableFormat() );
                
            } catch (Exception e) {
                    e.printStackTrace();
            }finally{
                    try {
                            // out stays null if opening the file failed, so there is nothing to
                            // close.
                            if(out != null)
                                    out.close();
                    } catch (Exception e2) {
                            e2.printStackTrace();
                    }
            }
    }
    
}
