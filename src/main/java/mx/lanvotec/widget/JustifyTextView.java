/*
 * Draws its text itself, fully justified, in place of the normal TextView drawing. onDraw walks
 * the lines that getLayout() has already broken. Every line except the last, and except lines
 * ending in a newline, has its characters spread across the measured width; the other lines are
 * drawn as they are. The baseline starts at the text size and moves down by one line height per
 * line.
 */
package mx.lanvotec.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;

public class JustifyTextView extends AppCompatTextView {
    private int baseline;
    private int viewWidth;

    public JustifyTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean lay, int left, int top, int right, int bottom) {
        super.onLayout(lay, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float xNextPaint;
        TextPaint txtPaint = getPaint();
        txtPaint.setColor(this.getCurrentTextColor());
        txtPaint.drawableState = this.getDrawableState();
        // Measured width is the target every justified line is stretched to.
        this.viewWidth = this.getMeasuredWidth();
        String textString = getText().toString();
        this.baseline = 0;
        this.baseline += (int) this.getTextSize();
        Layout layout = this.getLayout();
        for (int lineCount = 0; lineCount < layout.getLineCount(); ++lineCount) {
            xNextPaint = 0.0f;
            boolean nxtPaint = true;
            boolean indented = false;
            int lineStart = layout.getLineStart(lineCount);
            int lineEnd = layout.getLineEnd(lineCount);
            String lineString = textString.substring(lineStart, lineEnd);
            float lineWidth = StaticLayout.getDesiredWidth(textString, lineStart, lineEnd, this.getPaint());

            // nxtPaint is false for empty lines and for lines ending in '\n', so paragraph ends
            // are not stretched.
            if (lineString.length() != 0 && lineString.charAt(lineString.length() - 1) != '\n') {
                nxtPaint = true;
            } else {
                nxtPaint = false;
            }

            // justify every line except the last one and lines ending in a newline
            if ((nxtPaint) && lineCount < layout.getLineCount() - 1) {
                // A line starting with two spaces, and longer than 3 chars, counts as indented;
                // the spaces are drawn plainly and left out of the stretching.
                if (lineString.length() > 3
                        && lineString.charAt(0) == ' '
                        && lineString.charAt(1) == ' ') {
                    indented = true;
                } else {
                    indented = false;
                }

                if (indented) {
                    canvas.drawText("  ", 0.0f, this.baseline, this.getPaint());
                    xNextPaint = xNextPaint + StaticLayout.getDesiredWidth("  ",
                            this.getPaint());
                    lineString = lineString.substring(2);
                }

                // Extra gap after each character. For example, with viewWidth 300, lineWidth 270
                // and 31 chars, the gap is 30 / 30 = 1 px each. lineWidth is still measured on the
                // untrimmed line.
                float letterWidth = (this.viewWidth - lineWidth) / (lineString.length() - 1);
                for (int j = 0; j < lineString.length(); ++j) {
                    String charString = String.valueOf(lineString.charAt(j));
                    float letterWidthOrigin = StaticLayout.getDesiredWidth(charString, this.getPaint());
                    canvas.drawText(charString, xNextPaint, this.baseline, this.getPaint());
                    // Each character advances by its own width plus the shared gap.
                    xNextPaint = xNextPaint + (letterWidthOrigin + letterWidth);
                }
            } else {
                // txtPaint is the same paint returned by getPaint(), with the current color
                // already set above.
                canvas.drawText(lineString, 0.0f, this.baseline, txtPaint);
            }

            this.baseline += this.getLineHeight();
        }
    }
}
