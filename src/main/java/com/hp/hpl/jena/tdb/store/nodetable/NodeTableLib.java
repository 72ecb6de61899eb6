/*
 * Prints to standard output each (NodeId, Node) pair that the table's all() iterator yields, one
 * pair per line, after an optional label line.
 */
package com.hp.hpl.jena.tdb.store.nodetable;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.tdb.store.NodeId;

import java.util.Iterator;

import org.apache.jena.atlas.lib.Pair;

public class NodeTableLib 
{
    public static void print(String label, NodeTable nodeTable)
    {
        // A null label skips the header line.
        if ( label != null )
            System.out.println(label) ;
        
        Iterator< Pair<NodeId, Node> > iter = nodeTable.all() ;
        for(; iter.hasNext() ; )
        {
            Pair<NodeId, Node> x = iter.next() ;
            NodeId nodeId = x.getLeft() ;
            Node node = x.getRight() ;
            System.out.println(nodeId+" "+node) ;
        }
    } 
}
