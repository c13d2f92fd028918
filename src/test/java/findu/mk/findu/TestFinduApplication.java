package findu.mk.findu;

import com.facebook.soloader.SoLoader;

/**
 * The app under Robolectric: the host loads no native libraries, so Fresco's SoLoader is put in test mode first.
 */
public class TestFinduApplication extends FinduApplication {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
