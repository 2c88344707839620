package net.zalnetix.util;

/**
 * Holder for one cell's identifiers; each field is 0 until set.
 */
public class SCell{
	public int MCC=0;// mobile country code
	public int MNC=0;// mobile network code
	public int LAC=0;// location area code
	public int CID=0;// cell id
}
