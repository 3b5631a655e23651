/*
 * Base contract: apply takes an Emitter and a Kotlin Continuation.
 */
package app.pipeline;

import kotlin.coroutines.Continuation;

public interface Transform {

    Object apply(Emitter emitter, Continuation scope);
}
