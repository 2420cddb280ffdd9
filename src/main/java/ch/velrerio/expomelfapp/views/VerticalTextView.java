/*
 * Draws a text view's text turned a quarter turn. The constructor chooses the reading direction
 * from the gravity, onMeasure swaps width and height, and onDraw rotates the canvas before drawing
 * the text layout.
 */
package ch.velrerio.expomelfapp.views;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * This is a class to show a text vertically
 */
public class VerticalTextView extends AppCompatTextView {
    /**
     * False only when the gravity given was bottom; the text then reads bottom to top.
     */
    final boolean topDown;

    public VerticalTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        final int gravity = getGravity();
        if (Gravity.isVertical(gravity) && (gravity&Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) {
            // Keeps the horizontal part of the gravity and replaces bottom with top.
            setGravity((gravity&Gravity.HORIZONTAL_GRAVITY_MASK) | Gravity.TOP);
            topDown = false;
        } else
            topDown = true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The text is measured as horizontal text in the swapped space, then turned on its side.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        // Swaps the result back, so a 200x40 horizontal measurement becomes a 40x200 view.
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        TextPaint textPaint = getPaint();
        textPaint.setColor(getCurrentTextColor());
        textPaint.drawableState = getDrawableState();

        canvas.save();

        if (topDown) {
            canvas.translate(getWidth()/2, 0);
            canvas.rotate(90F);
        } else {
            TextView tv = new TextView(getContext());
            tv.setText(getText().toString());
            tv.setTypeface(getTypeface());
            tv.measure(0, 0);

            canvas.rotate(-90F);

            // For a width of 100 and a text height of 40, offset is -30, so the translation adds
            // 30.
            int offset = (getWidth()-tv.getMeasuredHeight())/2 * -1;
            canvas.translate(canvas.getClipBounds().left, canvas.getClipBounds().top - offset);
        }

        // Padding is applied in the rotated axes.
        canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());
        getLayout().draw(canvas);
        canvas.restore();
    }
}
