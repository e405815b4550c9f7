/*
 * Combines a tree node built from JSON with unrelated static helpers for bitmaps, MIME types,
 * parcel creators and an encrypted data table. loadTable reads the d.dat asset, decrypts it with
 * decrypt and caches the text in the "dat" preferences under "json", tied to the app's version
 * name. A node is created with a name and filled by parse. Each "sub" entry becomes a child node,
 * and find searches the tree. find needs parse to have set the key list first. The static helpers
 * share no state with the nodes or with each other.
 */
package android.support.v4.a;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Parcelable;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.jd.util.AppHelper;

public class Person
{
    /**
     * Set only by the one-argument constructor. For a child node it is the child's key under
     * "sub".
     */
    private String name;
    /**
     * Strings this node answers to in find. It is null until parse sees "key" and is replaced as a
     * whole each time.
     */
    private List keys;
    /**
     * Null when no "sub" was parsed, which find checks before it recurses.
     */
    private List children;
    private String note;
    /**
     * Stays 0 until parse reads "sex".
     */
    private int sex;
    /**
     * Starts with the named constructor's default text, and "c" overwrites it.
     */
    private String seniorityTerm;
    /**
     * Holds either the "tag" value or the first entry of keys.
     */
    private String tag;
    /**
     * Read from "r". The named constructor starts it as an empty string, while the no-argument
     * constructor leaves it null.
     */
    private String selfTags;

    /**
     * Leaves every field at its Java default, so the text fields are null and find cannot run
     * until parse has set the key list.
     */
    public Person()
    {
    }

    /**
     * Every child that parse creates comes through here, so children start with these two defaults
     * until their own "r" and "c" replace them.
     */
    public Person(String name)
    {
        selfTags = "";
        seniorityTerm = "\u4E0E\u6211\u6BD4\u8F83 ";
        this.name = name;
    }

    // Decrypts a hex-encoded string with DES under the given key
    private static String decrypt(String key, String hex)
        throws InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException
    {
        Cipher cipher = null;
        // The key comes from the string's bytes in the default charset. DESKeySpec uses only the
        // first 8 bytes and throws if there are fewer.
        DESKeySpec keySpec = new DESKeySpec(key.getBytes());
        SecretKeyFactory keyFactory = null;
        try
        {
            keyFactory = SecretKeyFactory.getInstance("des");
            cipher = Cipher.getInstance("des");
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
        // Failures from key generation or from the final decryption step propagate to the caller.
        // loadTable catches them and returns false.
        cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(keySpec));
        // The ciphertext is hex text at two characters per byte, so "0aff" gives 2 bytes. The
        // input must have an even length, or the last substring runs past the end.
        byte data[] = new byte[hex.length() / 2];
        int i = 0;
        // i indexes characters and i / 2 gives the byte slot. For "0aff", i is 0 and then 2, which
        // fills data[0] and data[1].
        for (int j = hex.length(); i < j; i += 2)
        {
            // Parsing in base 16 gives 0 to 255, and byteValue keeps the low 8 bits, so "ff"
            // becomes -1.
            data[i / 2] = Integer.valueOf(hex.substring(i, i + 2), 16).byteValue();
        }

        // The plaintext bytes are decoded with the platform default charset.
        return new String(cipher.doFinal(data));
    }

    /**
     * Appends a short identity tag: the class name, '{', then the identity hash in hex, e.g.
     * "Foo{1a2b3c". The closing brace is left to the caller.
     */
    public static void buildShortClassTag(Object obj, StringBuilder stringbuilder)
    {
        // A null object appends the bare text "null" with no brace and no hash.
        if (obj == null)
        {
            stringbuilder.append("null");
        } else
        {
            String className = obj.getClass().getSimpleName();
            // Anonymous classes have an empty simple name, so the full name is cut after its last
            // dot. For example, "x.y.Outer$1" becomes "Outer$1".
            if (className == null || className.length() <= 0)
            {
                className = obj.getClass().getName();
                int i = className.lastIndexOf('.');
                // A name with no dot, or with its only dot at index 0, is kept whole.
                if (i > 0)
                {
                    className = className.substring(i + 1);
                }
            }
            stringbuilder.append(className);
            stringbuilder.append('{');
            // The identity hash ignores any overridden hashCode, so the tag stays the same for one
            // object whatever its fields hold.
            stringbuilder.append(Integer.toHexString(System.identityHashCode(obj)));
        }
    }

