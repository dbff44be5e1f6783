/*
 * A Bukkit plugin that tracks farm plants per chunk in a map keyed by chunk hash, saves that map
 * between runs and hands block and chunk events to two listeners that change the same map. On
 * enable it reads the last shutdown time, the saved data version and plants.dat from the data
 * folder, adds the offline span to each chunk's lastSeen, runs versionUpdate on chunks from older
 * data and only then registers the listeners. On disable it writes the map, the current time and
 * the version back, each to its own file with Java serialization.
 */
package me.lorrario.distantfarm;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Logger;

import org.bukkit.event.Event;
import org.bukkit.event.block.BlockListener;
import org.bukkit.event.world.WorldListener;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class DistantFarm extends JavaPlugin {
	
	private final Logger log = Logger.getLogger("Minecraft");
	private final BlockListener blockListener = new DistantFarmBlockListener(this);
	private final WorldListener worldListener = new DistantFarmWorldListener(this);
	
	private PluginManager pm;
	/**
	 * Keyed by SerializableChunk.getChunkHash; set by loadData or onEnable before any listener is
	 * registered, then changed in place by the listeners.
	 */
	private HashMap< String, SerializableChunk > chunkList;
	
	private final int pluginVersion = 2;

	/**
	 * Returns the field itself, not a copy, so a listener's put or remove changes what saveData
	 * later writes.
	 */
	public HashMap< String , SerializableChunk > getChunkList ( ) {
		return chunkList;
	}
	
	@Override
	public void onEnable(){
		// calculate the time that the plugin was offline and update
		// the state that the ticking plants should be in
		long timeNow = new Date().getTime();
		long timeThen = loadTime();
		// This is 0 when version.dat is absent and -1 when it cannot be read; both are below
		// pluginVersion, so every loaded chunk then gets versionUpdate.
		int thisVersion = loadVersion();
		// loadTime gives the current time when time.dat is absent or cannot be read, so the data is
		// loaded and no downtime is added.
		if( timeThen > 0 ){
			if ( loadData() && thisVersion > -1 ){
				// file was loaded
				log.info( "[DistantFarm] data loaded correctly." );
			}
		}
		// A skipped or failed loadData leaves chunkList unset; start with no tracked chunks.
		if ( chunkList == null ){
			chunkList = new HashMap< String, SerializableChunk >();
		}
		
		// Example: saved at 1,000,000 ms and started at 1,360,000 ms, so each chunk's lastSeen
		// grows by 360,000.
		Iterator< SerializableChunk > iterator = chunkList.values().iterator();
		while( iterator.hasNext() ){
			SerializableChunk chunk = iterator.next();
			
			// update the lastseen for the SerializableChunk
			chunk.lastSeen += timeNow - timeThen;
			
			if ( thisVersion < pluginVersion ){
				chunk.versionUpdate();
			}
		}
		
		// Registration comes after chunkList is set, so no handled event finds it null.
		pm = getServer().getPluginManager();
		pm.registerEvent( Event.Type.BLOCK_PLACE, blockListener, Event.Priority.Normal, this );
		pm.registerEvent( Event.Type.BLOCK_BREAK, blockListener, Event.Priority.Normal, this );
		pm.registerEvent( Event.Type.BLOCK_FROMTO, blockListener, Event.Priority.Normal, this );
		pm.registerEvent( Event.Type.CHUNK_UNLOAD, worldListener, Event.Priority.Normal, this );
		pm.registerEvent( Event.Type.CHUNK_LOAD, worldListener, Event.Priority.Normal, this );
		log.info( "[DistantFarm] v0.2[Alpha] enabled." );
	}
	
	public void onDisable(){
		// Saves run as plants.dat, then time.dat, then version.dat; each catches its own errors,
		// so one failed write does not stop the later ones.
		saveData();
		// save off the time
		saveTime();
		saveVersion();
		log.info( "[DistantFarm] v0.2[Alpha] disabled." );
	}
	
	// here we need to handle saving and loading of data to/from disk
	public void saveVersion(){
		File dir = getDataFolder();
		if ( !dir.exists() ) dir.mkdir();
		try( FileOutputStream fileOut = new FileOutputStream( getDataFolder().getPath() + File.separator + "version.dat" );
				ObjectOutputStream out = new ObjectOutputStream(fileOut) ){
			// Written as a boxed Integer, the type loadVersion casts back to.
			out.writeObject( pluginVersion );
			out.flush();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public int loadVersion(){
		File dir = getDataFolder();
		if ( !dir.exists() ) dir.mkdir();
		
		int version = 0;
		
		File dataFile = new File( getDataFolder().getPath() + File.separator + "version.dat" );
		if( dataFile.exists() ){
			
			try ( FileInputStream fileIn = new FileInputStream( getDataFolder().getPath() + File.separator + "version.dat");
					ObjectInputStream in = new ObjectInputStream( fileIn ) ) {
				// Any object that is not an Integer throws ClassCastException, which the catch
				// below turns into -1 like any other read error.
				version =  (Integer) in.readObject();
	            
	        } catch (Exception e) {
	        	log.info( "[DistantFarm] Error while loading file." );
	            version = -1;
	        }
		}
		return version;
	}
	
	public void saveTime(){
		File dir = getDataFolder();
		if ( !dir.exists() ) dir.mkdir();
		try( FileOutputStream fileOut = new FileOutputStream( getDataFolder().getPath() + File.separator + "time.dat" );
				ObjectOutputStream out = new ObjectOutputStream(fileOut) ){
			// Stored as a boxed Long for loadTime to cast back; the span until the next start
			// becomes offline time.
			out.writeObject( new Date().getTime() );
			out.flush();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the current time when time.dat is absent or reading fails, so no downtime is counted.
	 */
	public long loadTime(){
		Long time = new Date().getTime();
		File dir = getDataFolder();
		if ( !dir.exists() ) dir.mkdir();
		
		File dataFile = new File( getDataFolder().getPath() + File.separator + "time.dat" );
		if( dataFile.exists() ){
			
			try ( FileInputStream fileIn = new FileInputStream( getDataFolder().getPath() + File.separator + "time.dat" );
					ObjectInputStream in = new ObjectInputStream( fileIn ) ) {
				time =  (Long) in.readObject();
	            
	        } catch (Exception e) {
	        	log.info( "[DistantFarm] Error while loading file." );
	        }
		}
		return time;
	}
	
	public void saveData(){
		File dir = getDataFolder();
		if ( !dir.exists() ) dir.mkdir();
		// FileOutputStream truncates plants.dat, so each save replaces the previous map whole.
		try( FileOutputStream fileOut = new FileOutputStream( getDataFolder().getPath() + File.separator + "plants.dat" );
				ObjectOutputStream out = new ObjectOutputStream(fileOut) ){
			out.writeObject( chunkList );
			out.flush();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@SuppressWarnings("unchecked")
	public boolean loadData(){
		File dir = getDataFolder();
		if ( !dir.exists() ) dir.mkdir();
		
		File dataFile = new File( getDataFolder().getPath() + File.separator + "plants.dat" );
		if( dataFile.exists() ){
			try ( FileInputStream fileIn = new FileInputStream( getDataFolder().getPath() + File.separator + "plants.dat" );
					ObjectInputStream in = new ObjectInputStream( fileIn ) ) {
				// Generic types are erased, so this cast checks only for HashMap, which is why the
				// unchecked warning is suppressed.
				chunkList =  (HashMap<String, SerializableChunk>) in.readObject();
	            
	        } catch (Exception e) {
	        	log.info( "[DistantFarm] Error while loading file." );
	            // chunkList is left as it was; onEnable supplies an empty map if it is still null.
	            return false;
	        }
		}else{
			chunkList = new HashMap<String, SerializableChunk>();
		}
		return true;
	}
}
