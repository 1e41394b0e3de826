/*
 * Holds one year of data: a year number, twelve month values in order from farv to esfa, plus avg
 * and tavarrom. Instances come from explicit values, from a database row or from a
 * semicolon-separated text record. A year of -1 marks an object that holds no loaded data.
 */
package afb.expco.takhir.tadie;

public class TTObject {
	public int sal=1392;
	public float farv=1, ordi=1, khor=1, tir=1, mord=1, shah=1, mehr=1, aban=1, azar=1, dey=1, bahm=1, esfa=1;
	public float avg=1, tavarrom=1;
	
	/**
	 * Empty object whose year of -1 tells callers nothing was loaded, while every value field
	 * keeps its default of 1.
	 */
	public TTObject() {
		sal=-1;
	}
	public TTObject(int _year, float farvardin, float ordibehesht, float khordad, float tir_, float mordad, float shahrivar, float mehr_, 
			float aban_, float azar_, float dey_, float bahman_, float esfand_,
			float avg_, float tavarrom_) {
		sal = _year;
		farv = farvardin;
		ordi = ordibehesht;
		khor = khordad;
		tir = tir_;
		mord = mordad;
		shah = shahrivar;
		mehr = mehr_;
		aban = aban_;
		azar = azar_;
		dey = dey_;
		bahm = bahman_;
		esfa = esfand_;
		avg = avg_;
		tavarrom = tavarrom_;
	}
	/**
	 * Expects exactly 15 fields, year first, then twelve months, avg and tavarrom. Any other count
	 * leaves the year at -1 and all values at 1. A non-numeric field throws NumberFormatException
	 * out of the constructor. Trailing empty fields are dropped by split, so they lower the count.
	 */
	public TTObject(String record) {
		sal=-1;
		String[] parts = record.split(";");
		if(parts.length==15){
			sal=Integer.valueOf(parts[0]);
			farv=Float.parseFloat(parts[1]);
			ordi=Float.parseFloat(parts[2]);
			khor=Float.parseFloat(parts[3]);
			tir=Float.parseFloat(parts[4]);
			mord=Float.parseFloat(parts[5]);
			shah=Float.parseFloat(parts[6]);
			mehr=Float.parseFloat(parts[7]);
			aban=Float.parseFloat(parts[8]);
			azar=Float.parseFloat(parts[9]);
			dey=Float.parseFloat(parts[10]);
			bahm=Float.parseFloat(parts[11]);
			esfa=Float.parseFloat(parts[12]);
			avg=Float.parseFloat(parts[13]);
			tavarrom=Float.parseFloat(parts[14]);
		}
	}
	public void setContent(int _year, float farvardin, float ordibehesht, float khordad, float tir_, float mordad, float shahrivar, float mehr_, 
			float aban_, float azar_, float dey_, float bahman_, float esfand_,
			float avg_, float tavarrom_) {
		sal = _year;
		farv = farvardin;
		ordi = ordibehesht;
		khor = khordad;
		tir = tir_;
		mord = mordad;
		shah = shahrivar;
		mehr = mehr_;
		aban = aban_;
		azar = azar_;
		dey = dey_;
		bahm = bahman_;
		esfa = esfand_;
		avg = avg_;
		tavarrom = tavarrom_;
	}
	/**
	 * Index 0 is farv and 11 is esfa, matching the order of the constructor arguments.
	 */
	public float getMonthByIndex(int _index) {
		switch(_index) {
		case 0: return farv;
		case 1: return ordi;
		case 2: return khor;
		case 3: return tir;
		case 4: return mord;
		case 5: return shah;
		case 6: return mehr;
		case 7: return aban;
		case 8: return azar;
		case 9: return dey;
		case 10: return bahm;
		case 11: return esfa;
		default: return _index;
		}
	}
	@Override
	public String toString() {
		return ""+sal;

	}
}
