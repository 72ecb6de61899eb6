/*
 * Holds one level member: its IRI, the level it belongs to and, for each property IRI, the list of
 * object values recorded for it. Callers pass toRDF the property IRIs to treat as rollups, as
 * attributes, and as attributes whose values are IRIs. Only properties named in those lists are
 * written, and getTriplesCount takes the same lists to count what toRDF would emit.
 */
package enrichment.structures;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class ALevelMember {
	private String IRI;
	private ALevel level;
	/**
	 * Keys are property IRIs; each value list keeps every object in insertion order, duplicates
	 * included.
	 */
	private HashMap<String, ArrayList<String>> propertyInstances;

	/**
	 * Stores the given map itself, so later additions through addPropertyInstance also show up in
	 * the caller's map.
	 */
	public ALevelMember(String iri, ALevel level,
			HashMap<String, ArrayList<String>> properties) {
		super();
		IRI = iri;
		this.level = level;
		propertyInstances = properties;
	}

	public ALevelMember(String iri, ALevel level) {
		super();
		IRI = iri;
		this.level = level;
		propertyInstances = new HashMap<String, ArrayList<String>>();
	}

	public void addPropertyInstance(String propertyIRI, String objectIRI) {

		// A key can be present with a null list when the map came from the constructor, so the
		// list is created at that point.
		if (propertyInstances.containsKey(propertyIRI)) {
			ArrayList<String> objects = propertyInstances.get(propertyIRI);
			if (objects == null) {
				objects = new ArrayList<String>();
				propertyInstances.put(propertyIRI, objects);
			}

			objects.add(objectIRI);
		} else {
			ArrayList<String> objects = new ArrayList<String>();
			objects.add(objectIRI);
			propertyInstances.put(propertyIRI, objects);
		}
	}

	// Getters and Setters
	public String getIRI() {
		return IRI;
	}

	public void setIRI(String iRI) {
		IRI = iRI;
	}

	public ALevel getLevel() {
		return level;
	}

	public void setLevel(ALevel level) {
		this.level = level;
	}

	public HashMap<String, ArrayList<String>> getPropertyInstances() {
		return propertyInstances;
	}

	public void setPropertyInstances(
			HashMap<String, ArrayList<String>> properties) {
		this.propertyInstances = properties;
	}

	public String toRDF(ArrayList<String> rollupProperties,
			ArrayList<String> attributeProperties,
			ArrayList<String> iriAttributeProperties, ADataset ds) {

		String triples = "";

		triples += "<" + IRI + ">" + " a qb4o:LevelMember; \n";
		ds.addTriple();

		triples += " qb4o:memberOf <" + level.getIRI() + ">";
		ds.addTriple();

		// Add roll up relations
		Iterator<String> i = rollupProperties.iterator();

		while (i.hasNext()) {

			String rollup = i.next();
			ArrayList<String> objects = propertyInstances.get(rollup);

			if (objects != null) {
				Iterator<String> it = objects.iterator();

				while (it.hasNext()) {

					String object = it.next();
					triples += ";\n";

					triples += " skos:broader <" + object + ">";
					ds.addTriple();

					if (it.hasNext())
						triples += "\n";
				}
			}
		}

		// Add attributes
		Iterator<String> ii = attributeProperties.iterator();

		while (ii.hasNext()) {

			String attribute = ii.next();
			ArrayList<String> objects = propertyInstances.get(attribute);

			if (objects != null) {
				Iterator<String> it = objects.iterator();

				// Some (other) properties may not come with an instance
				// even if that exists in the property listing part
				while (it.hasNext()) {

					String object = it.next();
					triples += ";\n";

					// Values of IRI-valued attributes are put in angle brackets; other values are
					// written verbatim, so any quoting or datatype must already be part of the
					// stored string.
					if (iriAttributeProperties.contains(attribute))
						triples += " <" + attribute + "> " + "<" + object + ">";
					else
						triples += " <" + attribute + "> " + object;

					ds.addTriple();

					if (it.hasNext())
						triples += "\n";
				}
			}
		}

		// No statement above ends with a period, so this one closes the member's whole
		// description.
		triples += ".\n";

		return triples;
	}

	/**
	 * Example: one rollup property with two objects and one attribute with one value gives 2 + 2 +
	 * 1 = 5; the list of IRI-valued attributes does not change the count.
	 */
	public int getTriplesCount(ArrayList<String> rollupProperties,
			ArrayList<String> attributeProperties,
			ArrayList<String> iriAttributeProperties) {

		int triplesCount = 0;
		
		triplesCount++;
		
		triplesCount++;

		// Add roll up relations
		Iterator<String> i = rollupProperties.iterator();

		while (i.hasNext()) {

			String rollup = i.next();
			ArrayList<String> objects = propertyInstances.get(rollup);

			if (objects != null) {
				Iterator<String> it = objects.iterator();

				while (it.hasNext()) {

					it.next();
					
					triplesCount++;
				}
			}
		}

		// Add attributes
		Iterator<String> ii = attributeProperties.iterator();

		while (ii.hasNext()) {

			String attribute = ii.next();
			ArrayList<String> objects = propertyInstances.get(attribute);

			if (objects != null) {
				Iterator<String> it = objects.iterator();

				// Some (other) properties may not come with an instance
				// even if that exists in the property listing part
				while (it.hasNext()) {

					it.next();

					triplesCount++;
				}
			}
		}
		
		return triplesCount;
	}
}
