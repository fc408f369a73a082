/*
 * Reorders a tile vector by splitting it into `partitions` consecutive runs of
 * ceil(size/partitions) items and interleaving them, so output slot i*partitions+j gets item i of
 * run j; with 6 tiles and 2 partitions, [0,1,2,3,4,5] becomes [0,3,1,4,2,5].
 */
package com.aldalor.apps.zoom.server.access.util;

import java.util.Vector;

/**
	*  VectorPartitioner.java
	*/
public class VectorPartitioner {

	public static Vector partition(int partitions, Vector tiles) {
		try{

			int vectorLength = tiles.size();
			int numTilesPerRow = (int)Math.ceil(((double)vectorLength)/((double)partitions));
			Vector copiedVector = new Vector(vectorLength);
			copiedVector.setSize(vectorLength);
			
			for(int i=0;i<numTilesPerRow;i++){
				for(int j=0;j<partitions;j++){
					int idx = j*numTilesPerRow + i;
					if(idx < vectorLength)
						copiedVector.setElementAt(tiles.elementAt(idx),i*partitions + j);
				}
			}
			return copiedVector;
		}
		catch(ArrayIndexOutOfBoundsException aioobe){
			return null;
		}
	}
}
