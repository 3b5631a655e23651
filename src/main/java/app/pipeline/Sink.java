/*
 * Joins both transform interfaces with Emitter and adds setValue.
 */
package app.pipeline;

public interface Sink extends ExtendedTransform, ChainedTransform, Emitter {

     void setValue(Object value);
}
