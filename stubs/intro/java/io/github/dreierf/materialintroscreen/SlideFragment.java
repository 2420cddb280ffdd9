// Stand-in for the intro-slider library io.github.dreierf.materialintroscreen, which no registry
// here serves: a small working slider written from the app's own calls, views built in code.
package io.github.dreierf.materialintroscreen;

import androidx.fragment.app.Fragment;

/** One page of the slider. */
public class SlideFragment extends Fragment {
}
