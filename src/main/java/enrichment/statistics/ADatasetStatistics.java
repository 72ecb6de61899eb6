/*
 * Collects per-level out-degree statistics for one dataset, keyed by level IRI. populateStatistics
 * walks the dataset's level-member collections and builds an ALevelStatistics for each one, while
 * addLevel lets callers insert statistics built elsewhere. toString then joins every level's
 * report under a dataset header.
 */
package enrichment.statistics;

import enrichment.structures.ADataset;
import enrichment.structures.ALevelMemberCollection;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ADatasetStatistics {
	private String datasetIRI = "";
	/**
	 * Keyed by level IRI; the getter returns this same map, so callers share it.
	 */
	private HashMap<String, ALevelStatistics> levelsStatistics;

	public ADatasetStatistics(String datasetIRI) {
		this.datasetIRI = datasetIRI;
		this.levelsStatistics = new HashMap<String, ALevelStatistics>();
	}

	/**
	 * Keeps the first statistics object seen for an IRI; a later one with the same IRI is ignored.
	 */
	public void addLevel(ALevelStatistics l) {
		if (!levelsStatistics.containsKey(l.getLevelIRI())) {
			levelsStatistics.put(l.getLevelIRI(), l);
		}
	}

	public void populateStatistics(ADataset ds) {
		HashMap<String, ALevelMemberCollection> levels = ds.getDimensionLevelMembers();
		Iterator<Map.Entry<String, ALevelMemberCollection>> it = levels.entrySet().iterator();

		while (it.hasNext()) {
			Map.Entry<String, ALevelMemberCollection> pair = it.next();
			ALevelMemberCollection lmc = pair.getValue();
			String levelIRI = pair.getKey();

			ALevelStatistics ls = new ALevelStatistics(levelIRI);
			ls.populateStatistics(lmc);
			// Unlike addLevel, put replaces any existing entry for this IRI.
			levelsStatistics.put(levelIRI, ls);

		}
	}

	public String getDatasetIRI() {
		return datasetIRI;
	}

	public void setDatasetIRI(String datasetIRI) {
		this.datasetIRI = datasetIRI;
	}

	public HashMap<String, ALevelStatistics> getLevelsStatistics() {
		return levelsStatistics;
	}

	public void setLevelsStatistics(HashMap<String, ALevelStatistics> levelsStatistics) {
		this.levelsStatistics = levelsStatistics;
	}

	@Override
	public String toString() {
		String output = "Statistics for dataset: \t" + datasetIRI + "\n";

		// HashMap iteration order is unspecified, so levels may print in any order.
		Iterator<Map.Entry<String, ALevelStatistics>> it = levelsStatistics.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, ALevelStatistics> pair = it.next();
			ALevelStatistics lms = pair.getValue();
			output += lms.toString() + "\n";
		}
		return output;
	}

}
