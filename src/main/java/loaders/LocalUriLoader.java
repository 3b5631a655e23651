package loaders;

import android.content.ContentResolver;
import android.net.Uri;

import app.key.ObjectKey;
import com.bumptech.glide.load.data.a_2;
import com.bumptech.glide.load.data.d_2;
import com.bumptech.glide.load.data.i_2;
import com.bumptech.glide.load.data.n_2;
import options.Options;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Loader for file, android.resource and content Uris. The factory passed in decides which fetcher
 * is built, so the three factories below share this one loader class.
 */
public class LocalUriLoader implements ClassHelper {
  private static final Set<String> SCHEMES = Collections.unmodifiableSet(new HashSet<String>(
      Arrays.asList(ContentResolver.SCHEME_FILE, ContentResolver.SCHEME_ANDROID_RESOURCE,
          ContentResolver.SCHEME_CONTENT)));
  private final DataFetcherFactory fetcherFactory;

  public LocalUriLoader(DataFetcherFactory fetcherFactory) {
    this.fetcherFactory = fetcherFactory;
  }

  /**
   * The model is cast to Uri without a check, so any other model type throws ClassCastException.
   */
  @Override public boolean canHandle(Object model) {
    return hasSupportedScheme((Uri) model);
  }

  @Override public LoadData buildLoadData(Object model, int width, int height, Options options) {
    return buildUriLoadData((Uri) model, width, height, options);
  }

  public LoadData buildUriLoadData(Uri model, int width, int height, Options options) {
    // The key wraps only the Uri. Width, height and options never enter it.
    return new LoadData( new ObjectKey(model), fetcherFactory.buildFetcher(model));
  }

  public boolean hasSupportedScheme(Uri uri) {
    return SCHEMES.contains(uri.getScheme());
  }

  public static final class FileDescriptorFactory
      implements LoaderFactory, DataFetcherFactory {
    private final ContentResolver resolver;

    public FileDescriptorFactory(ContentResolver resolver) {
      this.resolver = resolver;
    }

    /**
     * Each call returns a new loader bound to this factory. The registry argument is not used.
     */
    @Override public ClassHelper build(LoaderRegistry multiFactory) {
      return new LocalUriLoader(this);
    }

    @Override public d_2 buildFetcher(Uri uri) {
      return new a_2(resolver, uri);
    }
  }

  public static class InputStreamFactory
      implements LoaderFactory, DataFetcherFactory {
    private final ContentResolver resolver;

    public InputStreamFactory(ContentResolver resolver) {
      this.resolver = resolver;
    }

    @Override public ClassHelper build(LoaderRegistry multiFactory) {
      return new LocalUriLoader(this);
    }

    @Override public d_2 buildFetcher(Uri uri) {
      return new i_2(resolver, uri);
    }
  }

  public static class UriFetcherFactory
      implements LoaderFactory, DataFetcherFactory {
    private final ContentResolver resolver;

    public UriFetcherFactory(ContentResolver resolver) {
      this.resolver = resolver;
    }

    @Override public ClassHelper build(LoaderRegistry multiFactory) {
      return new LocalUriLoader(this);
    }

    @Override public d_2 buildFetcher(Uri uri) {
      return new n_2(resolver, uri);
    }
  }

  /**
   * Chooses the fetcher a LocalUriLoader returns for each Uri.
   */
  public interface DataFetcherFactory {
    d_2 buildFetcher(Uri uri);
  }
}
