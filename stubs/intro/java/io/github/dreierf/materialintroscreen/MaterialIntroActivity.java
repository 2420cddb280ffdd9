// Stand-in for the intro-slider library io.github.dreierf.materialintroscreen, which no registry
// here serves: a small working slider written from the app's own calls, views built in code.
package io.github.dreierf.materialintroscreen;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the added slides one at a time, with a back button, the slide's message button and a next
 * button. Next on the last slide calls onFinish().
 */
public class MaterialIntroActivity extends AppCompatActivity {
    private final List<SlideFragment> slides = new ArrayList<>();
    private final List<MessageButtonBehaviour> behaviours = new ArrayList<>();
    private int current;
    private int containerId;
    private Button backButton;
    private Button messageButton;
    private Button nextButton;
    private ViewTranslationWrapper backButtonTranslationWrapper;
    private boolean lastSlideAlphaExitTransition = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This stub moves between slides only with its back and next buttons; the library shows
        // the slides in a view pager that can also be swiped.
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        FrameLayout container = new FrameLayout(this);
        containerId = View.generateViewId();
        container.setId(containerId);
        root.addView(container, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout bar = new LinearLayout(this);
        backButton = new Button(this);
        backButton.setText("<");
        backButton.setOnClickListener(v -> showSlide(current - 1));
        messageButton = new Button(this);
        nextButton = new Button(this);
        nextButton.setText(">");
        nextButton.setOnClickListener(v -> {
            if (current == slides.size() - 1) onFinish();
            else showSlide(current + 1);
        });
        LinearLayout.LayoutParams weight = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
        bar.addView(backButton, weight);
        bar.addView(messageButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2f));
        bar.addView(nextButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        root.addView(bar);
        setContentView(root);
        backButtonTranslationWrapper = new ViewTranslationWrapper(backButton);
    }

    public void addSlide(SlideFragment fragment, MessageButtonBehaviour behaviour) {
        slides.add(fragment);
        behaviours.add(behaviour);
        if (slides.size() == 1) showSlide(0);
    }

    /**
     * This stub only stores the flag and never reads it; the library fades the last slide out on
     * leaving it when this is on.
     */
    public void enableLastSlideAlphaExitTransition(boolean enable) {
        lastSlideAlphaExitTransition = enable;
    }

    public ViewTranslationWrapper getBackButtonTranslationWrapper() {
        return backButtonTranslationWrapper;
    }

    /** Called after the last slide; leaves the slider. */
    public void onFinish() {
        finish();
    }

    private void showSlide(int index) {
        if (index < 0 || index >= slides.size()) return;
        current = index;
        getSupportFragmentManager().beginTransaction().replace(containerId, slides.get(index)).commit();
        MessageButtonBehaviour behaviour = behaviours.get(index);
        messageButton.setText(behaviour.getMessageButtonText());
        messageButton.setOnClickListener(behaviour.getClickListener());
        backButton.setEnabled(index > 0);
        backButtonTranslationWrapper.enterTranslate(index > 0 ? 1f : 0f);
    }
}
