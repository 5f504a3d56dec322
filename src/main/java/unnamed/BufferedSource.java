package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.ReadableByteChannel;
import java.nio.charset.Charset;

import okio.Buffer;
import okio.ByteString;
import okio.Options;
import okio.Source;

public interface BufferedSource extends Source, ReadableByteChannel {
    Buffer buffer();

    boolean exhausted() throws IOException;

    void M(long byteCount) throws IOException;

    boolean request(long byteCount) throws IOException;

    byte readByte() throws IOException;

    short readShortLe() throws IOException;

    short readShort() throws IOException;

    int readIntLe() throws IOException;

    int readInt() throws IOException;

    long readLong() throws IOException;

    long Q() throws IOException;

    void d(long byteCount) throws IOException;

    ByteString readByteString(long byteCount) throws IOException;

    byte[] readByteArray() throws IOException;

    byte[] readByteArray(long byteCount) throws IOException;

    void readFully(byte[] sink) throws IOException;

    void r(Buffer sink, long byteCount) throws IOException;

    long select(Options selection) throws IOException;

    String readUtf8(long byteCount) throws IOException;

    String readUtf8Line() throws IOException;

    String readString(Charset charset) throws IOException;

    long indexOf(byte b) throws IOException;

    boolean rangeEquals(long offset, ByteString bytes) throws IOException;

    long t() throws IOException;

    InputStream inputStream();
}
