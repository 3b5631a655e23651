/*
 * Marker interface adding no members to ChainedTransform.
 */
package app.pipeline;

public interface ExtendedTransform extends ChainedTransform {
}
