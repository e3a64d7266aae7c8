package com.torrerio.data;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for the native engine's Java API: an ordered collection of Point3D values.
 */
public class Point3Ds implements Iterable<Point3D> {
	private final List<Point3D> m_points = new ArrayList<Point3D>();

	public Point3Ds() {
	}

	public Point3Ds(Point3D[] points) {
		addRange(points);
	}

	public Point3Ds(Point3Ds points) {
		for (Point3D point : points.m_points) {
			m_points.add(point.clone());
		}
	}

	public int getCount() {
		return m_points.size();
	}

	public Point3D getItem(int index) {
		return m_points.get(index).clone();
	}

	public void setItem(int index, Point3D point) {
		m_points.set(index, point.clone());
	}

	public int add(Point3D point) {
		m_points.add(point.clone());
		return m_points.size() - 1;
	}

	public int addRange(Point3D[] points) {
		for (Point3D point : points) {
			add(point);
		}
		return m_points.size();
	}

	public boolean insert(int index, Point3D point) {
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

	public Point3D[] toArray() {
		Point3D[] result = new Point3D[m_points.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = m_points.get(i).clone();
		}
		return result;
	}

	@Override
	public Point3Ds clone() {
		return new Point3Ds(this);
	}

	@Override
	public Iterator<Point3D> iterator() {
		return m_points.iterator();
	}
}
