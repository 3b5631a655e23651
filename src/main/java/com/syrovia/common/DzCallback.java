/*
 * Declares generic callback interfaces taking zero to four arguments, each returning a value of
 * type RT, so behaviour can be passed as an object.
 */
package com.syrovia.common;

public abstract class DzCallback {

	public interface Func0<RT> {
		RT callback();
	}

	public interface Func1<RT, AT> {
		RT callback(AT arg);
	}

	public interface Func2<RT, AT1, AT2> {
		RT callback(AT1 arg1, AT2 arg2);
	}

	public interface Func3<RT, AT1, AT2, AT3> {
		RT callback(AT1 arg1, AT2 arg2, AT3 arg3);
	}

	public interface Func4<RT, AT1, AT2, AT3, AT4> {
		RT callback(AT1 arg1, AT2 arg2, AT3 arg3, AT4 arg4);
	}
}
