package unnamed;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class WrapperRegistry {

    public final Map<Class<?>, DataFetcherFactory<?>> factories
            = new HashMap<Class<?>, DataFetcherFactory<?>>();

    public static final DataFetcherFactory<?> nullFactory = new DataFetcherFactory<Object>() {
        @Override
        public Class<Object> getDataClass() {
            throw new UnsupportedOperationException("Not implemented");
        }

        @Override
        public DataFetcher<Object> create(Object data) {
            return new ObjectWrapper(data);
        }
    };

    @SuppressWarnings("unchecked")
    public synchronized <T> DataFetcher<T> wrap(T data) {
        Preconditions.checkNotNull(data);

        DataFetcherFactory<T> factory = (DataFetcherFactory<T>) factories.get(data.getClass());
        if (factory == null) {
            for (DataFetcherFactory<?> candidate : factories.values()) {
                if (candidate.getDataClass().isAssignableFrom(data.getClass())) {
                    factory = (DataFetcherFactory<T>) candidate;
                    break;
                }
            }
        }

        // empty factory
        if (factory == null) {
            factory = (DataFetcherFactory<T>) nullFactory;
        }

        return factory.create(data);
    }

    public synchronized void register(DataFetcherFactory<?> fetcherFactory) {
        factories.put(fetcherFactory.getDataClass(), fetcherFactory);
    }

    public static final class ObjectWrapper implements DataFetcher<Object> {
        public final Object data;

        public ObjectWrapper(Object data) {
            this.data = data;
        }

        @Override
        public Object get() {
            return data;
        }

        @Override
        public void recycle() {
            // do nothing
        }
    }
}
