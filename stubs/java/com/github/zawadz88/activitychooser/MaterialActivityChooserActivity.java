// Stand-in for MaterialActivityChooser's activity (com.github.zawadz88.activitychooser): lists the
// activities that can handle the given intent (PackageManager) under the title; a tap on one calls
// onActivityClicked, which starts it with the intent. Its view is built in code: a vertical
// LinearLayout holding the title TextView and a ListView with one row per activity.
package com.github.zawadz88.activitychooser;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

/**
 * Reads the wrapped intent again from the launch intent on each create, and a chosen row starts a
 * copy of that intent with only the component set, so its action and extras such as the share text
 * carry over. Rows show each app's icon at 40 dp beside its label.
 */
public class MaterialActivityChooserActivity extends AppCompatActivity {
    static final String EXTRA_INTENT = "com.github.zawadz88.activitychooser.INTENT";
    static final String EXTRA_TITLE = "com.github.zawadz88.activitychooser.TITLE";

    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        intent = getIntent().getParcelableExtra(EXTRA_INTENT);
        final PackageManager packageManager = getPackageManager();
        final List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        final int padding = (int) (16 * getResources().getDisplayMetrics().density);
        final int iconSize = (int) (40 * getResources().getDisplayMetrics().density);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(getIntent().getStringExtra(EXTRA_TITLE));
        title.setTextSize(20);
        title.setPadding(padding, padding, padding, padding);
        root.addView(title, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        ListView list = new ListView(this);
        list.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return activities.size();
            }

            @Override
            public Object getItem(int position) {
                return activities.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = convertView != null ? (TextView) convertView : new TextView(MaterialActivityChooserActivity.this);
                ResolveInfo info = activities.get(position);
                Drawable icon = info.loadIcon(packageManager);
                icon.setBounds(0, 0, iconSize, iconSize);
                row.setCompoundDrawables(icon, null, null, null);
                row.setCompoundDrawablePadding(padding);
                row.setPadding(padding, padding / 2, padding, padding / 2);
                row.setText(info.loadLabel(packageManager));
                return row;
            }
        });
        list.setOnItemClickListener((parent, view, position, id) -> onActivityClicked(activities.get(position)));
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);
    }

    public void onActivityClicked(ResolveInfo activityInfo) {
        Intent chosen = new Intent(intent);
        chosen.setComponent(new ComponentName(activityInfo.activityInfo.packageName, activityInfo.activityInfo.name));
        startActivity(chosen);
        finish();
    }
}
