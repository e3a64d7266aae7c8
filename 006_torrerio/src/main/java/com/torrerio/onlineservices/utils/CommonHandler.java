package com.torrerio.onlineservices.utils;

/**
 * Callbacks that OnlineService hands to its request helpers: with no, one or two arguments.
 */
public class CommonHandler {

	public interface EmptyArg {
		void handle();
	}

	public interface OneArg<T> {
		void handle(T arg);
	}

	public interface TwoArg<T, K> {
		void handle(T arg1, K arg2);
	}
}
