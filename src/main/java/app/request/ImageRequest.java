package app.request;

/**
 * Contract for an image load that can begin, pause and clear, and report its state.
 */
public interface ImageRequest {

  boolean isEquivalentTo(ImageRequest other);

  boolean isComplete();

  void begin();

  void clear();

  boolean isRunning();

  boolean isResourceSet();

  boolean isFailed();

  void pause();
}
