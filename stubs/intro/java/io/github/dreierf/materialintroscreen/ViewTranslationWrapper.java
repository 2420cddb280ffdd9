// Stand-in for the intro-slider library io.github.dreierf.materialintroscreen, which no registry
// here serves: a small working slider written from the app's own calls, views built in code.
package io.github.dreierf.materialintroscreen;

import android.view.View;

/** Applies a translation to one view as the slides move: 0 on the first slide, 1 after it. */
public class ViewTranslationWrapper {
    public interface IViewTranslation {
        void translate(View view, float percentage);
    }

    private final View view;
    private IViewTranslation enterTranslation;

    public ViewTranslationWrapper(View view) {
        this.view = view;
    }

    public ViewTranslationWrapper setEnterTranslation(IViewTranslation enterTranslation) {
        this.enterTranslation = enterTranslation;
        return this;
    }

    void enterTranslate(float percentage) {
        if (enterTranslation != null) enterTranslation.translate(view, percentage);
    }
}
