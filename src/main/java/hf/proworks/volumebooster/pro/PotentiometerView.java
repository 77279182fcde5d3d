/*
 * Rotary knob widget that draws a pointer image turned by a stored angle. Drags are read as polar
 * angles around the view centre, and each move steps the knob 3 degrees in the drag's direction,
 * within about ±135 degrees. It then redraws and reports a progress from 0 to 999 to the listener,
 * and setProgress maps a progress back to an angle.
 */
package hf.proworks.volumebooster.pro;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class PotentiometerView extends ImageView {

    private PotentiometerListener listener;
    private float angle = 0f;
    /**
     * Polar angle of the previous touch sample, which is separate from angle, the knob's drawn
     * rotation.
     */
    private float lastAngle = 0f;


    /**
     * Degrees around the view centre, 0 to the right and growing clockwise because screen y points
     * down: a point straight below gives 90, one straight above gives 270.
     */
    private float angleOf(float px, float py) {
        final float x = px - (getWidth() / 2.0f);
        final float y = py - (getHeight() / 2.0f);

        final float l = (float) Math.sqrt(x * x + y * y);
        float a = (float) Math.atan2(y / l, x / l) * (float) (180 / Math.PI);
        return a < 0 ? 360 + a : a;
    }


    private void dispatchProgress(float angle) {
        if (listener != null) {
            // Shifts the rotation so its range starts at 0 before scaling, so -135 reports 0, 0
            // reports 499 and 135 reports 999.
            angle += 135;
            listener.onProgressChanged((int) (angle * 3.7f));
        }
    }

    public PotentiometerView(Context context) {
        super(context);
        initialize();
    }

    public PotentiometerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public PotentiometerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    @SuppressLint("ClickableViewAccessibility")
    public void initialize() {

        setImageResource(R.drawable.pointer);

        this.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                float x = event.getX(0);
                float y = event.getY(0);

                float angle = angleOf(x, y);

                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_MOVE: {
                        // Rotate by a fixed step in the direction of the drag
                        float diff = angle - lastAngle;
                        lastAngle = angle;
                        // A zero difference counts as a backward step.
                        int sign = diff > 0 ? 1 : -1;
                        float newAngle = PotentiometerView.this.angle + 3 * sign;
                        // Steps that would leave the range are dropped rather than clamped, so
                        // from 0 the knob stops at -135 or 135.
                        if (-136 <= newAngle && 136 >= newAngle) {
                            PotentiometerView.this.angle = newAngle;
                            invalidate();
                            dispatchProgress(PotentiometerView.this.angle);
                        }
                        break;
                    }
                    // Each new touch, first finger or second, resets the reference angle, so the
                    // first move compares against where this gesture began.
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_POINTER_DOWN:
                        lastAngle = angle;
                        break;
                }
                // Consuming every event keeps move events arriving after the down.
                return true;
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Rotating the canvas before the image is drawn turns it about the view centre.
        canvas.rotate(angle, getWidth() / 2, getHeight() / 2);
        super.onDraw(canvas);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
    }

    public void setPotentiometerListener(PotentiometerListener l) {
        listener = l;
    }

    public void setProgress(int progress){
        // Inverse of dispatchProgress that changes the rotation without notifying the listener.
        angle = ((progress/3.7f)-135);
        invalidate();
    }

    public interface PotentiometerListener {
        void onProgressChanged(int progress);
    }
}
