// Stand-in for MaterialActivityChooser's builder (com.github.zawadz88.activitychooser): show()
// starts the chooser activity with the intent to share and the title.
package com.github.zawadz88.activitychooser;

import android.content.Context;
import android.content.Intent;

/**
 * withActivity lets a subclass of the chooser be started instead; extras are only put in when
 * show() runs.
 */
public class MaterialActivityChooserBuilder {
    private final Context context;
    private Intent intent;
    private String title;
    private Class<? extends MaterialActivityChooserActivity> activityClass = MaterialActivityChooserActivity.class;

    public MaterialActivityChooserBuilder(Context context) {
        this.context = context;
    }

    public MaterialActivityChooserBuilder withIntent(Intent intent) {
        this.intent = intent;
        return this;
    }

    public MaterialActivityChooserBuilder withTitle(String title) {
        this.title = title;
        return this;
    }

    public MaterialActivityChooserBuilder withActivity(Class<? extends MaterialActivityChooserActivity> activityClass) {
        this.activityClass = activityClass;
        return this;
    }

    public void show() {
        Intent chooser = new Intent(context, activityClass);
        chooser.putExtra(MaterialActivityChooserActivity.EXTRA_INTENT, intent);
        chooser.putExtra(MaterialActivityChooserActivity.EXTRA_TITLE, title);
        context.startActivity(chooser);
    }
}
