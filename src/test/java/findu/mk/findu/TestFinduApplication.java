package findu.mk.findu;

import android.support.v4.content.FileProvider;

import com.facebook.soloader.SoLoader;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * The app under Robolectric, started as a fresh process would be: the host loads no native libraries, so Fresco's
 * SoLoader is put in test mode first; the manifest's Picasso provider is created, which Robolectric does not do by
 * itself; and FileProvider forgets the folders that an earlier test's process had cached.
 */
public class TestFinduApplication extends FinduApplication {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
        Robolectric.setupContentProvider(PicassoProvider.class);
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
