package me.lorrario.distantfarm;

import org.bukkit.World;
import org.bukkit.block.Block;

/**
 * Tracks one crops block while its chunk is unloaded so it can be caught up on growth when the
 * chunk loads again.
 */
public class CropsLocation extends SerializableLocation {

	static byte maxState = 7;
	static int cropsId = 59;
	static int tilledId = 60;

	byte state;
	
	private static final long serialVersionUID = 8480588655666691236L;

	/*
	 * Returns true if block has reached its top growth stage
	 */
	public boolean isMaxed() {
		if (this.state == CropsLocation.maxState) {
			return true;
		}
		return false;
	}

	/* 
	 * Grow the crops with stored ticks. If the crops have no access
	 * to light or has reached max growth stage, do nothing.
	 */
	public void grow(Block block) {
		byte light = block.getRelative(0, 1, 0).getLightLevel();

		// The block's own data is the starting stage, so changes made while tracked are respected.
		this.state = block.getData();
		
		// Below light 9 nothing grows and stored ticks keep accumulating.
		if(light >= 9 && this.state < CropsLocation.maxState) {
			float growth_rate = 1;
			float mod;
			
			/* Calculate the block growth ratio based on the surrounding 
			 * farmland and crops blocks
			 */
			growth_rate = this.getGrowthRate(block);
			/* Growth stages gained per stored tick
			 */
			mod = 0.00061f / (25.0f / growth_rate + 1);

			// Whole stages only; e.g. with growth_rate 1, mod is about 0.0000235, so 100000 stored
			// ticks give 2 stages.
			int modState = (int) (this.storedTicks * mod);
				
			// Added in int and held below the byte's top, so a long absence cannot wrap the stage.
			this.state = (byte) Math.min(this.state + modState, Byte.MAX_VALUE);
			// Only the ticks spent on whole stages are taken off, so the fractional remainder
			// carries over to the next load.
			this.storedTicks -= (long) (modState / mod);
			
			// Several stages can be added at once, so the state is clamped to the top stage.
			if (this.state > CropsLocation.maxState) {
				this.state = CropsLocation.maxState;
			}

			block.setData(this.state);
		}
	}
	/*
	 * Return the growth rate of the given block based on the farmland
	 * below it and the crops surrounding it
	 */
	private float getGrowthRate(Block b) {
		World w = b.getWorld();
		int x = b.getX();
		int y = b.getY();
		int z = b.getZ();
		// Starts at 1, then adds 1 for dry or 3 for moist farmland under this block and a quarter
		// of that for each of the eight neighbours; e.g. all nine moist gives 1 + 3 + 8 * 0.75 =
		// 10.
		float rate = 1.0f;
		int north = w.getBlockTypeIdAt(x, y, z-1);
		int south = w.getBlockTypeIdAt(x, y, z+1);
		int west = w.getBlockTypeIdAt(x-1, y, z);
		int east = w.getBlockTypeIdAt(x+1, y, z);
		int north_west = w.getBlockTypeIdAt(x-1, y, z-1);
		int north_east = w.getBlockTypeIdAt(x+1, y, z-1);
		int south_east = w.getBlockTypeIdAt(x+1, y, z+1);
		int south_west = w.getBlockTypeIdAt(x-1, y, z+1);
		boolean C_ns, C_ew, C_dia;
		int bx = 0, bz = 0;
		float bstate;
		
		
		C_ew = (west == CropsLocation.cropsId) 
				|| (east == CropsLocation.cropsId);
		C_ns = (north == CropsLocation.cropsId)
				|| (south == CropsLocation.cropsId);
		C_dia = (north_west == CropsLocation.cropsId)
				|| (north_east == CropsLocation.cropsId)
				|| (south_east == CropsLocation.cropsId)
				|| (south_west == CropsLocation.cropsId);
		for (bx = x-1; bx <= x+1; bx++)
			for (bz = z-1; bz <= z+1; bz++) {
				bstate = 0.0f;
				if (w.getBlockTypeIdAt(bx, y-1, bz) == CropsLocation.tilledId) {
					bstate = 1.0f;
					/*
			    	 * Moist farmland counts more than dry farmland
			    	 */
					if(w.getBlockAt(bx, y-1, bz).getData()>0) {
						bstate = 3.0f;
					}
				}
				/*
				 * Farmland around the block counts a quarter
				 */
				if (bx != x || bz != z) {
					bstate /= 4.0f;
				}
				rate += bstate;
			}
		/*
		 * Diagonal crops, or crops on both axes, halve the rate.
		 */
		if (C_dia || (C_ew && C_ns)) {
			rate /=2;
		}
		return rate;
	}

	public CropsLocation(Block block) {
		super(block);
		this.type = PLANT.CROPS;
	}
}
