package com.torrerio.services.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * <p>
 * Iterator 有关(Iterable、Iterator、Array、Vector 等)的工具
 * </p>
 *
 */
public final class IterableUtil {

	private IterableUtil() {

		// common interface tool
	}

	/**
	 * <p>
	 * 输入一个 Iterable<T>, 输出一个新的 List<T> Object,
	 * <strong>对其中元素进行 COPY 操作</strong> 而非引用相同的 Object
	 * </p>
	 *
	 * @param iterable
	 *        必须的参数
	 * @param copier
	 *        对 Iterable 中元素的 COPY 操作,
	 * @return 返回 Iterable<T> Copy 的一个新的 List<T> 对象
	 */
	public static <T> List<T> copyToList(Iterable<T> iterable, final Copier<T> copier) {

		// use Visitor Design Model
		final List<T> result = new LinkedList<T>();
		iterate(iterable, new Visitor<T>() {

			@Override
			public boolean visit(T item) {

				T copy = copier.copy(item);
				result.add(copy);
				// Returning false keeps iteration going, so every element is copied.
				return false;
			}
		});

		return result;
	}

	/**
	 * <p>
	 * 遍历 Iterator
	 * </p>
	 *
	 * @param iterable a {@link java.lang.Iterable} object.
	 * @param visitor a {@link com.torrerio.services.util.IterableUtil.Visitor} object.
	 * @param <T> a T object.
	 */
	public static <T> void iterate(Iterable<? extends T> iterable, final Visitor<T> visitor) {

		iterate(iterable, new ModifVisitor<T>() {

			@Override
			public boolean visit(Iterator<T> iterator, T item) {

				return visitor.visit(item);
			}
		});
	}

	/**
	 * <p>
	 * 遍历 Iterator
	 * </p>
	 *
	 * @param iterable a {@link java.lang.Iterable} object.
	 * @param modifVisitor a {@link com.torrerio.services.util.IterableUtil.ModifVisitor} object.
	 * @param <T> a T object.
	 */
	public static <T> void iterate(Iterable<? extends T> iterable, ModifVisitor<T> modifVisitor) {

		Iterator<? extends T> iterator = iterable.iterator();
		while (iterator.hasNext()) {

			T nextObject = iterator.next();
			// A true return stops the walk early. The iterator is passed so the visitor may call
			// remove.
			if (modifVisitor.visit((Iterator<T>) iterator, nextObject)) {

				break;
			}
		}
	}

	/**
	 * <p>
	 * 辅助遍历 Yeild 类似功能，用于某些带 State 以及需要取中间结果的场景
	 * </p>
	 *
	 * @param array a T object.
	 * @param modifVisitor a {@link com.torrerio.services.util.IterableUtil.ModifVisitor} object.
	 * @param <T> a T object.
	 * @return a T object.
	 */
	public static <T> T[] iterate(T[] array, ModifVisitor<T> modifVisitor) {

		// The walk runs over a mutable copy, so removals by the visitor change only the returned
		// array, never the input.
		List<T> asList = new ArrayList<T>(Arrays.asList(array));
		iterate(asList, modifVisitor);
		// 保持与传入数组相同的元素类型
		return asList.toArray(Arrays.copyOf(array, 0));
	}

	/**
	 * <p>
	 * 遍历数组
	 * </p>
	 *
	 * @param array a T object.
	 * @param visitor a {@link com.torrerio.services.util.IterableUtil.Visitor} object.
	 * @param <T> a T object.
	 */
	public static <T> void iterate(T[] array, Visitor<T> visitor) {

		// Arrays.asList here is fixed-size, so this path allows no removal.
		iterate(Arrays.asList(array), visitor);
	}

	/**
	 * <p>each.</p>
	 *
	 * @param iterable a {@link java.lang.Iterable} object.
	 * @param visitor a K object.
	 * @param <T> a T object.
	 * @param <K> a K object.
	 * @return a K object.
	 */
	public static <T, K extends Visitor<T>> K each(Iterable<T> iterable, K visitor) {

		// The visitor is returned so a stateful visitor's result can be read after the walk.
		iterate(iterable, visitor);
		return visitor;
	}

	/**
	 * <p>
	 * Internal Iterator Visitor
	 * </p>
	 *
	 */
	public static interface Visitor<T> {

		/**
		 * <p>visit.</p>
		 *
		 * @param t a T object.
		 * @return a boolean.
		 */
		boolean visit(T t);
	}

	/**
	 * <p>
	 * Internal Iterator Visitor
	 * </p>
	 *
	 */
	public static interface ModifVisitor<T> {

		/**
		 * <p>visit.</p>
		 *
		 * @param iterator a {@link java.util.Iterator} object.
		 * @param t a T object.
		 * @return a boolean.
		 */
		boolean visit(Iterator<T> iterator, T t);
	}

	/**
	 * <p>
	 * 复制辅助
	 * </p>
	 *
	 */
	public static interface Copier<T> {

		/**
		 * <p>copy.</p>
		 *
		 * @param t a T object.
		 * @return a T object.
		 */
		T copy(T t);
	}

	/**
	 * @param <T>
	 */
	public static class Container<T> {

		private T value;

		/**
		 * <p>Constructor for Container.</p>
		 */
		public Container() {

			// Simple Container
		}

		/**
		 * <p>Constructor for Container.</p>
		 *
		 * @param value a T object.
		 */
		public Container(T value) {

			this.value = value;
		}

		/**
		 * <p>set.</p>
		 *
		 * @param value a T object.
		 */
		public void set(T value) {

			this.value = value;
		}

		/**
		 * <p>get.</p>
		 *
		 * @return a T object.
		 */
		public T get() {

			return this.value;
		}
	}
}
