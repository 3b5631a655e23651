/*
 * Transform subtype that redeclares apply over an Emitter and Continuation.
 */
package app.pipeline;

import kotlin.coroutines.Continuation;

public interface ChainedTransform extends Transform {

    @Override
    Object apply(Emitter emitter, Continuation scope);
}
