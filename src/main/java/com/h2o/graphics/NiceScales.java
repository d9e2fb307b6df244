package com.h2o.graphics;

import com.h2o.Parameters;
import com.h2o.results.NiceScaleResult;
import com.h2o.util.LinearScale;

import java.util.Map;

/**
 * Compute 'nice' scales for a variable, based on given minimum and maximum values.
 * 
 */

public class NiceScales { 
		
	/**
	 * Constructor
	 *  
	 */
	public NiceScales(){}

	/** 
	 * Compute a 'nice' scale
	 * 
	 * @param parameters Parameters object containing data min and max, and requested number of ticks
	 * 
	 * @return NiceScaleResult Results object containing number of ticks, scale min and max
	 */

	public NiceScaleResult compute(Parameters parameters) {

		int nTicks = 0;
		double dataMin = 0, dataMax = 0;
		
		if (parameters != null) {						
			if (parameters.number_of_ticks != null && parameters.number_of_ticks.intValue() > 0) nTicks = parameters.number_of_ticks.intValue();	
			if (parameters.data_min != null) dataMin = parameters.data_min;
			if (parameters.data_max != null) dataMax = parameters.data_max;
		}		
		// Minimum must be strictly below maximum; when both are missing they default to 0 and this
		// throws.
		if (dataMin >= dataMax) throw new IllegalArgumentException("illegal data minimum and maximum");	

		NiceScaleResult result = new NiceScaleResult();

		Map<String, Double> scale = null;
		double niceness = 0;
		double [] range = new double [] {dataMin, dataMax};	
		int minTicks = 3;
		int maxTicks = 11;
		
		// An explicit tick count limits the search to that single count; otherwise 3 to 10 ticks
		// are tried.
		if (nTicks > 0) {
			minTicks = nTicks;
			maxTicks = nTicks + 1;
		}
		
		for (int i=minTicks; i<maxTicks; i++) {
			Map<String, Double> candidateScale = LinearScale.compute(range, i, .6);
			double candidateNiceness = candidateScale.get("niceness");
			// The first candidate is always taken; later ones replace it only when strictly nicer,
			// so ties keep the smaller tick count.
			if (i == minTicks || candidateNiceness > niceness) {
				scale = candidateScale;
				niceness = candidateNiceness;
			}
		}
		
	
		result.scale_min = scale.get("scaleMin");
		result.scale_max = scale.get("scaleMax");
		result.number_of_ticks = scale.get("numTicks");
	
		return result;
	}
}
