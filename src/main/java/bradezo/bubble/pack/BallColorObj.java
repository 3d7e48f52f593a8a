/*
 * Models one moving ball. The constructor places it at a random point in an inset area, aims it in
 * a random direction at speed VelocityCoef and gives it a random color among the first
 * ActiveBalls. step moves and bounces a ball until it comes within two radii of an exploding one.
 * An exploding ball then waits out its hold count and dies, lowering NumberEnemies unless it is
 * special.
 */
package bradezo.bubble.pack;

import java.util.List;
import java.util.Random;

public class BallColorObj {

	public int PumpkinIndex ;

	public double x, y, velocity_x, velocity_y, rotation;

	public boolean exploding, holding, dead, special;

	public int hold, width, height;

	private static final Random random = new Random();

	private int radius;

	/**
	 * The usable area is inset by radius on the left and top and by 6·radius on the right and
	 * bottom. For example, size 128 gives radius 32, and width must exceed 192 or nextInt
	 * throws.
	 */
	public BallColorObj(int width, int height, int size) {

		PumpkinIndex = 0;
		rotation = 0;
		exploding = false;
		holding = false;
		dead = false;
		special = false;
		hold = 100;
		this.width = width;
		this.height = height;
		
		radius = size / 4;

		x = random.nextInt(width - radius * 6) + radius;
		y = random.nextInt(height - radius * 6) + radius;

		rotation = random.nextInt(360);
		// Degrees become radians. Angle 0 gives velocity (0, VelocityCoef).
		rotation = rotation * (Math.PI / 180);

		velocity_x = BallColorMain.VelocityCoef * Math.sin(rotation);
		velocity_y = BallColorMain.VelocityCoef * Math.cos(rotation);
		
		randomPumpkin();
	}
	/**
	 * Sets only hold; radius and position stay 0.
	 */
	public BallColorObj() {
		hold = 100;
	}
	public void step(List<BallColorObj> balls) {

		if (dead) {
			return;
		}

		// The first exploding step only sets holding, so with hold 100 a ball dies on its 101st
		// step.
		if (exploding) {
			if (holding) {
				hold--;

				if (hold == 0) {
					holding = false;
					dead = true;
					if (!special)
						BallColorMain.NumberEnemies--;
					

				}
			} else {
				holding = true;
			}
		} else {
			for (int i = 0; i < balls.size(); i++) {
				if (balls.get(i).exploding) {

					if (distance(x, y, balls.get(i).x, balls.get(i).y) <= radius * 2) {
						exploding = true;
					}
				}
			}

			x += velocity_x;
			y += velocity_y;
			

			if (x - radius < 0 || x + radius * 6 > width) {
				velocity_x *= (-1);
			}
			if (y - radius < 0 || y + radius * 6 > height) {
				velocity_y *= (-1);
			}
		}
	}

	public double distance(double x1, double y1, double x2, double y2) {
		return Math.sqrt(Math.pow(x1 - x2, 2) + Math.pow(y1 - y2, 2));
	}

	public void explode() {
		exploding = true;
	}

	public void randomPumpkin() {
		if (BallColorMain.pumpkins != null)
			PumpkinIndex = random.nextInt(BallColorMain.ActiveBalls);
		else
			PumpkinIndex = 0;
	}
}
