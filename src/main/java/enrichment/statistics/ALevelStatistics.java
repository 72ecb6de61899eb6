/*
 * Computes out-degree figures for the members of one level, where a member's out-degree is the
 * total number of values across all its property lists. populateStatistics fills the count, min,
 * max, sum and average in a single pass and then sets statisticsExtracted. toString and
 * printAsTable check that flag and print only a placeholder until it is set.
 */
package enrichment.statistics;

import enrichment.structures.ALevelMember;
import enrichment.structures.ALevelMemberCollection;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class ALevelStatistics {
	private String levelIRI = "";
	private int numberOfLevelMembers = 0;
	private int outDegreeMin = 0;
	private int outDegreeMax = 0;
	private double outDegreeAvg = 0;
	private int outDegreeSum = 0;
	/**
	 * Stays false until populateStatistics finishes; both report methods depend on it.
	 */
	private boolean statisticsExtracted = false;

	public ALevelStatistics(String levelIRI) {
		this.levelIRI = levelIRI;
	}

	public void populateStatistics(ALevelMemberCollection lmc) {
		int sumOfOutDegree = 0;
		numberOfLevelMembers = lmc.getLevelMembers().size();
		// -1 marks that no member has been seen yet; with an empty collection it stays -1.
		outDegreeMin = -1;
		Iterator<Map.Entry<String, ALevelMember>> it = lmc.getLevelMembers().entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, ALevelMember> pair = it.next();
			ALevelMember lm = pair.getValue();
			int outDegree = 0;
			Iterator<Map.Entry<String, ArrayList<String>>> it2 = lm.getPropertyInstances().entrySet().iterator();
			while (it2.hasNext()) {
				Map.Entry<String, ArrayList<String>> pair2 = it2.next();
				// Adds the number of values in each property list, e.g. lists of sizes 2 and 3
				// give an out-degree of 5.
				outDegree += pair2.getValue().size();
			}
			sumOfOutDegree += outDegree;
			// The first member seeds the minimum; later members can only lower it.
			if (outDegreeMin == -1) {
				outDegreeMin = outDegree;
			} else if (outDegreeMin > outDegree) {
				outDegreeMin = outDegree;
			}
			if (outDegreeMax < outDegree) {
				outDegreeMax = outDegree;
			}
		}
		// The guard skips the division when there are zero members, which would otherwise give
		// NaN.
		if (numberOfLevelMembers > 0) {
			// Multiplying by 1.0 forces floating-point division: a sum of 7 over 2 members gives
			// 3.5, not 3.
			outDegreeAvg = (1.0 * sumOfOutDegree) / numberOfLevelMembers;
		}
		outDegreeSum = sumOfOutDegree;
		statisticsExtracted = true;
	}

	public int getNumberOfLevelMembers() {
		return numberOfLevelMembers;
	}

	public void setNumberOfLevelMembers(int numberOfLevelMembers) {
		this.numberOfLevelMembers = numberOfLevelMembers;
	}

	public int getOutDegreeMin() {
		return outDegreeMin;
	}

	public void setOutDegreeMin(int outDegreeMin) {
		this.outDegreeMin = outDegreeMin;
	}

	public int getOutDegreeMax() {
		return outDegreeMax;
	}

	public void setOutDegreeMax(int outDegreeMax) {
		this.outDegreeMax = outDegreeMax;
	}

	public double getOutDegreeAvg() {
		return outDegreeAvg;
	}

	public void setOutDegreeAvg(double outDegreeAvg) {
		this.outDegreeAvg = outDegreeAvg;
	}

	public boolean isStatisticsExtracted() {
		return statisticsExtracted;
	}

	public void setStatisticsExtracted(boolean statisticsExtracted) {
		this.statisticsExtracted = statisticsExtracted;
	}

	public String getLevelIRI() {
		return levelIRI;
	}

	public void setLevelIRI(String levelIRI) {
		this.levelIRI = levelIRI;
	}

	public int getOutDegreeSum() {
		return outDegreeSum;
	}

	public void setOutDegreeSum(int outDegreeSum) {
		this.outDegreeSum = outDegreeSum;
	}

	@Override
	public String toString() {
		String output = "Statistics not collected!";

		if (statisticsExtracted) {
			output = "Statistics for level:\t" + levelIRI + "\n";
			output += "Number of level members:\t" + numberOfLevelMembers + "\n";
			output += "Minimum out-degree of a level member: \t" + outDegreeMin + "\n";
			output += "Maximum out-degree of a level member: \t" + outDegreeMax + "\n";
			output += "Average out-degree of a level member: \t" + outDegreeAvg + "\n";
			output += "Total number of all out-going properties: \t" + outDegreeSum + "\n";
		}

		return output;
	}
	
	public String printAsTable(){
		String output = "Statistics not collected!";
		// Applies five decimals to every column, integers included, so 12 members print as
		// 12.00000 and an average of 2.5 as 2.50000.
		DecimalFormat numberFormat = new DecimalFormat("0.00000");

		if (statisticsExtracted) {
			output = numberFormat.format(numberOfLevelMembers)+"\t\t\t";
			output += numberFormat.format(outDegreeMin)+"\t\t\t";
			output += numberFormat.format(outDegreeMax)+"\t\t\t";
			output += numberFormat.format(outDegreeAvg)+"\t\t\t";
			output += numberFormat.format(outDegreeSum)+"\t\t\t";
			// Columns are tab-separated, with the level IRI last.
			output += levelIRI;
		}
		return output;
		
	}

}
