package loaders;

import android.net.Uri;

import options.Options;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Handles http and https Uris by turning them into a UrlModel and passing them to the loader
 * registered for UrlModel to InputStream.
 */
public class HttpUriLoader implements ClassHelper {
  /**
   * The scheme must match exactly as parsed.
   */
  private static final Set<String> SCHEMES = Collections.unmodifiableSet(new HashSet<String>(
      Arrays.asList("http", "https")));
  private final ClassHelper delegate;

  public HttpUriLoader(ClassHelper delegate) {
    this.delegate = delegate;
  }

  @Override
  public boolean canHandle(Object model) {
    return hasSupportedScheme((Uri) model);
  }

  @Override
  public LoadData buildLoadData(Object model, int width, int height, Options options) {
    return buildUriLoadData((Uri) model, width, height, options);
  }

  /**
   * Only the string form of the Uri is passed on. Width, height and options reach the delegate
   * unchanged.
   */
  public LoadData buildUriLoadData(Uri uri, int width, int height, Options options) {
    UrlModel urlObject = new UrlModel(uri.toString());
    return delegate.buildLoadData(urlObject, width, height, options);
  }

  public boolean hasSupportedScheme(Uri uri) {
    return SCHEMES.contains(uri.getScheme());
  }

  public static class HttpUriLoaderFactory implements LoaderFactory {
    @Override
    public ClassHelper build(LoaderRegistry multiFactory) {
      // The delegate is looked up once, when this loader is built.
      return new HttpUriLoader(multiFactory.getLoader( UrlModel.class,
          InputStream.class));
    }
  }
}
