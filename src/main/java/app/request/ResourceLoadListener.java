/*
 * Listener told when a load fails or a resource is ready; both methods return a boolean and
 * receive the model, the target and whether this is the first resource.
 */
package app.request;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;

import com.bumptech.glide.request.target.Target;

public interface ResourceLoadListener {
  boolean onLoadFailed(
      GlideException e, Object model, Target target, boolean isFirstResource);

  boolean onResourceReady(
      Object resource,
      Object model,
      Target target,
      DataSource dataSource,
      boolean isFirstResource);
}
