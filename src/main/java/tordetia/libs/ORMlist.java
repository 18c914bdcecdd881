/*
 * Holds an ordered list of records with a cursor for stepping forward or back; any position
 * outside the list returns null rather than failing.
 */
package tordetia.libs;

import java.util.ArrayList;

// maneggia lista di ORMrecord
public class ORMlist {
	private ArrayList<ORMrecord> records = new ArrayList<ORMrecord>();
	/**
	 * -1 before the first record and size after the last, so calling nextRecord right after start
	 * returns the first record.
	 */
	private int pos;
	
	ORMlist() {
		start();
	}
	
	public void addRecord(ORMrecord record) {
		// Each added record is marked with setIstRead(true).
		record.setIstRead(true);
		records.add(record);
	}
	
	public Integer records() {
		return records.size();
	}
	
	public void start() {
		pos = -1;
	}
	
	public void end() {
		pos = records.size();
	}
	
	public ORMrecord firstRecord() {
		pos = 0;
		return getRecord(pos);
	}
	
	public ORMrecord nextRecord() {
		pos++;
		return getRecord(pos);
	}
	
	public ORMrecord lastRecord() {
		pos = records.size()-1;
		return getRecord(pos);
	}
	
	public ORMrecord prevRecord() {
		pos--;
		return getRecord(pos);
	}
	
	/**
	 * Reads by index without moving the cursor.
	 */
	public ORMrecord getRecord(int pos) {
		if(pos>=0 && pos<records.size()) {
			return records.get(pos);
		} else {
			return null;
		}
	}
	
	// torna un vettore di stringhe di una colonna
	public String[] getColumnString(String field) {
		ArrayList<String> column;
		String[] columnS;
		ORMrecord record;
		//
		column = new ArrayList<String>();
		// Iterating through firstRecord and nextRecord moves the shared cursor, leaving it past
		// the end; a record whose field is null adds a null entry.
		record = firstRecord();
		if(record!=null) {
			do {
				column.add(record.getAsString(field));
				record = nextRecord();
			} while(record!=null);
		}
		columnS = new String[column.size()];
		return column.toArray(columnS);
	}
	
}
