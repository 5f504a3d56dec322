package unnamed;

import java.util.Map;

public class EngineKeyFactory {

    public EngineKey build(Object model, Key signature, int width, int height,
                    Map<Class<?>, ResourceTransformation<?>> transformations, Class<?> pResourceClass,
                    Class<?> pTranscodeClass, Options options) {
        return new EngineKey(model, signature, width, height, transformations, pResourceClass,
                pTranscodeClass, options);
    }
}
