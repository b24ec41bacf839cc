package com.obmemex.common.notification;

import android.content.ContentResolver;
import android.net.Uri;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Helper functions creating general {@link IMapper} objects.
 */
public class Mapper {

    /** Create an {@link IMapper} that maps anything to a constant value. */
    public static <A, B> IMapper<A, B> always(final B b) {
        // The argument is ignored, null included, and every lookup returns the same b.
        return new IMapper<A, B>() {
            @Override
            public B lookup(A a) { return b; }
        };
    }

    /** Create an {@link IMapper} that does nothing. It throws
	 * {@link IMapper.NoSuchMapping} immediately for any query. */
    public static <A, B> IMapper<A, B> empty() {
        return new IMapper<A, B>() {
            @Override
            public B lookup(A a) throws IMapper.NoSuchMapping {
                // Thrown for every argument, null included.
                throw new IMapper.NoSuchMapping();
            }
        };
    }

    /** Create an {@link IMapper} backed by a {@link Map}. Missing keys
	 * throw {@link IMapper.NoSuchMapping}. */
    public static <A, B> IMapper<A, B> fromMap(final Map<A, B> m) {
        return new IMapper<A, B>() {
            @Override
            public B lookup(A a) throws IMapper.NoSuchMapping {
                // containsKey is checked first, so a key mapped to null returns null while a
                // missing key throws.
                if (!m.containsKey(a))
                    throw new IMapper.NoSuchMapping();
                return m.get(a);
            }
        };
    }

    /** Create an {@link IMapper} that maps names of <code>static</code>
	 * fields of a class to their values. */
    public static <B> IMapper<String, B> fromStaticFields(final Class<?> k) {
        return new IMapper<String, B>() {
            @Override
            @SuppressWarnings("unchecked")
            public B lookup(String a) throws Exception {
                Field f;
                try {
                    // getDeclaredField sees only fields declared in k itself, not inherited ones,
                    // and matches the name exactly.
                    f = k.getDeclaredField(a);
                } catch (NoSuchFieldException e) {
                    throw new IMapper.NoSuchMapping();
                }
                // A null target works only for static fields. The cast is unchecked, so a field of
                // another type fails at the caller rather than here.
                return (B) f.get(null);
            }
        };
    }

    /** Chain two {@link IMapper}s together. The resulting
	 * {@link IMapper} maps <code>a</code> into <code>c</code> by
	 * looking it up in <code>a2b</code> and then use <code>b2c</code>'s
	 * result. */
    public static <A, B, C> IMapper<A, C> compose(
            final IMapper<B, C> b2c, final IMapper<A, B> a2b) {
        return new IMapper<A, C>() {
            @Override
            public C lookup(A a) throws Exception {
                // a2b runs first, and if it throws, b2c is never called.
                return b2c.lookup(a2b.lookup(a));
            }
        };
    }

    /** Create an {@link IMapper} that maps resource IDs to their
	 * URIs. */
    public static IMapper<Integer, Uri> resIdToUri(String packageName) {
        final String baseUri =
                ContentResolver.SCHEME_ANDROID_RESOURCE +
                        "://" + packageName + "/";
        return new IMapper<Integer, Uri>() {
            @Override
            public Uri lookup(Integer a) {
                return Uri.parse(baseUri + a);
            }
        };
    }

    /** Create an {@link IMapper} that maps resource names to URIs.
	 * For example, 
    <pre>
	resNameToUri(getPackageName(), R.drawable.class).lookup("my_icon")
	</pre>
	would return <code>android.resource://com.example.app/2130837060</code>. */
    public static IMapper<String, Uri> resNameToUri(
            String packageName, Class<?> resClass) {
        IMapper<Integer, Uri> idToUri = resIdToUri(packageName);
        IMapper<String, Integer> nameToId = fromStaticFields(resClass);
        // Names are turned into ids first, then ids into URIs. A name with no such field throws
        // NoSuchMapping.
        return compose(idToUri, nameToId);
    }
}
