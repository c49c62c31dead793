/*
 * One record parsed from a standard XML resource: id, index and name.
 */
package mt.catsmoney1;

class StXMLData{
	int    nID;
	String sIndex;
	String sName;
}
