/*
 * Tracks one sapling and, once enough ticks are stored and the light is high enough, tries to
 * replace it with the tree kind held in the block's data.
 */
package me.lorrario.distantfarm;

import org.bukkit.Material;
import org.bukkit.TreeType;
import org.bukkit.World;
import org.bukkit.block.Block;

public class SaplingLocation extends SerializableLocation {

	private static final long serialVersionUID = 3283005180248537632L;
	static byte maxState = 2;
	static int saplingId = 6;
	byte state;
	
	@Override
	public boolean isMaxed() {
		if ( state == maxState )
			return true;
		return false;
	}

	@Override
	public void grow( Block block ) {
		World world = block.getWorld();
		byte lightLevel = block.getRelative( 0, 1, 0 ).getLightLevel();
		byte treeType = block.getData();
		// The growth flag, 8, is not part of the kind.
		int kind = treeType & 7;
		int growth = 0;
		// state is reset on every call, so isMaxed is true only after a tree grew in the latest
		// call.
		state = 0;

		if ( lightLevel >= 9 ) {
			// Any growth above 0 starts an attempt; 11,476 stored ticks give about 1.00005, the
			// fewest that truncate to 1.
			float modifier = .0000871428571428f;
			growth = (int) ( storedTicks * modifier );

			if ( state < maxState && growth > 0 ) {
				// The sapling is cleared before generateTree runs at its location; on failure it
				// is put back with its original data, flag included, without physics.
				block.setType( Material.AIR );
				/*
				 *     0 - Generate a regular tree.
				 *     1 - Generate a redwood tree.
				 *     2 - Generate a birch tree.
				 * A sapling of any other kind is put back.
				 */
				if( kind == 0 ){
					if ( !world.generateTree( block.getLocation(), TreeType.TREE ) ) {
						block.setTypeIdAndData( saplingId, treeType, false );
					} else {
						state = maxState;
					}
				}
				
				if( kind == 1 ){
					if ( !world.generateTree( block.getLocation(), TreeType.REDWOOD ) ){
						block.setTypeIdAndData( saplingId, treeType, false );
					} else{
						state = maxState;
					}
				}
				
				if( kind == 2 ){
					if ( !world.generateTree( block.getLocation(), TreeType.BIRCH ) ) {
						block.setTypeIdAndData( saplingId, treeType, false );
					} else {
						state = maxState;
					}
				}
				
				if( kind > 2 ){
					block.setTypeIdAndData( saplingId, treeType, false );
				}
				// Ticks are spent whether the tree grew or not, while light below 9 leaves them
				// untouched.
				storedTicks = 0;
			}
		}
	}

	public SaplingLocation( Block block ) {
		super( block );
		type = PLANT.CROPS;
	}
}
