package com.melradex.ics.hdi.model;

/**
 * Iterator used to access lists with a consistent interface. Normally, as
 * arguments to hdi calls, Iterator's should be forward declared and then
 * created using the corresponding hdi call that produces that iterator type
 * (e.g. hdiGetBrkList(), hdiGetCachetagArrayInfo(), etc.).
 */
public interface IIterator<T> {
	boolean hasNext() throws HdiException;
	/**
	 * Next and Prev are capitalized, so this type is not java.util.Iterator and cannot be used in
	 * a for-each loop.
	 */
	T Next() throws HdiException;

	boolean hasPrev() throws HdiException;
	T Prev() throws HdiException;
	
	IIterator<T> makeClone() throws HdiException;
	/**
	 * This overloads equals and does not override equals(Object). Collections and other code that
	 * call equals(Object) never reach it.
	 */
	boolean equals(IIterator<T> other) throws HdiException;

	void close() throws HdiException;
}
