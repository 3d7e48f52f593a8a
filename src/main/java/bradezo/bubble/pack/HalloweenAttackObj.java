/*
 * Moves one pumpkin inside a width by height area, bouncing off the edges and starting its own
 * explosion within two radii of an exploding pumpkin, so explosions spread. After exploding it
 * lasts 101 more steps, then dies and, unless special, lowers HalloweenAttackMain.NumberEnemies.
 */
package bradezo.bubble.pack;

import java.util.List;
import java.util.Random;

public class HalloweenAttackObj{
	private static final Random random = new Random();	
	public int PumpkinIndex=0;		
	public double x;
	public double y;
	public double velocity_x;
	public double velocity_y;
	public double rotation=0;
	public boolean exploding=false;
	public boolean holding=false;
	public boolean dead=false;
	public boolean special=false;
	public int hold=100;
	public int width;
	public int height;
	private int radius;
	
	public HalloweenAttackObj () { }  
	public HalloweenAttackObj (int w, int h, int size) {  
		super();
		width = w;
		height = h;
		// Radius is a quarter of size, so 64 gives 16; start positions stay at least one radius
		// inside each edge.
		radius = size/4;
		x=random.nextInt(width-radius*2)+radius;
		y=random.nextInt(height-radius*2)+radius;
		// A random whole-degree heading splits speed VelocityCoef into sin for x and cos for y.
		rotation = random.nextInt(360) * (Math.PI / 180);
		velocity_x=HalloweenAttackMain.VelocityCoef * Math.sin(rotation);
		velocity_y=HalloweenAttackMain.VelocityCoef * Math.cos(rotation);
		randomPumpkin();
	}
	public void step(List<HalloweenAttackObj> otherObjs) {
		if (dead) {
			return;
			}

		if (exploding) {
			if(holding){
				hold--;
				if (hold==0) {
					holding=false;
					dead=true;
					if (!special) HalloweenAttackMain.NumberEnemies--;
				}
			}
			else holding=true;
		} 
		else {
			for (int i=0; i<otherObjs.size(); i++) {
				if (otherObjs.get(i).exploding) {
					if (distance(x,y,otherObjs.get(i).x, otherObjs.get(i).y) <= radius*2) {
						explode();
					}
				}
			}
			x+=velocity_x;
			y+=velocity_y;
			// The object moves before the edge test, so it may sit up to one step past an edge
			// before its velocity flips.
			if(x-radius<0||x+radius>width){
				velocity_x*=-1;
			}
			if(y-radius<0||y+radius>height){
				velocity_y*=-1;
			}
		}
	}

	public double distance(double x1, double y1, double x2, double y2) {
		return Math.sqrt(Math.pow(x1-x2, 2)+Math.pow(y1-y2, 2));
	}

	public void explode() {
		exploding=true;
	}
	public void randomPumpkin(){
		if (HalloweenAttackMain.pumpkins!=null) PumpkinIndex = random.nextInt(HalloweenAttackMain.pumpkins.size());
		else PumpkinIndex = 0;
	}
}