    /**
     * Delegates to decodeStream, so it shares those decode options and returns null when the data
     * is not an image.
     */
    public static Bitmap decodeBitmap(InputStream inputstream)
    {
        return decodeStream(inputstream);
    }

    private static Bitmap decodeStream(InputStream inputstream)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 takes 2 bytes per pixel instead of 4 and drops alpha.
        options.inPreferredConfig = android.graphics.Bitmap.Config.RGB_565;
        // These two flags have no effect on newer Android versions, which ignore them.
        options.inPurgeable = true;
        options.inInputShareable = true;
        // A sample size of 1 means no downscaling.
        options.inSampleSize = 1;
        // Returns null if the stream cannot be decoded. The stream is left open for the caller.
        return BitmapFactory.decodeStream(inputstream, null, options);
    }

    /**
     * Throws IOException if the file cannot be opened. The stream is closed after decoding.
     */
    public static Bitmap decodeBitmap(String path)
        throws IOException
    {
        File file = new File(path);
        FileInputStream inputstream = new FileInputStream(file);
        // A null bitmap from unreadable image data is passed on to the caller rather than turned
        // into an exception.
        Bitmap bitmap = decodeStream(inputstream);
        inputstream.close();
        return bitmap;
    }

    public static String getMimeType(String path)
    {
        // The lookup by file name comes first. Extension checks and content sniffing run only when
        // it finds nothing.
        String mimeType = URLConnection.getFileNameMap().getContentTypeFor(path);
        // A null result and an empty result are both treated as no match.
        if (mimeType == null || mimeType.length() <= 0)
        {
            // Lowercasing makes the ending checks case-insensitive, so "A.JPG" counts as jpg.
            String lower = path.toLowerCase(Locale.getDefault());
            // Endings are matched without a dot, so any name ending in these letters matches.
            if (lower.endsWith("jpg") || lower.endsWith("jpeg"))
            {
                mimeType = "image/jpeg";
            } else
            if (lower.endsWith("png"))
            {
                mimeType = "image/png";
            } else
            if (lower.endsWith("gif"))
            {
                mimeType = "image/gif";
            } else
            {
                // As a last resort, the file's leading bytes are sniffed. Any failure, including a
                // missing file, falls through to the octet-stream default.
                try
                {
                    // The buffered wrapper supplies mark and reset, which
                    // guessContentTypeFromStream needs so it can read ahead and rewind.
                    InputStream fileinputstream = new BufferedInputStream(new FileInputStream(path));
                    // Unknown content gives null here, which the check below turns into the
                    // default.
                    mimeType = URLConnection.guessContentTypeFromStream(fileinputstream);
                    fileinputstream.close();
                }
                catch (Throwable throwable)
                {
                    throwable.printStackTrace();
                }
                if (mimeType == null || mimeType.length() <= 0)
                {
                    mimeType = "application/octet-stream";
                }
            }
        }
        return mimeType;
    }

    /**
     * From HONEYCOMB_MR2 on, the returned object also implements Parcelable.ClassLoaderCreator, so
     * the platform can hand over a class loader. Older versions get the plain creator, which
     * always passes null.
     */
    public static Parcelable.Creator newCreator(CreatorCallbacks callbacks)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
        {
            return new CallbackClassLoaderCreator(callbacks);
        }
        return new CallbackCreator(callbacks);
    }

    // Decrypts the bundled d.dat asset into preferences when it is missing or the app version changed
    public static boolean loadTable(Context context)
    {
        // Stays false on the early return and on every exception path.
        boolean loaded = false;
        try
        {
            // The private "dat" file holds two entries: "json" with the decrypted text and "ver"
            // with the version name that text was made for.
            SharedPreferences preferences = context.getSharedPreferences("dat", Context.MODE_PRIVATE);
            // An unknown package makes getVersionName throw IllegalStateException. The generic
            // catch below absorbs it, and the method returns false.
            String version = AppHelper.getVersionName(context, context.getPackageName());
            // A missing "ver" reads as empty, so it differs from any non-empty version name and
            // forces a first decrypt.
            String savedVersion = preferences.getString("ver", "");
            // Decrypts again only when no JSON is cached or the stored version differs. Otherwise
            // it returns true without touching the asset.
            if (!preferences.contains("json") || !savedVersion.equals(version))
            {
                InputStream inputstream = context.getResources().getAssets().open("d.dat");
                if (inputstream == null)
                {
                    return loaded;
                }
                // The whole asset is read in one call, sized by available().
                byte data[] = new byte[inputstream.available()];
                inputstream.read(data);
                inputstream.close();
                // The asset's bytes become the hex text that decrypt expects, read in the default
                // charset.
                String json = decrypt("DES_KEY_PLACEHOLDER", new String(data));
                // "json" is committed before "ver". If the second write fails, the next call still
                // sees a version mismatch and redoes the work.
                preferences.edit().putString("json", json).commit();
                preferences.edit().putString("ver", version).commit();
            }
            // True means the cache was already current or was just refreshed. Any exception leaves
            // it false.
            loaded = true;
        }
        catch (IOException ioexception)
        {
            ioexception.printStackTrace();
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
        return loaded;
    }

    /**
     * The width is in physical pixels, not density-independent units.
     */
    public static int getScreenWidth(Context context)
    {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public final String getSeniorityTerm()
    {
        return seniorityTerm;
    }

    public final int getSex()
    {
        return sex;
    }

    public final String getName()
    {
        return name;
    }

    public final String getNote()
    {
        return note;
    }

    public final String getSelfTags()
    {
        return selfTags;
    }

    /**
     * Null for a node made with the no-argument constructor and never parsed.
     */
    public final String getTag()
    {
        return tag;
    }

    /**
     * Fields missing from the JSON keep their previous values. Each entry of "sub" becomes a child
     * node named by its key and parsed recursively.
     */
    public final void parse(JSONObject jsonobject)
        throws JSONException
    {
        // A null object leaves every field as it was.
        if (jsonobject != null)
        {
            if (jsonobject.has("key"))
            {
                // getJSONArray throws JSONException when "key" is not an array, and it does so
                // before any field has changed.
                JSONArray jsonarray = jsonobject.getJSONArray("key");
                keys = new ArrayList();
                for (int i = 0; i < jsonarray.length(); i++)
                {
                    keys.add(jsonarray.getString(i));
                }

            }
            if (jsonobject.has("sex"))
            {
                sex = jsonobject.getInt("sex");
            }
            if (jsonobject.has("r"))
            {
                selfTags = jsonobject.getString("r");
            }
            if (jsonobject.has("c"))
            {
                seniorityTerm = jsonobject.getString("c");
            }
            if (jsonobject.has("n"))
            {
                note = jsonobject.getString("n");
            }
            if (jsonobject.has("tag"))
            {
                tag = jsonobject.getString("tag");
            } else
            {
                // Without "tag", the first entry of the key list is used, so that list must
                // already be set and non-empty.
                tag = (String)keys.get(0);
            }
            if (jsonobject.has("sub"))
            {
                // Children are replaced, not merged, and their order follows the JSONObject key
                // iteration.
                children = new ArrayList();
                JSONObject sub = jsonobject.getJSONObject("sub");
                Iterator<String> iterator = sub.keys();
                while (iterator.hasNext())
                {
                    String key = iterator.next();
                    Person node = new Person(key);
                    // An exception from a child propagates out of this call. The children list has
                    // already been replaced by then and holds only the children added so far.
                    node.parse(sub.getJSONObject(key));
                    children.add(node);
                }

            }
        }
    }

    // Returns the node whose key list contains the given key, searching sub nodes depth-first
    public final Person find(String key)
    {
        // This node wins over its children. The key list must have been set by parse(JSONObject)
        // first.
        if (keys.contains(key))
        {
            return this;
        }
        if (children != null)
        {
            // Children are tried in list order, and each subtree is searched fully before the next
            // child. So a key held by a grandchild under the first child wins over the same key on
            // a later child.
            Iterator iterator = children.iterator();
            while (iterator.hasNext())
            {
                Person found = ((Person)iterator.next()).find(key);
                if (found != null)
                {
                    return found;
                }
            }
        }
        // Null when neither this node nor any descendant holds the key. A descendant whose key
        // list was never set makes the search throw instead.
        return null;
    }
}
