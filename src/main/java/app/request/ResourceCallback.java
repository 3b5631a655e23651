/*
 * Receives the outcome of a load: either a pooled resource with its data source and cache flag, or
 * a GlideException.
 */
package app.request;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;

import pool.PooledHolder;

public interface ResourceCallback {

  Object getSyncObject();

  void onLoadFailed(GlideException e);

  void onResourceReady(PooledHolder resource, DataSource dataSource, boolean fromCache);
}
