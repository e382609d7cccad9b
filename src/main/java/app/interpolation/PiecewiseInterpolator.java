/*
 * Maps input in [0,1] linearly between equally spaced sample values, returning 0 or 1 outside that
 * range.
 */
package app.interpolation;

public abstract class PiecewiseInterpolator implements android.view.animation.Interpolator {
    public final float[] values;
    public final float step;

    public PiecewiseInterpolator(float[] values) {
        this.values = values;
        this.step = 1F / (values.length - 1);
    }

    @Override
    public final float getInterpolation(float input) {
        if (input >= 1.0F) return 1.0F;
        if (input <= 0.0F) return 0.0F;

        // Picks the segment: five values give step 0.25, and input 0.6 yields index 2 and fraction
        // 0.4 between values[2] and values[3].
        int index = Math.min((int) (input * (this.values.length - 1)), this.values.length - 2);

        return (this.values[index + 1]
                - this.values[index])
                * ((input - (index * this.step)) / this.step)
                + this.values[index];
    }
}
