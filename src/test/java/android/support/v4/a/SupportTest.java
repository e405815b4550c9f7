package android.support.v4.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.os.Parcel;
import android.os.Parcelable;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SupportTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private byte[] png() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    @Test
    public void mimeGuessTakesTheNameThenTheEndingThenTheContentThenTheDefault() throws IOException {
        File named = folder.newFile("notes.txt");
        File ending = folder.newFile("snapgif");
        File content = folder.newFile("picture");
        Files.write(named.toPath(), png());
        Files.write(ending.toPath(), png());
        Files.write(content.toPath(), png());
        assertEquals("text/plain", a.b(named.getPath()));
        assertEquals("image/gif", a.b(ending.getPath()));
        assertEquals("image/jpeg", a.b("photojpeg"));
        assertEquals("image/png", a.b(content.getPath()));
        assertEquals("application/octet-stream", a.b(new File(folder.getRoot(), "missing").getPath()));
    }

    @Test
    public void nodeParsingDefaultsTheTagAndFindsItselfBeforeItsChildrenDepthFirst() throws Exception {
        a root = new a("root");
        root.a(new JSONObject("{\"key\":[\"a\",\"b\"],\"sex\":2,\"n\":\"second\",\"sub\":{"
                + "\"x\":{\"key\":[\"ax\"],\"sub\":{\"y\":{\"key\":[\"axy\",\"b\",\"z\"]}}},"
                + "\"z\":{\"key\":[\"z\"],\"tag\":\"t\",\"c\":\"ask\",\"r\":\"bd\"}}}"));
        assertSame(root, root.c("b"));
        a y = root.c("axy");
        assertEquals("y", y.b());
        assertSame(y, root.c("z"));
        assertEquals("axy", y.c());
        assertEquals("与我比较 ", y.a());
        a z = root.c("ax").c("nothing");
        assertNull(z);
        assertEquals(2, root.e());
        assertEquals("second", root.d());
        assertEquals("a", root.c());
    }

    @Test
    public void creatorIdentityTagAndBitmapDecoders() throws IOException {
        final Parcel[] given = new Parcel[1];
        Parcelable.Creator creator = a.a(new c() {
            public Object a(Parcel parcel, ClassLoader classloader) {
                given[0] = parcel;
                return "made";
            }

            public Object[] a(int size) {
                return new String[size];
            }
        });
        Parcel parcel = Parcel.obtain();
        assertEquals("made", creator.createFromParcel(parcel));
        assertSame(parcel, given[0]);
        assertEquals(4, creator.newArray(4).length);
        assertEquals("made", ((Parcelable.ClassLoaderCreator) creator).createFromParcel(parcel, getClass().getClassLoader()));

        StringBuilder text = new StringBuilder();
        Object anonymous = new Object() {
        };
        a.a(anonymous, text);
        a.a(null, text);
        assertEquals("SupportTest$2{" + Integer.toHexString(System.identityHashCode(anonymous)) + "null", text.toString());

        assertEquals(3, a.a(new ByteArrayInputStream(png())).getWidth());
        File file = folder.newFile("image");
        Files.write(file.toPath(), png());
        assertEquals(2, a.a(file.getPath()).getHeight());
        try {
            a.a(new File(folder.getRoot(), "missing").getPath());
            throw new AssertionError("a missing file was decoded");
        } catch (IOException expected) {
        }
    }
}
