/*
 * Tracks one melon stem and, when grow is called with its block, turns its inherited storedTicks
 * into stem stages and may place a melon block beside it. The stage is read from the block's data
 * on each call and written back, while storedTicks is spent or cleared as growth happens.
 * getGrowthRate scores the soil and nearby stems, and a higher rate gives more stages per tick.
 */
package me.lorrario.distantfarm;

import java.util.ArrayList;
import java.util.Random;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;

public class MelonLocation extends SerializableLocation {

	private static final long serialVersionUID = -6637052374322141095L;

	static byte maxState = 7;
	byte state;
	static int melonStemId = 105;
	static int melonId = 103;
	static int tilledId = 60;
	
	@Override
	public boolean isMaxed() {
		if ( state == maxState )
			return true;
		return false;
	}

	public void grow( Block block ) {
		byte lightLevel = block.getRelative( 0, 1, 0 ).getLightLevel();

		state = block.getData();
		// With light below 9 on the block above the stem, the stored ticks are discarded, not
		// kept.
		if ( lightLevel >= 9 ) {
			// Stages per tick are 0.00061 / (25 / rate + 1); with rate 10 this is 0.00061 / 3.5 ≈
			// 0.000174, so 40,000 stored ticks give 6.97, truncated to 6 stages.
			float modifier = .00061f / ( ( 25f / getGrowthRate( block ) ) + 1 );
			int growth = (int) ( storedTicks * modifier );

			if ( state < maxState && growth > 0 ) {
				// Added in int and held below the byte's top, so a long absence cannot wrap the stage.
				state = (byte) Math.min( state + growth, Byte.MAX_VALUE );
				if ( state > maxState ) {
					// These are stages past the top; more than 3 of them is the threshold for
					// trying to place a melon.
					int extra = state - maxState;
					state = maxState;

					if ( 3 < extra ) {
						ArrayList< BlockFace > list = new ArrayList< BlockFace >();

						// A side is a candidate only if it is air with SOIL beneath; a melon
						// already on any side clears storedTicks, which stops the placement below.
						if ( block.getRelative( -1, 0, 0 ).getType() == Material.MELON_BLOCK ) {
							storedTicks = 0;
						} else if ( block.getRelative( -1, 0, 0 ).getType() == Material.AIR
								&& block.getRelative( -1, -1, 0 ).getType() == Material.SOIL ) {
							list.add( BlockFace.NORTH );
						}
						if ( block.getRelative( 0, 0, 1 ).getType() == Material.MELON_BLOCK ) {
							storedTicks = 0;
						} else if ( block.getRelative( 0, 0, 1 ).getType() == Material.AIR
								&& block.getRelative( 0, -1, 1 ).getType() == Material.SOIL ) {
							list.add( BlockFace.WEST );
						}
						if ( block.getRelative( 1, 0, 0 ).getType() == Material.MELON_BLOCK ) {
							storedTicks = 0;
						} else if ( block.getRelative( 1, 0, 0 ).getType() == Material.AIR
								&& block.getRelative( 1, -1, 0 ).getType() == Material.SOIL ) {
							list.add( BlockFace.SOUTH );
						}
						if ( block.getRelative( 0, 0, -1 ).getType() == Material.MELON_BLOCK ) {
							storedTicks = 0;
						} else if ( block.getRelative( 0, 0, -1 ).getType() == Material.AIR
								&& block.getRelative( 0, -1, -1 ).getType() == Material.SOIL ) {
							list.add( BlockFace.EAST );
						}

						if ( list.size() > 0 && storedTicks > 0 ) {
							int item = new Random().nextInt( list.size() );
							Block melon = block.getRelative( list.get( item ) );
							melon.setType( Material.MELON_BLOCK );
						}
						// Ticks are cleared whether or not a melon was placed.
						storedTicks = 0;
					} else {
						// Only the ticks for the stages actually used are spent; with stage 5 and
						// growth 4 the sum is 9 and extra is 2, so 2 / modifier ticks go and the
						// rest stay.
						storedTicks -= (long) ( ( growth - extra ) / modifier );
					}
				} else {
					storedTicks -= (long) ( growth / modifier );
				}
				if ( state > maxState ) {
					state = maxState;
				}
				block.setData( state );
			}
			
			// This runs even when the stem was already at stage 7 and the branch above was
			// skipped; a placement above leaves storedTicks at 0, so a second melon cannot appear
			// in the same call.
			ArrayList< BlockFace > list = new ArrayList< BlockFace >();

			if( block.getRelative( -1, 0, 0 ).getTypeId() == melonId){
				storedTicks = 0;
			}
			else if ( block.getRelative( -1, 0, 0 ).getType() == Material.AIR
					&& block.getRelative( -1, -1, 0 ).getType() == Material.SOIL ) {
				list.add( BlockFace.NORTH );
			}
			if ( block.getRelative( 0, 0, 1 ).getTypeId() == melonId ) {
				storedTicks = 0;
			}
			else if( block.getRelative( 0, 0, 1 ).getType() == Material.AIR
					&& block.getRelative( 0, -1, 1 ).getType() == Material.SOIL ){
				list.add( BlockFace.WEST );
			}
			if ( block.getRelative( 1, 0, 0 ).getTypeId() == melonId ) {
				storedTicks = 0;
			}
			else if( block.getRelative( 1, 0, 0 ).getType() == Material.AIR
					&& block.getRelative(1 , -1, 0 ).getType() == Material.SOIL ){
				list.add( BlockFace.SOUTH );
			}
			if ( block.getRelative( 0, 0, -1 ).getTypeId() == melonId ) {
				storedTicks = 0;
			}
			else if( block.getRelative( 0, 0, -1 ).getType() == Material.AIR
					&& block.getRelative( 0, -1, -1 ).getType() == Material.SOIL ){
				list.add( BlockFace.EAST );
			}
							
			if ( 3 < growth && list.size() > 0 && storedTicks > 0 ) {
				
				int item = new Random().nextInt( list.size() );
				Block melon = block.getRelative( list.get( item ) );
				melon.setType( Material.MELON_BLOCK );
				storedTicks = 0;
			}
		} else {
			storedTicks = 0;
		}
	}
	
