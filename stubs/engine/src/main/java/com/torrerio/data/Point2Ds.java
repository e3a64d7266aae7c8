package com.torrerio.data;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for the native engine's Java API: an ordered collection of Point2D values.
 */
public class Point2Ds implements Iterable<Point2D> {
	private final List<Point2D> m_points = new ArrayList<Point2D>();

	public Point2Ds() {
	}

	public Point2Ds(Point2D[] points) {
		addRange(points);
	}

	public Point2Ds(Point2Ds points) {
		for (Point2D point : points.m_points) {
			m_points.add(point.clone());
		}
	}

	public int getCount() {
		return m_points.size();
	}

	public Point2D getItem(int index) {
		return m_points.get(index).clone();
	}

	public void setItem(int index, Point2D point) {
		m_points.set(index, point.clone());
	}

	public int add(Point2D point) {
		m_points.add(point.clone());
		return m_points.size() - 1;
	}

	public int addRange(Point2D[] points) {
		for (Point2D point : points) {
			add(point);
		}
		return m_points.size();
	}

	public boolean insert(int index, Point2D point) {
		m_points.add(index, point.clone());
		return true;
	}

	public boolean remove(int index) {
		m_points.remove(index);
		return true;
	}

	public void clear() {
		m_points.clear();
	}

	public Point2D[] toArray() {
		Point2D[] result = new Point2D[m_points.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = m_points.get(i).clone();
		}
		return result;
	}

	@Override
	public Point2Ds clone() {
		return new Point2Ds(this);
	}

	@Override
	public Iterator<Point2D> iterator() {
		return m_points.iterator();
	}
}
