/*
 * Shows a swipeable set of images taken from intent extras: a title, an array of paths and an
 * optional path to start on. onCreate checks the extras, finds the start position, then initViews
 * wires the back button, title and pager. If the title or path array is missing, initViews is
 * skipped and the layout stays unwired.
 */
package findu.mk.findu;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import findu.mk.findu.adapters.ImageViewerAdapter;
import findu.mk.findu.utils.Static;

import java.util.ArrayList;
import java.util.Arrays;

public class ImageViewActivity extends AppCompatActivity {

    // Data
    String sStartItem;
    String sImageName;
    String[] sImagesPath;

    // UI
    ImageButton mBtnBack, mBtnExtra;
    TextView mTextName;
    ViewPager mViewPager;

    // Adapter
    ImageViewerAdapter imagesAdapter;

    // Others
    int nIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_view);

        // Get data from intent
        sImageName = getIntent().getStringExtra(Static.IMAGEVIEWER_NAME);
        sImagesPath = getIntent().getStringArrayExtra(Static.IMAGEVIEWER_PATHS);
        sStartItem = getIntent().getStringExtra(Static.IMAGEVIEWER_START_ITEM);

        // Verify data
        if(sImageName == null || sImageName.length() <= 0)
            return;
        if(sImagesPath == null) // Don't specify array size because it can be zero
            return;
        if(sStartItem != null && sStartItem.length() > 0) {
            // Linear search for the first matching path, e.g. paths a, b, c with start b gives 1;
            // no match keeps index 0.
            for(int i = 0; i < sImagesPath.length; i++) {
                if(sImagesPath[i].equals(sStartItem)) {
                    nIndex = i;
                    break;
                }
            }
        }
        initViews();
    }

    private void initViews() {
        mBtnBack = (ImageButton) findViewById(R.id.imageview_button_back);
        mBtnBack.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mTextName = (TextView) findViewById(R.id.imageview_text_name);
        mTextName.setText(sImageName);
        mBtnExtra = (ImageButton) findViewById(R.id.imageview_button_extra);
        // INVISIBLE hides the button but keeps its space in the layout.
        mBtnExtra.setVisibility(View.INVISIBLE);
        mViewPager = (ViewPager) findViewById(R.id.image_viewer_viewpaper);

        // The array goes to the adapter as a new ArrayList.
        imagesAdapter = new ImageViewerAdapter(this, new ArrayList<>(Arrays.asList(sImagesPath)));
        mViewPager.setAdapter(imagesAdapter);
        // Set after the adapter so the pager has pages to move to.
        mViewPager.setCurrentItem(nIndex);
    }
}
