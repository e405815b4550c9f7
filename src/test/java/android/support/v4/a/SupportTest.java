/*
 * Exercises Person's static helpers and its JSON tree under Robolectric. The MIME test walks each
 * fallback step in turn with files that only one step can match. The tree test parses a
 * three-level JSON and checks which node find returns when keys repeat. The last test covers the
 * creator callbacks, the identity tag and both bitmap decoders, using PNG bytes from the png
 * helper.
 */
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

    /**
     * Encodes a 3x2 RGB image as PNG bytes, so the decoders can be checked against width 3 and
     * height 2.
     */
    private byte[] png() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    @Test
    public void mimeGuessTakesTheNameThenTheEndingThenTheContentThenTheDefault() throws IOException {
        // notes.txt holds PNG bytes but has a text name, so the name lookup must win over the
        // content.
        File named = folder.newFile("notes.txt");
        // snapgif has no dot, so only the bare-ending check can match it.
        File ending = folder.newFile("snapgif");
        File content = folder.newFile("picture");
        Files.write(named.toPath(), png());
        Files.write(ending.toPath(), png());
        Files.write(content.toPath(), png());
        assertEquals("text/plain", Person.getMimeType(named.getPath()));
        assertEquals("image/gif", Person.getMimeType(ending.getPath()));
        // photojpeg does not exist on disk. The ending match returns before any file is opened.
        assertEquals("image/jpeg", Person.getMimeType("photojpeg"));
        // picture has no known name or ending, so its PNG signature decides the type.
        assertEquals("image/png", Person.getMimeType(content.getPath()));
        assertEquals("application/octet-stream", Person.getMimeType(new File(folder.getRoot(), "missing").getPath()));
    }

    @Test
    public void nodeParsingDefaultsTheTagAndFindsItselfBeforeItsChildrenDepthFirst() throws Exception {
        Person root = new Person("root");
        // The root holds keys a and b. Child x holds a grandchild y with keys axy, b and z, and
        // child z holds key z with its own tag.
        root.parse(new JSONObject("{\"key\":[\"a\",\"b\"],\"sex\":2,\"n\":\"second\",\"sub\":{"
                + "\"x\":{\"key\":[\"ax\"],\"sub\":{\"y\":{\"key\":[\"axy\",\"b\",\"z\"]}}},"
                + "\"z\":{\"key\":[\"z\"],\"tag\":\"t\",\"c\":\"ask\",\"r\":\"bd\"}}}"));
        // b is held by both the root and y, and the root is returned because it is checked before
        // its children.
        assertSame(root, root.find("b"));
        Person y = root.find("axy");
        assertEquals("y", y.getName());
        // z is held by both y and the later child z. y is returned because x's subtree is searched
        // first, which relies on x coming first in the key iteration.
        assertSame(y, root.find("z"));
        // y has no "tag", so its tag falls back to its first key, axy.
        assertEquals("axy", y.getTag());
        // y has no "c", so it keeps the named constructor's default.
        assertEquals("与我比较 ", y.getSeniorityTerm());
        // The second find searches only x's subtree, where nothing matches.
        Person z = root.find("ax").find("nothing");
        assertNull(z);
        assertEquals(2, root.getSex());
        assertEquals("second", root.getNote());
        assertEquals("a", root.getTag());
    }

    @Test
    public void creatorIdentityTagAndBitmapDecoders() throws IOException {
        final Parcel[] given = new Parcel[1];
        // Under Robolectric's SDK level this yields the class-loader creator, which the cast
        // further down relies on.
        Parcelable.Creator creator = Person.newCreator(new CreatorCallbacks() {
            public Object createFromParcel(Parcel parcel, ClassLoader classloader) {
                given[0] = parcel;
                return "made";
            }

            public Object[] newArray(int size) {
                return new String[size];
            }
        });
        Parcel parcel = Parcel.obtain();
        assertEquals("made", creator.createFromParcel(parcel));
        assertSame(parcel, given[0]);
        assertEquals(4, creator.newArray(4).length);
        assertEquals("made", ((Parcelable.ClassLoaderCreator) creator).createFromParcel(parcel, getClass().getClassLoader()));

        StringBuilder text = new StringBuilder();
        // This is the second anonymous class in SupportTest, after the CreatorCallbacks one, which
        // gives the simple-name fallback SupportTest$2.
        Object anonymous = new Object() {
        };
        Person.buildShortClassTag(anonymous, text);
        Person.buildShortClassTag(null, text);
        // No closing brace follows the hash, so the null tag runs straight on.
        assertEquals("SupportTest$2{" + Integer.toHexString(System.identityHashCode(anonymous)) + "null", text.toString());

        assertEquals(3, Person.decodeBitmap(new ByteArrayInputStream(png())).getWidth());
        File file = folder.newFile("image");
        Files.write(file.toPath(), png());
        assertEquals(2, Person.decodeBitmap(file.getPath()).getHeight());
        try {
            // A missing file throws from the FileInputStream constructor before any decoding
            // starts.
            Person.decodeBitmap(new File(folder.getRoot(), "missing").getPath());
            throw new AssertionError("a missing file was decoded");
        } catch (IOException expected) {
        }
    }
}
