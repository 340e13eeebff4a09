package app.orientation;

/**
 * Filter for low-pass filtering of accelerometer and magnetic field sensors
 */
public class LowPassFilter {

	/**
	 * The update coefficient. It should be between the values 1 and 360. A low
	 * value would update the readings quickly and is prone to shaking. A high
	 * value updates the readings slowly and with fewer perturbations.
	 */
	private final int alpha;

	/**
	 * Constructor used to define the value of the alpha.
	 * 
	 * @param alpha
	 *            The update coefficient, between 1 and 360.
	 */
	public LowPassFilter(final int alpha) {
		if (alpha < 1 || alpha > 360) {
			throw new IllegalArgumentException("Alpha need to be between 1 and 360");
		}
		this.alpha = alpha;
	}

	/**
	 * Apply a smoothing function in the array of sensor readings.
	 * 
	 * @param sensor
	 *            New sensor values
	 * @param values
	 *            Previous sensor values
	 */
	public void smooth(final float[] sensor, final float[] values) {
		// Updates values in place. It must be at least as long as sensor, and any extra entries
		// are left untouched.
		for (int i = 0; i < sensor.length; i++) {
			// The step grows with the gap, so jitter is damped more than large moves. With alpha
			// 25, a gap of 5 moves by 1, and a gap of 25 or more jumps straight to the reading.
			final float diffAlpha = Math.abs(sensor[i] - values[i]) / alpha;
			if (diffAlpha >= 1f) {
				values[i] = sensor[i];
			} else {
				values[i] = values[i] + (diffAlpha * (sensor[i] - values[i]));
			}
		}
	}

}
