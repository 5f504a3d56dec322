package unnamed;

import com.bumptech.glide.load.data.DataRewinder;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

import java.io.IOException;
import java.io.InputStream;

/**
 * Lets Glide reread the same InputStream. Buffers are drawn from the shared ArrayPool.
 */
public final class StreamFetcher implements DataRewinder<InputStream> {
    public final RecyclableBufferedInputStream stream;

    public static final class Factory implements DataRewinder.Factory<InputStream> {
        public final ArrayPool arrayPool;

        public Factory(ArrayPool arrayPool) {
            this.arrayPool = arrayPool;
        }

        @Override
        public DataRewinder<InputStream> build(InputStream model) {
            return new StreamFetcher(model, this.arrayPool);
        }

        @Override
        public Class<InputStream> getDataClass() {
            return InputStream.class;
        }
    }

    public StreamFetcher(InputStream inputStream, ArrayPool arrayPool) {
        this.stream = new RecyclableBufferedInputStream(inputStream, arrayPool);
        // The mark limit is 5242880 bytes (5 × 1024 × 1024). Rewinding works only while no more
        // than that has been read since the mark.
        this.stream.mark(5242880);
    }

    @Override
    public void cleanup() {
        this.stream.release();
    }

    public void recycle() {
        this.stream.fixMarkLimit();
    }

    @Override
    public InputStream rewindAndGet() throws IOException {
        // Returns the same stream instance, repositioned to the mark.
        this.stream.reset();
        return this.stream;
    }
}
