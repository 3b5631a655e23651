package app.pipeline;

import coroutine.Scope;

public interface ChainedTransform extends Transform {

    /**
     * Redeclares apply with the same signature and adds no further contract.
     */
    @Override
    Object apply(Emitter emitter, Scope scope);
}
