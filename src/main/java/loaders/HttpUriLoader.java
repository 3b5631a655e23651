/*
 * Glide ModelLoader for Uri models with an http or https scheme. It turns each Uri into a GlideUrl
 * and hands it to a delegate loader. The factory gets that delegate from MultiModelLoaderFactory
 * as the registered GlideUrl-to-InputStream loader, so fetching and caching follow that loader.
 */
package loaders;

import android.net.Uri;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class HttpUriLoader implements ModelLoader {
  private static final Set<String> SCHEMES = Collections.unmodifiableSet(new HashSet<String>(
      Arrays.asList("http", "https")));
  private final ModelLoader delegate;

  public HttpUriLoader(ModelLoader delegate) {
    this.delegate = delegate;
  }

  @Override
  public boolean handles(Object model) {
    // The model is cast to Uri, so any other type throws ClassCastException.
    return hasSupportedScheme((Uri) model);
  }

  @Override
  public LoadData buildLoadData(Object model, int width, int height, Options options) {
    return buildUriLoadData((Uri) model, width, height, options);
  }

  public LoadData buildUriLoadData(Uri uri, int width, int height, Options options) {
    // The full Uri string becomes the GlideUrl; the other arguments pass through unchanged.
    GlideUrl urlObject = new GlideUrl(uri.toString());
    return delegate.buildLoadData(urlObject, width, height, options);
  }

  public boolean hasSupportedScheme(Uri uri) {
    return SCHEMES.contains(uri.getScheme());
  }

  public static class HttpUriLoaderFactory implements ModelLoaderFactory {
    @Override
    public ModelLoader build(MultiModelLoaderFactory multiFactory) {
      return new HttpUriLoader(multiFactory.build( GlideUrl.class,
          InputStream.class));
    }

    @Override
    public void teardown() {
    }
  }
}
