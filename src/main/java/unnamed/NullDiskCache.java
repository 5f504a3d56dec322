package unnamed;

import java.io.File;

public class NullDiskCache implements DiskCache {

  @Override
  public File get(Key key) {
    return null;
  }

  @Override
  public void write(Key key, DiskCacheWriter diskCacheWriter) {
    // do nothing
  }
}
