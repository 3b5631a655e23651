package app.pipeline;

import coroutine.Scope;

public interface Emitter {

    /**
     * Hands one value downstream within the given scope.
     */
    Object emit(Object value, Scope scope);
}
