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

public class a
{
    private String a_3;
    private List d;
    private List b;
    private String h;
    private int c;
    private String g;
    private String f;
    private String e;

    public a()
    {
    }

    public a(String s)
    {
        e = "";
        g = "\u4E0E\u6211\u6BD4\u8F83 ";
        a_3 = s;
    }

    // Decrypts a hex-encoded string with DES under the given key
    private static String a(String s, String s1)
        throws InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException
    {
        Cipher cipher = null;
        // The key comes from the string's bytes in the default charset. DESKeySpec uses only the
        // first 8 bytes and throws if there are fewer.
        DESKeySpec keySpec = new DESKeySpec(s.getBytes());
        SecretKeyFactory secretkeyfactory = null;
        try
        {
            secretkeyfactory = SecretKeyFactory.getInstance("des");
            cipher = Cipher.getInstance("des");
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
        // Mode 2 is Cipher.DECRYPT_MODE.
        cipher.init(2, secretkeyfactory.generateSecret(keySpec));
        // The ciphertext is hex text at two characters per byte, so "0aff" gives 2 bytes. The
        // input must have an even length, or the last substring runs past the end.
        byte data[] = new byte[s1.length() / 2];
        int i = 0;
        for (int j = s1.length(); i < j; i += 2)
        {
            // Parsing in base 16 gives 0 to 255, and byteValue keeps the low 8 bits, so "ff"
            // becomes -1.
            data[i / 2] = Integer.valueOf(s1.substring(i, i + 2), 16).byteValue();
        }

        // The plaintext bytes are decoded with the platform default charset.
        return new String(cipher.doFinal(data));
    }

    /**
     * Appends a short identity tag: the class name, '{', then the identity hash in hex, e.g.
     * "Foo{1a2b3c". The closing brace is left to the caller.
     */
    public static void a(Object obj, StringBuilder stringbuilder)
    {
        if (obj == null)
        {
            stringbuilder.append("null");
        } else
        {
            String s = obj.getClass().getSimpleName();
            // Anonymous classes have an empty simple name, so the full name is cut after its last
            // dot. For example, "x.y.Outer$1" becomes "Outer$1".
            if (s == null || s.length() <= 0)
            {
                s = obj.getClass().getName();
                int i = s.lastIndexOf('.');
                if (i > 0)
                {
                    s = s.substring(i + 1);
                }
            }
            stringbuilder.append(s);
            stringbuilder.append('{');
            stringbuilder.append(Integer.toHexString(System.identityHashCode(obj)));
        }
    }

    public static Bitmap a(InputStream inputstream)
    {
        return b(inputstream);
    }

    private static Bitmap b(InputStream inputstream)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 takes 2 bytes per pixel instead of 4 and drops alpha.
        options.inPreferredConfig = android.graphics.Bitmap.Config.RGB_565;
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
    public static Bitmap a(String s)
        throws IOException
    {
        File file = new File(s);
        FileInputStream inputstream = new FileInputStream(file);
        Bitmap bitmap = b(inputstream);
        inputstream.close();
        return bitmap;
    }

    public static String b(String s)
    {
        // The lookup by file name comes first. Extension checks and content sniffing run only when
        // it finds nothing.
        Object obj = URLConnection.getFileNameMap().getContentTypeFor(s);
        if (obj == null || ((String) (obj)).length() <= 0)
        {
            String lower = s.toLowerCase(Locale.getDefault());
            // Endings are matched without a dot, so any name ending in these letters matches.
            if (lower.endsWith("jpg") || lower.endsWith("jpeg"))
            {
                obj = "image/jpeg";
            } else
            if (lower.endsWith("png"))
            {
                obj = "image/png";
            } else
            if (lower.endsWith("gif"))
            {
                obj = "image/gif";
            } else
            {
                // As a last resort, the file's leading bytes are sniffed. Any failure, including a
                // missing file, falls through to the octet-stream default.
                try
                {
                    InputStream fileinputstream = new BufferedInputStream(new FileInputStream(s));
                    obj = URLConnection.guessContentTypeFromStream(fileinputstream);
                    fileinputstream.close();
                }
                catch (Throwable throwable)
                {
                    throwable.printStackTrace();
                }
                if (obj == null || ((String) (obj)).length() <= 0)
                {
                    obj = "application/octet-stream";
                }
            }
        }
        return ((String) (obj));
    }

    public static Parcelable.Creator a(c callback)
    {
        if (Build.VERSION.SDK_INT >= 13)
        {
            return new d(callback);
        }
        return new b(callback);
    }

    // Decrypts the bundled d.dat asset into preferences when it is missing or the app version changed
    public static boolean a(Context context)
    {
        boolean flag = false;
        try
        {
            SharedPreferences preferences = context.getSharedPreferences("dat", 0);
            String version = AppHelper.getVersionName(context, context.getPackageName());
            String savedVersion = preferences.getString("ver", "");
            // Decrypts again only when no JSON is cached or the stored version differs. Otherwise
            // it returns true without touching the asset.
            if (!preferences.contains("json") || !savedVersion.equals(version))
            {
                InputStream inputstream = context.getResources().getAssets().open("d.dat");
                if (inputstream == null)
                {
                    return flag;
                }
                // The whole asset is read in one call, sized by available().
                byte data[] = new byte[inputstream.available()];
                inputstream.read(data);
                inputstream.close();
                String json = a("DES_KEY_PLACEHOLDER", new String(data));
                // "json" is committed before "ver". If the second write fails, the next call still
                // sees a version mismatch and redoes the work.
                preferences.edit().putString("json", json).commit();
                preferences.edit().putString("ver", version).commit();
            }
            // True means the cache was already current or was just refreshed. Any exception leaves
            // it false.
            flag = true;
        }
        catch (IOException ioexception)
        {
            ioexception.printStackTrace();
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
        return flag;
    }

    public static int b(Context context)
    {
        int i = context.getResources().getDisplayMetrics().widthPixels;
        return i;
    }

    public final String a()
    {
        return g;
    }

    public final int e()
    {
        return c;
    }

    public final String b()
    {
        return a_3;
    }

    public final String d()
    {
        return h;
    }

    public final String f()
    {
        return e;
    }

    public final String c()
    {
        return f;
    }

    /**
     * Fields missing from the JSON keep their previous values. Each entry of "sub" becomes a child
     * node named by its key and parsed recursively.
     */
    public final void a(JSONObject jsonobject)
        throws JSONException
    {
        if (jsonobject != null)
        {
            if (jsonobject.has("key"))
            {
                JSONArray jsonarray = jsonobject.getJSONArray("key");
                d = new ArrayList();
                for (int i = 0; i < jsonarray.length(); i++)
                {
                    d.add(jsonarray.getString(i));
                }

            }
            if (jsonobject.has("sex"))
            {
                c = jsonobject.getInt("sex");
            }
            if (jsonobject.has("r"))
            {
                e = jsonobject.getString("r");
            }
            if (jsonobject.has("c"))
            {
                g = jsonobject.getString("c");
            }
            if (jsonobject.has("n"))
            {
                h = jsonobject.getString("n");
            }
            if (jsonobject.has("tag"))
            {
                f = jsonobject.getString("tag");
            } else
            {
                // Without "tag", the first entry of the key list is used, so that list must
                // already be set and non-empty.
                f = (String)d.get(0);
            }
            if (jsonobject.has("sub"))
            {
                // Children are replaced, not merged, and their order follows the JSONObject key
                // iteration.
                b = new ArrayList();
                JSONObject jsonobject1 = jsonobject.getJSONObject("sub");
                Iterator<String> iterator = jsonobject1.keys();
                while (iterator.hasNext())
                {
                    String s = iterator.next();
                    a node = new a(s);
                    node.a(jsonobject1.getJSONObject(s));
                    b.add(node);
                }

            }
        }
    }

    // Returns the node whose key list contains the given key, searching sub nodes depth-first
    public final a c(String s)
    {
        // This node wins over its children. The key list must have been set by a(JSONObject)
        // first.
        if (d.contains(s))
        {
            return this;
        }
        if (b != null)
        {
            Iterator iterator = b.iterator();
            while (iterator.hasNext())
            {
                a found = ((a)iterator.next()).c(s);
                if (found != null)
                {
                    return found;
                }
            }
        }
        return null;
    }
}
