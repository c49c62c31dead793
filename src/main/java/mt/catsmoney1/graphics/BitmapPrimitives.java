/*
 * Describes one drawable graph element (line, pie, filled or bordered rectangle, plain or mono
 * text) by its type, colour, width and coordinates given as fractions of the bitmap size. It also
 * holds helpers shared by the graph builders that extend it. Builders create a plain instance with
 * the no-argument constructor for each element and collect them in Integer-keyed Hashtables. The
 * context constructors load the short time-unit labels and, when both dates are given, prepare SQL
 * fragments that limit queries to an insertdate range. CalculateY picks a rounded upper value for
 * a value axis, and the two lookup helpers read a category's name or colour from a settings table
 * by its ndx.
 */
package mt.catsmoney1.graphics;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Hashtable;

import mt.catsmoney1.R;

//##################################################################################################################### 
// class BitmapPrimitives 
public class BitmapPrimitives {
	/**
	 * Element kinds passed to setType; the builders below use T_LINE, T_PIE, T_RECTANGLE, T_TEXT
	 * and T_MONO_TEXT.
	 */
	public static final int T_LINE = 0; // line
	public static final int T_PIE = 1; // pie
	public static final int T_RECTANGLE = 2; // fill rectangle
	public static final int T_TEXT = 3; // text
	public static final int T_BL_BORDER_RECTANGLE = 4; // border rectangle
	public static final int T_MONO_TEXT = 5; // mono text
	
	/**
	 * Graph kinds that g_GraphType can hold.
	 */
	public static final int GRAPH_YEAR_LINEAR = 0; // f=linear
	public static final int GRAPH_YEAR_BAR = 1; // f=bar
	public static final int GRAPH_YEAR_PIE = 2; // f=pie

	/**
	 * Static, so one selection is shared by every instance; it starts as the linear year graph.
	 */
	public static int g_GraphType = GRAPH_YEAR_LINEAR;

	/**
	 * Preset values handed to setWidth: lines use WIDTH1, while text elements carry WIDTH14 to
	 * WIDTH24 in the same field, e.g. WIDTH14 for month labels and WIDTH24 for pie titles.
	 */
	final int WIDTH1=1;
	final int WIDTH14=14;
	final int WIDTH18=18;
	final int WIDTH5=5;
	final int WIDTH7=7;
	final int WIDTH10=10;
	final int WIDTH20=20;
	final int WIDTH24=24;
	/**
	 * Tolerance CalculateY uses to decide whether nVal / 5 is a whole number.
	 */
	public final double MIN_VAL = 0.00001;
	
	private int Type;
	private String Text;
	private int Width; // width of primitives in pixel

	//for lines
	private float StartPointX; // in relative values,between [0..1] as part from absolute width
	/**
	 * For a pie element this field carries the diameter, not an end point.
	 */
	private float EndPointX;
	private float StartPointY;
	private float EndPointY;

	private int DrawColor;
	private boolean IsVertical = false;

	/**
	 * Defaults to -1 until set.
	 */
	private int nChargesIncomeType = -1;
	
	/**
	 * Sector data for a T_PIE element; PieCommonPrimitives also reassigns it while building each
	 * pie.
	 */
	protected PieContent pPieCont;
	/**
	 * Short time-unit labels loaded by the context constructors; it stays null when the
	 * no-argument constructor is used.
	 */
	public String[] YEAR_LINE__TEXT;
	/**
	 * Both stay empty unless the date constructor gets two set dates; sTimeWhere begins with "
	 * and" so it can be appended to an existing WHERE clause, while sFullTimeWhere supplies the
	 * WHERE itself.
	 */
	public String sTimeWhere="";
	public String sFullTimeWhere="";
	/**
	 * Static sort mode shared by all instances, one of SORTPERSUM or SORTPERMON.
	 */
	public static int compareDataMode = BitmapPrimitives.SORTPERMON;
	
	public static final int SORTPERSUM = 0; // sort values by sums of transactions (high-low)
	public static final int SORTPERMON = 1; // sort values by sums of transactions (month by month)


