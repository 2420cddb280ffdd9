// Stand-in for the intro-slider library io.github.dreierf.materialintroscreen, which no registry
// here serves: a small working slider written from the app's own calls, views built in code.
package io.github.dreierf.materialintroscreen;

import android.view.View;

/** Text and click action of a slide's message button. */
public class MessageButtonBehaviour {
    private final View.OnClickListener clickListener;
    private final String messageButtonText;

    public MessageButtonBehaviour(View.OnClickListener clickListener, String messageButtonText) {
        this.clickListener = clickListener;
        this.messageButtonText = messageButtonText;
    }

    public View.OnClickListener getClickListener() { return clickListener; }

    public String getMessageButtonText() { return messageButtonText; }
}
