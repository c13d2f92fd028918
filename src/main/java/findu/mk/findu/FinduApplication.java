package findu.mk.findu;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.yanzhenjie.album.Album;
import com.yanzhenjie.album.AlbumConfig;

import findu.mk.findu.controls.MediaLoader;
import findu.mk.findu.utils.Static;

/**
 * Points the app at the server of the server_path setting, then starts Fresco and Album.
 */
public class FinduApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Static.SERVER_PATH = getString(R.string.server_path);
        Fresco.initialize(this);
        Album.initialize(AlbumConfig.newBuilder(this)
                .setAlbumLoader(new MediaLoader())
                .build());
    }
}