	/**
	 * Set only by the context constructors.
	 */
	public Context pContext;
	
	//############################################################################
	public BitmapPrimitives() {
	}

	//############################################################################
	public BitmapPrimitives(Context context) {
		pContext = context;
		YEAR_LINE__TEXT = context.getResources().getStringArray(R.array.timeShortUnitList);
	}

	//############################################################################
	public BitmapPrimitives(Context context, long lStartDate,
			long lEndDate) {
		// Loads the label array first, so date-limited builders have it too.
		this(context);
		// -1 marks an unset date
		if (lStartDate != -1 && lEndDate != -1) {
			// The range includes lStartDate and excludes lEndDate; e.g. dates 100 and 200 give "
			// and insertdate>=100 and insertdate<200".
			sTimeWhere = " and insertdate>=" + Long.valueOf(lStartDate).toString() + " and insertdate<" + Long.valueOf(lEndDate).toString();
			sFullTimeWhere = " WHERE insertdate>=" + Long.valueOf(lStartDate).toString() + " and insertdate<" + Long.valueOf(lEndDate).toString();
		}
	}
	

	//############################################################################
	protected YType CalculateY(double max_val) {
		// Only the integer part counts; its decimal digit count l sets the scale of the result.
		long intDigValue = (long) max_val;
		// get length of value ;
		String sVal = Long.valueOf(intDigValue).toString();
		int l = sVal.length();
		// get int component;
		int nLim = 1;

		// nLim becomes 10 to the power l.
		for (int j = 0; j < l; j++) {
			nLim *= 10;
		}
		// Keeps the leading three digits of the integer part: 1234 with nLim 10000 gives 123, and
		// 42 with nLim 100 gives 420.
		long nVal = (long) max_val * 1000 / nLim;
		// get XX.XXX, rounded up to a multiple of 50
		while (true) {
			// Stops at the first multiple of 50 not below nVal, e.g. 123 becomes 150 and 420
			// becomes 450; 0 stops at once, so a max_val below 1 ends as 0.
			long v = nVal / 5;
			if (nVal % 5 == 0 && v % 10 == 0)
				break;
			nVal += 1;
		}

		// nVal - XXXXX;
		if (l > 3)
			for (int j = 3; j < l; j++) {
				// Scales back up for numbers over three digits: 150 from 1234 becomes 1500.
				nVal *= 10;
			}
		else
			for (int j = l; j < 3; j++) {
				// Scales down for shorter numbers: 450 from 42 becomes 45, and 700 from 7 becomes
				// 7.
				nVal /= 10;
			}

		// final numbers;
		double dVal = (double) nVal / 5;
		long l_nVal = nVal / 5;
		YType resType = new YType();

		// The int branch is taken when nVal divides by 5: 1500 and 45 set both fields, while 7
		// leaves intval at 0 and sets only floatval.
		if (Math.abs(dVal - l_nVal) < MIN_VAL) // int
		{
			resType.intval = nVal;
			resType.floatval = nVal;

		} else // float
		{
			resType.floatval = nVal;
		}
		return resType;

	}

	//############################################################################
	public Hashtable<Integer, BitmapPrimitives> GetStandardInSubLinearPrimitives() {
		  // Each GetStandard...Primitives method in this class returns a fresh empty table, so a
		  // caller gets no elements from these versions.
		  Hashtable<Integer, BitmapPrimitives> pHash = new Hashtable<Integer,
		  BitmapPrimitives>(); 	
		  return pHash;
	}

	//############################################################################
	public Hashtable<Integer, BitmapPrimitives> GetStandardAllLinearPrimitives() {
		Hashtable<Integer, BitmapPrimitives> pHash = new Hashtable<Integer,
		  BitmapPrimitives>(); 	
		  return pHash;
	}

	//############################################################################
	public Hashtable<Integer, BitmapPrimitives> GetStandardQuarterLinearPrimitives() {
		  Hashtable<Integer, BitmapPrimitives> pHash = new Hashtable<Integer,
		  BitmapPrimitives>(); 	
		  return pHash;
	}

