package app.request;

import com.bumptech.glide.request.BaseRequestOptions;

import key.Key;
import pool.CacheStrategy;

public class ImageRequestBuilder extends BaseRequestOptions {

  /**
   * Each factory builds a fresh builder, applies one option through the inherited method and casts
   * the result back.
   */
  public static ImageRequestBuilder ofType(Class<?> type) {
    return (ImageRequestBuilder) new ImageRequestBuilder().e(type);
  }

  public static ImageRequestBuilder ofCacheStrategy(CacheStrategy strategy) {
    return (ImageRequestBuilder) new ImageRequestBuilder().f(strategy);
  }

  public static ImageRequestBuilder ofKey(Key key) {
    return (ImageRequestBuilder) new ImageRequestBuilder().X(key);
  }
}
