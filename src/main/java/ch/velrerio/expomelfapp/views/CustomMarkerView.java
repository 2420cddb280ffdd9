package ch.velrerio.expomelfapp.views;

import android.content.Context;
import android.graphics.Canvas;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ch.velrerio.expomelfapp.R;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

/**
 * Class to be shown when trying to go to a measured point for LineCharts
 */
public class CustomMarkerView extends MarkerView {

    /**
     * TextView to show for X value
     */
    private TextView xTextView;

    /**
     * TextView to show for Y value
     */
    private TextView yTextView;

    /**
     * Screen width
     */
    private int uiScreenWidth;

    /**
     * Screen height
     */
    private int uiScreenHeight;

    /**
     * Initialize all the things in our CustomMarkerView
     */
    public CustomMarkerView(Context context, int layoutResource){
        super(context, layoutResource);

        xTextView = findViewById(R.id.custom_marker_view_x_textview);
        yTextView = findViewById(R.id.custom_marker_view_y_textview);

        // Read once here. The half-screen checks in draw compare against these values.
        uiScreenWidth = getResources().getDisplayMetrics().widthPixels;
        uiScreenHeight = getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Get an Entry and display it in our textviews
     */
    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // x is shown as a whole number.
        this.xTextView.setText(String.valueOf(Math.round(e.getX())));
        // y is rounded to four decimals. Example: 0.123456 shows as 0.1235.
        this.yTextView.setText(String.valueOf(Math.round(e.getY()*10000.0)/10000.0));

        xTextView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        yTextView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Measures and lays out the marker with the new text
        super.refreshContent(e, highlight);
    }

    /**
     * Draw textview, or plot
     */
    @Override
    public void draw( Canvas canvas, float posX, float posY ) {
        int width = getWidth();
        int height = getHeight();

        // Attempt to prevent off-screen rendering
        if(posX >= uiScreenWidth/2){
            // In the right half of the screen the marker is drawn to the left of the point. In the
            // lower half, the next check draws it above the point.
            posX -= width;
        }

        // Attempt to prevent off-screen rendering
        if(posY >= uiScreenHeight/2){
            posY -= height;
        }

        // Move the canvas to the marker position, for this marker only
        int saveId = canvas.save();
        canvas.translate(posX, posY);

        // Calls the single-argument View.draw, not this method, so the content is drawn at the
        // translated origin.
        this.draw(canvas);
        canvas.restoreToCount(saveId);
    }

    /**
     * Returns MPPointF to handle canvas translations
     */
    @Override
    public MPPointF getOffset() {
        // Shifts up by half the height using integer division. Example: height 41 gives -20.
        return new MPPointF(0, -(this.getHeight()/2));
    }

}
