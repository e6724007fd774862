// Stands for the Linux system calls dup and lseek of the Android host (android.system.Os), which
// Robolectric leaves empty or fakes, and which ExifInterface makes on a photo's file descriptor
// when ModeDialogB.write_exif_tags saves the EXIF through the media store. Linux hosts only.
package host;

import android.system.ErrnoException;
import android.system.Os;
import android.system.OsConstants;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.WeakHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Register in robolectric.properties: {@code shadows=host.OsShadow}. Android's streams made from
 * a descriptor leave it open when they close; the JVM's close it. So the file behind each
 * descriptor seen is remembered, and a descriptor that a stream has closed is opened again on
 * the same file when it is used next, as it would still be open on Android.
 */
@Implements(Os.class)
public class OsShadow {

    private static final Map<FileDescriptor, String> files = new WeakHashMap<>();

    /** A second descriptor of the same file (opened again, reading from its start). */
    @Implementation
    protected static FileDescriptor dup(FileDescriptor fd) throws ErrnoException {
        try {
            return new RandomAccessFile(file(fd), "r").getFD();
        } catch (IOException e) {
            throw new ErrnoException("dup", OsConstants.EBADF);
        }
    }

    /** Moves the descriptor's file offset, as lseek(2) does, and returns the new offset. */
    @Implementation
    protected static long lseek(FileDescriptor fd, long offset, int whence) throws ErrnoException {
        try {
            FileChannel channel = new FileInputStream(open(fd)).getChannel();
            long base = whence == OsConstants.SEEK_CUR ? channel.position()
                    : whence == OsConstants.SEEK_END ? channel.size() : 0;
            channel.position(base + offset);
            return base + offset;
        } catch (IOException | ReflectiveOperationException e) {
            throw new ErrnoException("lseek", OsConstants.EBADF);
        }
    }

    private static String file(FileDescriptor fd) throws IOException {
        synchronized (files) {
            String path = files.get(fd);
            if (path == null) {
                path = Files.readSymbolicLink(Paths.get("/proc/self/fd/" + number(fd))).toString();
                files.put(fd, path);
            }
            return path;
        }
    }

    // Gives a descriptor closed by a JVM stream a new open file on the same path.
    private static FileDescriptor open(FileDescriptor fd) throws IOException, ReflectiveOperationException {
        String path = file(fd);
        if (!fd.valid()) {
            FileDescriptor fresh = new RandomAccessFile(path, "rw").getFD();
            Method unregister = FileDescriptor.class.getDeclaredMethod("unregisterCleanup");
            unregister.setAccessible(true);
            unregister.invoke(fresh);
            field("fd").setInt(fd, number(fresh));
            field("closed").setBoolean(fd, false);
            field("fd").setInt(fresh, -1);
        }
        return fd;
    }

    private static int number(FileDescriptor fd) throws IOException {
        try {
            return field("fd").getInt(fd);
        } catch (ReflectiveOperationException e) {
            throw new IOException(e);
        }
    }

    private static Field field(String name) throws NoSuchFieldException {
        Field field = FileDescriptor.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