	/**
	 * Starts at 1 and adds 1 for each tilled block under the stem and its 8 neighbours, or 3 when
	 * that block's data is above 0, with blocks other than the centre counted at a quarter; nine
	 * such blocks with data above 0 give 1 + 3 + 8 × 0.75 = 10.
	 */
	private float getGrowthRate( Block block ){
		World world = block.getWorld();
		int x = block.getX();
		int y = block.getY();
		int z = block.getZ();
		
		float rate = 1.0f;
		
		int stemOnX = 0;
		int stemOnZ = 0;
		
		int east = world.getBlockTypeIdAt( x, y, z-1 );
		int west = world.getBlockTypeIdAt( x, y, z+1 );
		int north = world.getBlockTypeIdAt( x-1, y, z );
		int south = world.getBlockTypeIdAt( x+1, y, z );
		int northEast = world.getBlockTypeIdAt( x-1, y, z-1 );
		int southEast = world.getBlockTypeIdAt( x+1, y, z-1 );
		int southWest = world.getBlockTypeIdAt( x+1, y, z+1 );
		int northWest = world.getBlockTypeIdAt( x-1, y, z+1 );
		
		if( north == melonStemId || south == melonStemId ){
			stemOnX = 1;
		}
		if( east == melonStemId || west == melonStemId ){
			stemOnZ = 1;
		}
		
		for( int xl = x-1; xl <= x+1; xl++ ){
			for( int zl = z-1; zl <= z+1; zl++ ){
				int typeId = world.getBlockTypeIdAt( xl, y-1, zl );
				
				float modifier = 0f;
				if( typeId == tilledId ){
					// then think about how much water!
					modifier = 1f;
					if( world.getBlockAt( xl, y-1, zl ).getData() > 0 )
						modifier = 3f;
				}
				if( !(xl == x && zl == z) )
					modifier /= 4;
				
				rate += modifier;
			}
		}
		
		// The rate is halved when any diagonal holds a stem, or when stems sit on both the x and z
		// axes.
		if( northEast == melonStemId || southEast == melonStemId || southWest == melonStemId || northWest == melonStemId ||
				stemOnX * stemOnZ > 0 ){
			rate /= 2f;
		}
		
		return rate;	
	}

	public MelonLocation( Block block ) {
		super( block );
		type = PLANT.MELON;
	}
}
