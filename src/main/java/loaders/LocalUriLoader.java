/*
 * Glide ModelLoader for Uris with file, android.resource or content schemes. Each load gets an
 * ObjectKey wrapping the Uri as its source key and a fetcher built by a DataFetcherFactory. Each
 * of the three nested factories is both the ModelLoaderFactory and the fetcher factory: build()
 * passes itself into the new loader. They differ only in the fetcher they create, which reads
 * through their ContentResolver as a stream, a file descriptor or an asset file descriptor.
 */
package loaders;

import android.content.ContentResolver;
import android.net.Uri;

import app.key.ObjectKey;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.AssetFileDescriptorLocalUriFetcher;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.data.FileDescriptorLocalUriFetcher;
import com.bumptech.glide.load.data.StreamLocalUriFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class LocalUriLoader implements ModelLoader {
  /**
   * These are the ContentResolver scheme constants, matched exactly against getScheme().
   */
  private static final Set<String> SCHEMES = Collections.unmodifiableSet(new HashSet<String>(
      Arrays.asList(ContentResolver.SCHEME_FILE, ContentResolver.SCHEME_ANDROID_RESOURCE,
          ContentResolver.SCHEME_CONTENT)));
  private final DataFetcherFactory fetcherFactory;

  public LocalUriLoader(DataFetcherFactory fetcherFactory) {
    this.fetcherFactory = fetcherFactory;
  }

  @Override public boolean handles(Object model) {
    // The model is cast to Uri, so any other type throws ClassCastException.
    return hasSupportedScheme((Uri) model);
  }

  @Override public LoadData buildLoadData(Object model, int width, int height, Options options) {
    return buildUriLoadData((Uri) model, width, height, options);
  }

  public LoadData buildUriLoadData(Uri model, int width, int height, Options options) {
    // Width, height and options are ignored, so one Uri yields the same key at any size.
    return new LoadData( new ObjectKey(model), fetcherFactory.buildFetcher(model));
  }

  public boolean hasSupportedScheme(Uri uri) {
    return SCHEMES.contains(uri.getScheme());
  }

  public static final class FileDescriptorFactory
      implements ModelLoaderFactory, DataFetcherFactory {
    private final ContentResolver resolver;

    public FileDescriptorFactory(ContentResolver resolver) {
      this.resolver = resolver;
    }

    @Override public ModelLoader build(MultiModelLoaderFactory multiFactory) {
      // multiFactory is unused; the loader depends only on this factory's fetchers.
      return new LocalUriLoader(this);
    }

    @Override public void teardown() {
    }

    @Override public DataFetcher buildFetcher(Uri uri) {
      // Opens the Uri as a file descriptor through the resolver.
      return new FileDescriptorLocalUriFetcher(resolver, uri);
    }
  }

  public static class InputStreamFactory
      implements ModelLoaderFactory, DataFetcherFactory {
    private final ContentResolver resolver;

    public InputStreamFactory(ContentResolver resolver) {
      this.resolver = resolver;
    }

    @Override public ModelLoader build(MultiModelLoaderFactory multiFactory) {
      return new LocalUriLoader(this);
    }

    @Override public void teardown() {
    }

    @Override public DataFetcher buildFetcher(Uri uri) {
      // Opens the Uri as an InputStream through the resolver.
      return new StreamLocalUriFetcher(resolver, uri);
    }
  }

  public static class UriFetcherFactory
      implements ModelLoaderFactory, DataFetcherFactory {
    private final ContentResolver resolver;

    public UriFetcherFactory(ContentResolver resolver) {
      this.resolver = resolver;
    }

    @Override public ModelLoader build(MultiModelLoaderFactory multiFactory) {
      return new LocalUriLoader(this);
    }

    @Override public void teardown() {
    }

    @Override public DataFetcher buildFetcher(Uri uri) {
      // Opens the Uri as an asset file descriptor through the resolver.
      return new AssetFileDescriptorLocalUriFetcher(resolver, uri);
    }
  }

  /**
   * Chooses which kind of fetcher a LocalUriLoader hands to Glide.
   */
  public interface DataFetcherFactory {
    DataFetcher buildFetcher(Uri uri);
  }
}
