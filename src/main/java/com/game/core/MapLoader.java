/*
 * Reads map tables from one bundled binary resource into five static arrays. Each block is a
 * big-endian short group count, then for each group a short row count and that many fixed-width
 * rows of shorts, except the fourth block, which holds one row per group of signed bytes widened
 * to short. The blocks sit back to back with no markers, so a wrong width in one reader shifts
 * every later block. The arrays stay null until load runs.
 */
package com.game.core;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 地图数据加载器，从 /bin/flyer.bin 依次读取五块数据
 */
public class MapLoader{
	/**
	 * Indexed [group][row]; each row has 3 entries.
	 */
	static short[][][] spawnData; 
	
	/**
	 * Each row has 14 entries, with entry 4 converted from degrees.
	 */
	static short[][][] tileData;
	
	/**
	 * Each row has 5 entries.
	 */
	static short[][][] rectData;
	
	/**
	 * One row per group, holding signed byte values.
	 */
	static short[][] pathData;
	
	/**
	 * Each row has 3 entries.
	 */
	static short[][][] zoneData; 
	
	/**
	 * The blocks must be read in file order. On any exception only a stack trace is printed, and
	 * the blocks not yet read keep their previous values, null on a first load. The stream is closed
	 * either way.
	 */
	public static void load(){
		InputStream in = null;
		try{
			DataInputStream ds; 								
			in = MapLoader.class.getResourceAsStream("/bin/flyer.bin");
			// A missing resource yields a null stream; the first read then throws, the catch
			// reports it, and all five arrays keep their old values.
			ds = new DataInputStream(in);
			
			spawnData = readSpawns(ds);  
			tileData = readTiles(ds);
			rectData = readRects(ds);
			pathData = readPaths(ds);
			zoneData = readZones(ds);
			
		} catch(Exception e){
			e.printStackTrace();
		} finally{
			try{
				if (in != null) {
					in.close();
				}
			} catch(IOException e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 读取第一块数据，每项3个short
	 * @param ds -读取流
	 */
	private static short[][][] readSpawns(DataInputStream ds) throws IOException{
		// Counts are signed shorts; a negative value makes the array allocation throw, which load
		// catches.
		short count  = ds.readShort();
		short[][][] spawnData = new short[count][][];
		
		
		for (int i = 0; i < spawnData.length; ++i) {
			short rowCount = ds.readShort();
			short[][] rows = new short[rowCount][];
			for (int j = 0; j < rows.length; ++j) {
				short[] row = {
						ds.readShort(),
						ds.readShort(),
						ds.readShort()
				};
				rows[j] = row;
			}
			
			spawnData[i] = rows;
		}
		return spawnData;
	}
	
	/**
	 * 读取第二块数据，每项14个short，第5项为角度并换算为256等分
	 */
	private static short[][][] readTiles(DataInputStream file) throws IOException {
		short count = file.readShort();
		short[][][] object = new short[count][][];
		for (int i = 0; i < object.length; ++i) {
			short rowCount = file.readShort();
			short[][] rows = new short[rowCount][];
			for (int j = 0; j < rows.length; ++j) {
				
				short[] row = new short[14];
				row[0] = file.readShort();
				row[1] = file.readShort();
				row[2] = file.readShort();
				row[3] = file.readShort();
				row[4] = file.readShort();
				if (row[4] < 0) {
					row[4] += 360;
				}
				// Maps degrees onto a 256-step scale running the other way: 90 gives 256 - 64 =
				// 192, -90 is first moved to 270 and gives 64, and 0 gives 256, not 0.
				row[4] = (short) (0x100 - row[4] * 0x100 / 360);
				row[5] = file.readShort();
				row[6] = file.readShort();
				row[7] = file.readShort();
				row[8] = file.readShort();
				row[9] = file.readShort();
				row[10] = file.readShort();
				row[11] = file.readShort();
				row[12] = file.readShort();
				row[13] = file.readShort();
				
				rows[j] = row;
			}
			object[i] = rows;
		}
		return object;
	}
	
	/**
	 * 读取第三块数据，每项5个short
	 */
	private static short[][][] readRects(DataInputStream ds) throws IOException{
		short count = ds.readShort();
		short[][][] object1 = new short[count][][];
		for (int i = 0; i < object1.length; ++i) {
			short rowCount = ds.readShort();
			short[][] rows = new short[rowCount][];
			for (int j = 0; j < rows.length; ++j) {
				short[] row = {
					ds.readShort(),
					ds.readShort(),
					ds.readShort(),
					ds.readShort(),
					ds.readShort()
				};
				
				rows[j] = row;
			}
			
			object1[i] = rows;
		}
		return object1;
	}
	
	/**
	 * 读取第四块数据，每行长度为读取值的两倍，按字节读取
	 * @param ds
	 * @return
	 * @throws IOException
	 */
	private static short[][] readPaths(DataInputStream ds) throws IOException{
		short count = ds.readShort();
		short[][] object2 = new short[count][];
		for (int i = 0; i < object2.length; ++i) {
			
			// A stored 3 gives a row of 6 values, each read as one signed byte from -128 to 127.
			int resize = ds.readShort() << 1;
			
			short[] row = new short[resize];
			for (int j = 0; j < row.length; ++j) {
				row[j] = ds.readByte();
				// The row is stored inside the loop, so a zero-length row leaves its entry null
				// instead of an empty array.
				object2[i] = row;
			}
		}
		return object2;
	}
	
	/**
	 * 读取第五块数据，每项3个short
	 */
	private static short[][][] readZones(DataInputStream ds) throws IOException {
		short count = ds.readShort();
		short[][][] object0 = new short[count][][];
		for (int i = 0; i < object0.length; ++i) {
			short rowCount = ds.readShort();
			short[][] rows = new short[rowCount][];
			for (int j = 0; j < rows.length; ++j) {
				short[] row = {
					ds.readShort(),
					ds.readShort(),
					ds.readShort(),
				};
				
				rows[j] = row;
			}
			
			object0[i] = rows;
		}
		return object0;
	}

}
