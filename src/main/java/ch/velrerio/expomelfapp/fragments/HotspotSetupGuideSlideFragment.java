/*
 * Builds one slide of the intro screen from three values. newInstance stores a title, a
 * description and an image resource id in the fragment's argument bundle. onCreateView inflates
 * the slide layout and copies those values into its title text, description text and image.
 * Because the values live in the arguments and not in fields, a fragment the framework recreates
 * shows the same content.
 */
package ch.velrerio.expomelfapp.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ch.velrerio.expomelfapp.R;

import io.github.dreierf.materialintroscreen.SlideFragment;

/**
 * One slide of the setup guide: title, text and picture, kept in the arguments.
 */
public class HotspotSetupGuideSlideFragment extends SlideFragment {
    /**
     * newInstance writes these keys and onCreateView reads them back, so both sides must use the
     * same constants; a key read but never written leaves its text empty or its image unset.
     */
    private static final String ARG_TITLE = "SLIDE_TITLE";
    private static final String ARG_DESCRIPTION = "SLIDE_DESCRIPTION";
    private static final String ARG_IMAGE = "SLIDE_IMAGE";

    public static HotspotSetupGuideSlideFragment newInstance(String title, String description, int imageRes) {
        HotspotSetupGuideSlideFragment fragment = new HotspotSetupGuideSlideFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_DESCRIPTION, description);
        args.putInt(ARG_IMAGE, imageRes);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hotspot_setup_guide_slide, container, false);
        ((TextView) view.findViewById(R.id.slide_title)).setText(getArguments().getString(ARG_TITLE));
        ((TextView) view.findViewById(R.id.slide_description)).setText(getArguments().getString(ARG_DESCRIPTION));
        ((ImageView) view.findViewById(R.id.slide_image)).setImageResource(getArguments().getInt(ARG_IMAGE));
        return view;
    }
}
