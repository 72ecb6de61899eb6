/*
 * Pairs a dimension with the base level it is used at and a cardinality, and writes the qb4o:level
 * and qb4o:cardinality part of a component block. toRDF raises the dataset's triple counter once
 * per triple it writes. getTriplesCount returns the same total of two, so the two methods must
 * change together. getTreeItems draws the dimension, its base level and each hierarchy with its
 * levels and attributes as SWT tree nodes.
 */
package enrichment.structures;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.TreeItem;

public class AUsedDimension {

	private ADimension dimension;
	private ALevel baseLevel;
	private ACardinality cardinality;
	
	public AUsedDimension(ADimension dimension, ALevel baseLevel, ACardinality cardinality) {
		this.dimension = dimension;
		this.baseLevel = baseLevel;
		this.cardinality = cardinality;
	}
	
	public ADimension getDimension() {
		return dimension;
	}

	public void setDimension(ADimension dimension) {
		this.dimension = dimension;
	}

	public ALevel getBaseLevel() {
		return baseLevel;
	}

	public void setBaseLevel(ALevel baseLevel) {
		this.baseLevel = baseLevel;
	}

	public ACardinality getCardinality() {
		return cardinality;
	}

	public void setCardinality(ACardinality cardinality) {
		this.cardinality = cardinality;
	}

	public String toRDF(ADataset ds) {
		String triples = "";
		
		// Starts with a space and ends with ";\n" so it continues a subject written elsewhere;
		// nothing is appended after the cardinality text here.
		triples+=" qb4o:level"+" <"+getBaseLevel().getIRI()+">"+";\n";
		ds.addTriple();
		triples+="  qb4o:cardinality "+getCardinality().toRDF();
		ds.addTriple();
		return triples;
	}
	
	/**
	 * Each node stores its IRI as widget data under its label as the key.
	 */
	public void getTreeItems(TreeItem dimensionItems){
		TreeItem dimensionItem=new TreeItem(dimensionItems,SWT.NULL);
		dimensionItem.setText("Dimension: "+dimension.getLabel());
		dimensionItem.setData(dimension.getLabel(), dimension.getIRI());
		TreeItem baseLevelItem=new TreeItem(dimensionItem,SWT.NULL);
		baseLevelItem.setText("Base Level: "+baseLevel.getLabel());
		baseLevelItem.setData(baseLevel.getLabel(), baseLevel.getIRI());
		for (AHierarchy h: dimension.getHierarchies()){
			TreeItem hierarchyItem=new TreeItem(dimensionItem,SWT.NULL);
			hierarchyItem.setText("Hierarchy: "+h.getLabel());
			hierarchyItem.setData(h.getLabel(), h.getIRI());
			ArrayList<ALevel> levelsList=h.getLevels();
			// Walks the level list backward, so the last listed level is shown first; with three
			// levels, get(i-1) reads indexes 2, 1, then 0.
			for(int i=levelsList.size();i>0;i--){
				TreeItem levelItem=new TreeItem(hierarchyItem,SWT.NULL);
				levelItem.setText("Level: "+levelsList.get(i-1).getLabel());
				levelItem.setData(levelsList.get(i-1).getLabel(), levelsList.get(i-1).getIRI());
				ArrayList<ALevelAttribute> attributeList=levelsList.get(i-1).getAttributes();
				for(ALevelAttribute a: attributeList){
					TreeItem attributeItem=new TreeItem(levelItem,SWT.NULL);
					attributeItem.setText("Attribute: "+a.getLabel());
					attributeItem.setData(a.getLabel(), a.getIRI());
				}
			}
		}
	}
	
	/**
	 * Two, one for each addTriple call in toRDF.
	 */
	public int getTriplesCount(){
		int triplesCount=0;
		
		triplesCount++;
		triplesCount++;
		
		return triplesCount;
	}
	
}
