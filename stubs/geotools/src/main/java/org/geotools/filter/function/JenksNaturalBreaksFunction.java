/*
 * Stand-in for GeoTools (GT 19 era), which no reachable registry serves. Written from the
 * server's callers: only the members they use.
 */
package org.geotools.filter.function;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureIterator;
import org.geotools.filter.Values;
import org.opengis.filter.expression.Expression;
import org.opengis.filter.expression.Function;

/**
 * Jenks natural breaks of a numeric property over a feature collection: the classes that keep the
 * variance within each class smallest. Parameters: the property, the number of classes.
 */
public class JenksNaturalBreaksFunction implements Function {
	private List<Expression> parameters = new ArrayList<Expression>();

	@Override
	public String getName() {
		return "Jenks";
	}

	@Override
	public List<Expression> getParameters() {
		return parameters;
	}

	public void setParameters(List<Expression> parameters) {
		this.parameters = new ArrayList<Expression>(parameters);
	}

	@Override
	public Object evaluate(Object object) {
		if (!(object instanceof FeatureCollection)) {
			return null;
		}
		List<Double> values = new ArrayList<Double>();
		try (FeatureIterator<?> features = ((FeatureCollection<?, ?>) object).features()) {
			while (features.hasNext()) {
				Double value = Values.number(parameters.get(0).evaluate(features.next()));
				if (value != null) {
					values.add(value);
				}
			}
		}
		Double classes = Values.number(parameters.get(1).evaluate(null));
		if (values.isEmpty() || classes == null) {
			return null;
		}
		Collections.sort(values);
		int k = Math.min(classes.intValue(), values.size());
		int n = values.size();
		double[][] lower = new double[n + 1][k + 1];
		double[][] variance = new double[n + 1][k + 1];
		for (int j = 1; j <= k; j++) {
			lower[1][j] = 1;
			for (int i = 2; i <= n; i++) {
				variance[i][j] = Double.MAX_VALUE;
			}
		}
		for (int l = 2; l <= n; l++) {
			double sum = 0;
			double sumSquares = 0;
			double count = 0;
			double v = 0;
			for (int m = 1; m <= l; m++) {
				int i = l - m + 1;
				double value = values.get(i - 1);
				sumSquares += value * value;
				sum += value;
				count++;
				v = sumSquares - (sum * sum) / count;
				if (i > 1) {
					for (int j = 2; j <= k; j++) {
						if (variance[l][j] >= v + variance[i - 1][j - 1]) {
							lower[l][j] = i;
							variance[l][j] = v + variance[i - 1][j - 1];
						}
					}
				}
			}
			lower[l][1] = 1;
			variance[l][1] = v;
		}
		Comparable<?>[] min = new Comparable<?>[k];
		Comparable<?>[] max = new Comparable<?>[k];
		int last = n;
		for (int j = k; j >= 1; j--) {
			int first = (int) lower[last][j];
			min[j - 1] = values.get(first - 1);
			max[j - 1] = values.get(last - 1);
			last = first - 1;
		}
		return new RangedClassifier(min, max);
	}

	@Override
	public <T> T evaluate(Object object, Class<T> context) {
		return context.cast(evaluate(object));
	}
}
