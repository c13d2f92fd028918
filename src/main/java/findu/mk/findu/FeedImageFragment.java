package findu.mk.findu;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import findu.mk.findu.utils.Utils;

/**
 * Shows one image. The path is kept in the fragment's arguments, so a fragment the system
 * recreates still has it; it must be set before the view is created.
 */
public class FeedImageFragment extends Fragment {

    private static final String IMAGE_PATH = "IMAGE_PATH";

    private View view;
    private String imagePath;
    public void setImagePath(String path) {
        imagePath = path;
        Bundle args = new Bundle();
        args.putString(IMAGE_PATH, path);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_image, container, false);
        if (getArguments() != null) {
            imagePath = getArguments().getString(IMAGE_PATH);
        }
        ImageView imgView = (ImageView) view.findViewById(R.id.fragment_image_img);
        // The path goes through fixImageLink first; the placeholder shows until loading finishes,
        // and the image is center-cropped.
        Glide.with(view).load(Utils.fixImageLink(imagePath)).apply(new RequestOptions().centerCrop().placeholder(R.drawable.placeholder)).into(imgView);

        return view;
    }
}
