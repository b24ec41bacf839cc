package com.obmemex.common.notification;

/**
 * Maps a value of one type to another; see Mapper for the ways to build one.
 */
public interface IMapper<A, B> {

	B lookup(A a) throws Exception;

	/**
	 * Thrown by lookup when the value has no mapping.
	 */
	class NoSuchMapping extends Exception {
		private static final long serialVersionUID = 1L;

		public NoSuchMapping() {
		}
	}
}
