/*
 * Chooser screen that reuses the library's Material activity chooser as it is; both overrides only
 * delegate to the superclass.
 */
package findu.mk.findu;

import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.github.zawadz88.activitychooser.MaterialActivityChooserActivity;

public class ActivityChooserActivity extends MaterialActivityChooserActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Picking an entry keeps the library's default handling.
     */
    @Override
    public void onActivityClicked(ResolveInfo activityInfo) {
        super.onActivityClicked(activityInfo);
    }
}
