package me.lorrario.distantfarm;

import org.bukkit.block.Block;

public class NetherWartLocation extends SerializableLocation {

	static byte maxState = 3;
	static int netherWartId = 115;

	byte state;
	
	private static final long serialVersionUID = 1049786453482153300L;

	/*
	 * Returns true if block has reached its top growth stage
	 */
	public boolean isMaxed() {
		if (this.state == NetherWartLocation.maxState) {
			return true;
		}
		return false;
	}

	/* 
	 * Grow the Nether Wart with stored ticks. If it has reached
	 * max growth stage, do nothing.
	 */
	public void grow(Block block) {
		this.state = block.getData();
		
		if(this.state < NetherWartLocation.maxState) {
			// Fixed rate of about 0.0000407 stages per tick, so roughly 24600 ticks per stage,
			// with no light or farmland factor.
			int modState = (int)(this.storedTicks * 4.0666666e-05f);

			// Added in int and held below the byte's top, so a long absence cannot wrap the stage.
			this.state = (byte) Math.min(this.state + modState, Byte.MAX_VALUE);
			// Ticks not spent on a whole stage are kept for the next load.
			this.storedTicks -= (long) (modState / 4.0666666e-05f);
			
			if (this.state > NetherWartLocation.maxState) {
				this.state = NetherWartLocation.maxState;
			}

			block.setData(this.state);
		}
	}
		
	public NetherWartLocation(Block block) {
		super(block);
		this.type = PLANT.NETHER_WART;
	}

}
