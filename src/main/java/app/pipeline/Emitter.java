/*
 * Receives values: emit takes a value and a Kotlin Continuation.
 */
package app.pipeline;

import kotlin.coroutines.Continuation;

public interface Emitter {

    Object emit(Object value, Continuation scope);
}