	//############################################################################
	public Hashtable<Integer, BitmapPrimitives> GetStandardMonthLinearPrimitives() {
		Hashtable<Integer, BitmapPrimitives> pHash = new Hashtable<Integer, BitmapPrimitives>();
		return pHash;

	}

	//############################################################################
	public Hashtable<Integer, BitmapPrimitives> GetStandardYearBarPrimitives() {
		  Hashtable<Integer, BitmapPrimitives> pHash = new Hashtable<Integer,
		  BitmapPrimitives>(); 	
		  return pHash;
	}

	//############################################################################
	protected String getLegendTextForGraphs(SQLiteDatabase dbSql,
			String dbStTable, String ndx) {
		// Reads the name from the first matching row; dbSql stays open and is closed by the
		// caller, as ConstrainTransPie does after its loop.
		String sQue = "SELECT name FROM " + dbStTable + " where ndx=" + ndx;
		Cursor cursor = dbSql.rawQuery(sQue, null);
		cursor.moveToFirst();
		String str = cursor.getString(0);
		cursor.close();
		return str;
	}

	//############################################################################
	protected int getColorForGraphs(SQLiteDatabase dbSql, String dbStTable,
			String ndx) {
		// Same lookup as getLegendTextForGraphs, but for the stored colour int.
		String sQue = "SELECT color FROM " + dbStTable + " where ndx=" + ndx;

		Cursor cursor = dbSql.rawQuery(sQue, null);
		cursor.moveToFirst();
		int nC = cursor.getInt(0);
		cursor.close();
		return nC;
	}

	//############################################################################
	public int getType() {
		return Type;
	}

	//############################################################################
	public void setType(int type) {
		Type = type;
	}

	//############################################################################
	public String getText() {
		return Text;
	}

	//############################################################################
	public void setText(String text) {
		Text = text;
	}

	//############################################################################
	public int getWidth() {
		return Width;
	}

	//############################################################################
	public void setWidth(int width) {
		Width = width;
	}

	//############################################################################
	public float getStartPointX() {
		return StartPointX;
	}

	//############################################################################
	public void setStartPointX(float startPointX) {
		StartPointX = startPointX;
	}

	//############################################################################
	public float getEndPointX() {
		return EndPointX;
	}

	//############################################################################
	public void setEndPointX(float endPointX) {
		EndPointX = endPointX;
	}

	//############################################################################
	public float getStartPointY() {
		return StartPointY;
	}

	//############################################################################
	public void setStartPointY(float startPointY) {
		StartPointY = startPointY;
	}

	//############################################################################
	public float getEndPointY() {
		return EndPointY;
	}

	//############################################################################
	public void setEndPointY(float endPointY) {
		EndPointY = endPointY;
	}

	//############################################################################
	public int getDrawColor() {
		return DrawColor;
	}

	//############################################################################
	public void setDrawColor(int drawColor) {
		DrawColor = drawColor;
	}

	//############################################################################
	public boolean isIsVertical() {
		return IsVertical;
	}

	//############################################################################
	public void setIsVertical(boolean isVertical) {
		IsVertical = isVertical;
	}
	
	//############################################################################
	public PieContent getpPieCont() {
		return pPieCont;
	}

	//############################################################################
	public void setpPieCont(PieContent pPieCont) {
		this.pPieCont = pPieCont;
	}
	
	//############################################################################
	class PieContent {
		/**
		 * Parallel arrays indexed by sector: money sums, sector angles in degrees, whole
		 * percentages, fill colours and legend labels.
		 */
		double[] Values;
		int[] Degrees;
		int[] PerValues; // percent values
		int[] Colors;
		String[] sTexts;
		int nSectorsCount;
	}

	//############################################################################
	class YType {
		/**
		 * intval is left at 0 when CalculateY takes its float branch; floatval is set in both
		 * branches.
		 */
		long intval = 0;
		float floatval = 0;
	}

	public int getnChargesIncomeType() {
		return nChargesIncomeType;
	}

	public void setnChargesIncomeType(int nChargesIncomeType) {
		this.nChargesIncomeType = nChargesIncomeType;
	}
	
} // end class
