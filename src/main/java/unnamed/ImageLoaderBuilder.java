package unnamed;

import android.content.Context;
import android.util.Log;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class ImageLoaderBuilder {

    public final Map<Class<?>, TypeTransformer<?, ?>> typeHandlers = new ArrayMap<>();
    public DeviceSizeProvider memorySizeCalculator;

    public ExecutorPool animationExecutor;

    public boolean isLoggingEnabled;
    public boolean isPrerenderEnabled;
    public boolean allowHardware;
public int logLevel = Log.INFO;

    public List<RequestListener<Object>> requestListeners;

    public ExecutorPool sourceExecutor;
    public ExecutorPool diskExecutor;
    public RequestTracker.TrackerListener requestManagerBuilder;
    public OptionsProvider optionsProvider;

    public DiskCache.DiskCacheFactory diskCacheFactory;
    public BitmapPool bitmapPool;
    public ArrayPool arrayPool;
    public MemoryCache memoryCacheProvider;
    public Engine engine;
    public ImageLoader.ImageManagerFactory requestManagerFactory = new ImageLoader.ImageManagerFactory() {
        @Override
        public RequestManager build() {
            return new RequestManager();
        }
    };

public void setRequestManagerBuilder(RequestTracker.TrackerListener requestManagerBuilder) {
    this.requestManagerBuilder = requestManagerBuilder;
}


public ImageLoader build(Context context) {
    if (this.sourceExecutor == null)
        this.sourceExecutor = ExecutorPool.newSourceExecutor();

    if (this.diskExecutor == null)
        this.diskExecutor = ExecutorPool.newDiskExecutor();

    if (this.animationExecutor == null)
        this.animationExecutor = ExecutorPool.newAnimationExecutor();

    if (this.memorySizeCalculator == null)
        this.memorySizeCalculator = new DeviceSizeProvider.Builder(context).build();

    if (this.optionsProvider == null) {
        this.optionsProvider = new DefaultOptionsProvider();
    }

    if (this.bitmapPool == null) {
        int size = this.memorySizeCalculator.getBitmapPoolSize();
        if (size > 0) this.bitmapPool = new BoundedPool(size);
        else
            this.bitmapPool = new NoPool();
    }

    if (this.arrayPool == null)
        this.arrayPool = new LruMemoryCache(this.memorySizeCalculator.getArrayPoolSizeInBytes());

    if (this.memoryCacheProvider == null)
        this.memoryCacheProvider = new MemoryCacheProvider(this.memorySizeCalculator.getMemoryCacheSize());

    if (this.diskCacheFactory == null)
        this.diskCacheFactory = new DiskCacheFactoryImpl(context);

    if (this.engine == null) {
        this.engine = new Engine(
                this.memoryCacheProvider,
                this.diskCacheFactory,
                this.diskExecutor,
                this.sourceExecutor,
                ExecutorPool.newUnlimitedExecutor(),
                this.animationExecutor,
                this.allowHardware
        );
    }

    if (this.requestListeners == null)
        this.requestListeners = Collections.emptyList();
    else
        this.requestListeners = Collections.unmodifiableList(this.requestListeners);

    RequestTracker requestTracker = new RequestTracker(this.requestManagerBuilder);

    return new ImageLoader(
            context,
            this.engine,
            this.memoryCacheProvider,
            this.bitmapPool,
            this.arrayPool,
            requestTracker,
            this.optionsProvider,
            this.logLevel,
            this.requestManagerFactory,
            this.typeHandlers,
            this.requestListeners,
            this.isLoggingEnabled,
            this.isPrerenderEnabled
    );
}
}
