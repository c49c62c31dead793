/*
 * Exports money records to an Excel sheet with jxl, copies the file to a server by FTP, then calls
 * a server script with the user name. The Excel button starts a worker thread and closes the
 * dialog. The worker resets the shared row counter and totals. It appends a block for the current
 * user and then one block for each relation with status 2, adds a totals row, and writes the file
 * before uploading it. FullReadMainDB fills each block from that user's records database and
 * resolves category names through the two lookup helpers, which read the matching settings
 * database.
 */
package mt.catsmoney1.url;

import android.app.Dialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import jxl.Workbook;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.format.Colour;
import jxl.format.Pattern;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

import mt.catsmoney1.CommonActivity;
import mt.catsmoney1.DBMainHelper;
import mt.catsmoney1.R;
import mt.catsmoney1.RelationInfo;
import mt.catsmoney1.standard.Logger;

public class SendMailDialog extends Dialog implements View.OnClickListener, UrlRunnable {

   /**
    * Script name appended to the server path to build the request URL.
    */
   private static final String sURLMailAttach="cm_sendattach.php";

   private CommonActivity pParent;
   /**
    * Running totals in currency units. Prices are stored in hundredths, so every amount is divided
    * by 100 before it is added.
    */
   private double dSumCosts,dSumIncome;
   /**
    * Next free sheet row. FullReadMainDB and the worker thread both advance it.
    */
   private int nRow;

   /**
    * Runs on a separate thread because it does database, file and network work. Any Throwable is
    * only printed, so a failed export gives the user no notice.
    */
   private void ExcelSenderThread() {
      Thread th=new Thread(new Runnable() {
         @Override public void run() {
            try {
               // Output path: root dir / app dir / log dir / "<user>_" followed by the export file
               // name.
               String sExcelFile=CommonActivity.gpMainSettings.getsGlobalRootDir()+"/"+pParent.getResources().getString(R.string.app_dir)+"/"+pParent.getResources().getString(R.string.logdir)+"/"+CommonActivity.gpMainSettings.getsGlobalUser()+"_"+pParent.getResources().getString(R.string.sendExcel);
               WritableWorkbook writeworkbook=Workbook.createWorkbook(new File(sExcelFile));
               WritableSheet writesheet = writeworkbook.createSheet("Costs and Incomes", 1);
               dSumCosts=0;
               dSumIncome=0;
               nRow=0;
               // The current user's block is written first, followed by each linked user whose
               // status is 2.
               FullReadMainDB(CommonActivity.gpMainSettings.getsGlobalUser(),writesheet);
               for(int i=0; i<CommonActivity.hRelationHash.size(); i++) {
                  RelationInfo r=CommonActivity.hRelationHash.get(i);
                  if(r.getStatus()==2) FullReadMainDB(r.getsConnectUser(),writesheet);
               }
               // Skips a row before the totals. For example, if the last block ends with nRow at
               // 12 (after its own blank row), the totals go on row 13.
               nRow++;
               addCellView(writesheet, 0,nRow, "TOTAL COSTS:",  Colour.ROSE,16,true);
               // Locale.ROOT keeps the decimal point a '.'. For example, 1234.5 becomes "
               // 1234.50".
               addCellView(writesheet, 1,nRow, String.format(Locale.ROOT," %.2f",dSumCosts),  Colour.ROSE,20,true);
               addCellView(writesheet, 3,nRow, "TOTAL INCOMES:",  Colour.LIGHT_GREEN,16,false);
               addCellView(writesheet, 4,nRow, String.format(Locale.ROOT," %.2f",dSumIncome),  Colour.LIGHT_GREEN,20,true);
               nRow++;
               Logger.showMessage("SUM COST "+String.format(Locale.ROOT," %.2f",dSumCosts));
               Logger.showMessage("SUM INCOME "+String.format(Locale.ROOT," %.2f",dSumIncome));
               // The workbook must be written and closed before the FTP copy, or the uploaded file
               // would be incomplete.
               writeworkbook.write();
               writeworkbook.close();
//      Copy to ftp
               ActivityFTP.FTPCopyImplementation(sExcelFile,CommonActivity.EXCEL_FTP_PATH+CommonActivity.gpMainSettings.getsGlobalUser()+"_"+pParent.getResources().getString(R.string.sendExcel),pParent.getResources().getString(R.string.lblToServerSuccess),pParent.getResources().getString(R.string.lblFromServerUps));
               // Uri.encode escapes the user name so that it is safe to use as a query value.
               String sUrl="http://app.example/CatsMoney/php/"+ sURLMailAttach +"?us="+Uri.encode(CommonActivity.gpMainSettings.getsGlobalUser());
               startURLNoCheckStatus(sUrl);
            }
            catch(Throwable e) {
               e.printStackTrace();
            }
         }
      });
      th.start();
   }

   /**
    * Sends a GET with a 15 s connect timeout and a 10 s read timeout, and logs each response line.
    * It runs on the caller's thread, and the HTTP status is never checked. Response lines are read
    * only if the reader reports ready right after connect. Every error is logged and swallowed.
    */
   public void startURLNoCheckStatus(String sUrl) {
      URL url = null;
      BufferedReader br = null;
      try {
         url = new URL(sUrl);
         HttpURLConnection conn = (HttpURLConnection) url.openConnection();
         conn.setReadTimeout(10000 /*milliseconds*/);
         conn.setConnectTimeout(15000 /* milliseconds */);
         conn.setRequestMethod("GET");
         conn.setDoInput(true);
         conn.connect();

         InputStream is = conn.getInputStream();
         // Read Server Response
         br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
         // Read the BufferedReader until the end
         String strInputLine;
         if (br.ready()) {
            while ((strInputLine = br.readLine()) != null) {
               Logger.showMessage("IN PROC " + strInputLine);
            }
         }
      } catch (Throwable e) {
         Logger.showMessage("CATCH PROC" + e.toString());
      } finally {
         // The reader is closed in finally so that it is released on both the success path and the
         // error path.
         if (br != null) try {
            br.close();
         } catch (IOException ignored) {
         }
      }
   }



   /**
    * Builds a titleless dialog from the prompt layout and routes both buttons to onClick.
    */
   public SendMailDialog(CommonActivity context) {
      super(context);
      requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
      pParent=context;
      setContentView(R.layout.fr_sendmail_prompt);
      ((Button) findViewById(R.id.m_btnCancel)).setOnClickListener(this);
      ((Button) findViewById(R.id.m_btnExcel)).setOnClickListener(this);
   }

   @Override
   public void onClick(View view) {
      switch (view.getId()) {
         case R.id.m_btnCancel:
            this.dismiss();
         break;

         case R.id.m_btnExcel:
            // The export thread keeps running after the dialog is dismissed.
            ExcelSenderThread();
            this.dismiss();
         break;
      }
   }

   @Override
   public void onAttachedToWindow()
         {
      // The decor view's layout params exist only after attach. Here they are widened to the full
      // screen width and centred vertically through the parent activity's WindowManager.
      super.onAttachedToWindow();
      View v = getWindow().getDecorView();
      WindowManager.LayoutParams lp =  (WindowManager.LayoutParams)v.getLayoutParams();
      lp.width = WindowManager.LayoutParams.MATCH_PARENT;
      lp.gravity = Gravity.CENTER_VERTICAL;
      pParent.getWindowManager().updateViewLayout(v, lp);
   }

   /**
    * Creates a new format on every call: a Times font of the given size, a coloured patterned
    * background and thin borders on all sides.
    */
   private static WritableCellFormat getCellFormat(Colour colour, Pattern pattern, int fontsize) throws WriteException {
      WritableFont        cellFont        =  new WritableFont(WritableFont.TIMES,fontsize);
      WritableCellFormat  cellFormat      =  new WritableCellFormat(cellFont);
      cellFormat.setBackground(colour, pattern);
      cellFormat.setBorder(Border.ALL, BorderLineStyle.THIN);
      return cellFormat;
   }

   /**
    * When bResize is set, the column width becomes 2.5 times the text length. For example, "TOTAL
    * COSTS:" (12 chars) gives 30. A later resizing cell in the same column overwrites the width.
    */
   private static void addCellView(WritableSheet sheet, int column, int row, String text, Colour colour, int fontsize,boolean bResize ) throws WriteException {

      Label label = new Label(column, row,text, getCellFormat(colour,Pattern.GRAY_75,fontsize)) ;
      sheet.addCell(label);
      if(bResize)
      sheet.setColumnView(column,(int)(text.length()*2.5));
   }

   /**
    * Appends one user's block: a banner row, a header row, one row per record, and a blank row if
    * any records exist. It also adds the record values to the shared totals. Databases other than
    * the current user's (compared case-insensitively) get "_<user>" appended to both names.
    */
   private void FullReadMainDB(String user, WritableSheet writesheet) {

      try {
         String sDB = CommonActivity.DB_NAME;
         String sStDB = CommonActivity.DB_STNAME;
         if (user.compareToIgnoreCase(CommonActivity.gpMainSettings.getsGlobalUser()) != 0) {
            sDB += "_" + user;
            sStDB += "_" + user;
         }
         // Post-increment puts the banner on the current row and the headers on the next one.
         addCellView(writesheet, 0,nRow++, "USER: "+user,  Colour.LIGHT_BLUE,20,true);
         addCellView(writesheet, 0,nRow, pParent.getResources().getString(R.string.txtExcelDate),  Colour.LIGHT_ORANGE,16,false);
         addCellView(writesheet, 1,nRow, pParent.getResources().getString(R.string.txtExcelTitle),  Colour.LIGHT_ORANGE,16,true);
         addCellView(writesheet, 2,nRow, pParent.getResources().getString(R.string.txtExcelSubTitle),  Colour.LIGHT_ORANGE,16,true);
         addCellView(writesheet, 3,nRow, pParent.getResources().getString(R.string.txtExcelName),  Colour.LIGHT_ORANGE,16,true);
         addCellView(writesheet, 4,nRow, pParent.getResources().getString(R.string.txtExcelPrice),  Colour.LIGHT_ORANGE,16,true);
         addCellView(writesheet, 5,nRow, pParent.getResources().getString(R.string.txtExcelPricePerUnit),  Colour.LIGHT_ORANGE,16,true);
         addCellView(writesheet, 6,nRow, pParent.getResources().getString(R.string.txtExcelAmount),  Colour.LIGHT_ORANGE,16,true);
         nRow++;

         DBMainHelper dbHelper = new DBMainHelper(pParent, sDB, null, CommonActivity.DB_VERSION);
         SQLiteDatabase dbSql = dbHelper.getWritableDatabase();

         // Sorting by income_expend puts expenses (0) before incomes. Within each group, rows are
         // ordered by category, subcategory and name, with the newest date first.
         String sQue = "SELECT main_table_ndx,det_tablenameID,name,price,amount,income_expend,insertdate FROM mon_summary1 ORDER BY income_expend ASC,main_table_ndx ASC,det_tablenameID ASC,name ASC,insertdate DESC";
         Cursor cursor = dbSql.rawQuery(sQue, null);
         int nPrevIncome = -1;
         // An empty table adds only the banner and header rows, with no trailing blank row.
         if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
               int income_expend = cursor.getInt(5);
               String main_table_ndx = cursor.getString(0);
               // Each record opens the settings database twice, once for each name lookup.
               String sMainName = GetMainNameByNdx(sStDB, income_expend, main_table_ndx);
               int det_tablenameID = cursor.getInt(1);
               String sSubName = GetSubNameByNdx(sStDB, income_expend, det_tablenameID);
               String name = cursor.getString(2);
               int price = cursor.getInt(3);
               int amount = cursor.getInt(4);
               // For example, price 1250 and amount 3 give sPrice " 12.50" and sTotal " 37.50".
               String sPrice = String.format(Locale.ROOT, " %.2f", price / 100d);
               String sTotal = String.format(Locale.ROOT, " %.2f", price * amount / 100d);
               String date = CommonActivity.millis2Date(cursor.getLong(6));

               // The rows are sorted, so this log line fires once for each expense or income
               // group.
               if (nPrevIncome != income_expend) {
                  if (income_expend == 0)
                     Logger.showMessage(pParent.getResources().getString(R.string.txtCharges));
                  else Logger.showMessage(pParent.getResources().getString(R.string.txtIncomes));
               }

               Colour ecolor=Colour.ROSE;
               if(income_expend==1)
                  ecolor=Colour.LIGHT_GREEN;

               addCellView(writesheet, 0,nRow, date,  ecolor,12,false);
               addCellView(writesheet, 1,nRow, sMainName,  ecolor,12,false);
               addCellView(writesheet, 2,nRow, sSubName,  ecolor,12,false);
               addCellView(writesheet, 3,nRow, name,  ecolor,12,false);
               addCellView(writesheet, 4,nRow, sTotal,  ecolor,12,false);
               addCellView(writesheet, 5,nRow, sPrice,  ecolor,12,false);
               addCellView(writesheet, 6,nRow, Integer.valueOf(amount).toString(),  ecolor,12,false);
               nRow++;

               Logger.showMessage(String.format("AAAA %s %s %s <%s> %s %s %d", date, sMainName, sSubName, name, sTotal, sPrice, amount));
                  // The totals are fields rather than locals, so the final row sums every exported
                  // user.
                  if (income_expend==0) dSumCosts  += (price * amount / 100d);
                  else dSumIncome += (price * amount / 100d);
               nPrevIncome = income_expend;
            } while (cursor.moveToNext());
            // Leaves a blank row between user blocks.
            nRow++;
         }
         cursor.close();
         if (dbSql != null) dbSql.close();
         if (dbHelper != null) dbHelper.close();
      }
      catch(Throwable e) {
         // Any failure stops this user's block and is reported through the parent activity.
         pParent.showOKMessage("Err "+e.toString());
      }
   }


   /**
    * Looks up a subcategory name by _id in the expense or income detail table, depending on
    * nInOut. It returns "" unless exactly one row matches, and also returns "" on any error. The
    * helper and the database are closed in finally.
    */
   private String GetSubNameByNdx(String sDB, int nInOut, int nNdx) {
      String sRes="";
      String sTable="";
      if(nInOut==0) sTable=CommonActivity.DB_ST_TABLE_DET_EXPEND;
      else sTable=CommonActivity.DB_ST_TABLE_DET_INCOME;
      SQLiteDatabase dbSql=null;
      DBMainHelper dbHelper=null;
      try {
         dbHelper = new DBMainHelper(pParent, sDB, null, CommonActivity.DB_STVERSION);
         dbSql = dbHelper.getWritableDatabase();
         String sQue = "SELECT name FROM " + sTable + " WHERE _id=" + Integer.valueOf(nNdx).toString();
         Cursor cursor = dbSql.rawQuery(sQue, null);
         if (cursor != null && cursor.getCount() == 1) {
            cursor.moveToFirst();
            sRes=cursor.getString(0);
         }
         if (cursor != null) cursor.close();
      }
      catch(Throwable e) {

      }
      finally
      {
         if (dbSql != null) dbSql.close();
         if (dbHelper != null) dbHelper.close();
      }
      return sRes;
   }

   /**
    * Same lookup as GetSubNameByNdx, but in the main category tables keyed by ndx. sNdx is placed
    * into the query as given.
    */
   private String GetMainNameByNdx(String sDB, int nInOut, String sNdx) {
      String sRes="";
      String sTable="";
      if(nInOut==0) sTable=CommonActivity.DB_ST_TABLE_MAIN_EXPEND;
      else sTable=CommonActivity.DB_ST_TABLE_MAIN_INCOME;
      SQLiteDatabase dbSql=null;
      DBMainHelper dbHelper=null;
      try {
         dbHelper = new DBMainHelper(pParent, sDB, null, CommonActivity.DB_STVERSION);
         dbSql = dbHelper.getWritableDatabase();
         String sQue = "SELECT name FROM " + sTable + " WHERE ndx=" + sNdx;
         Cursor cursor = dbSql.rawQuery(sQue, null);
         if (cursor != null && cursor.getCount() == 1) {
            cursor.moveToFirst();
            sRes=cursor.getString(0);
         }
         if (cursor != null) cursor.close();
      }
      catch(Throwable e) {

      }
      finally
      {
         if (dbSql != null) dbSql.close();
         if (dbHelper != null) dbHelper.close();
      }
      return sRes;
   }

   /**
    * The body is empty, so this class does nothing with URL results.
    */
   @Override public void afterUrlReaction(String res, boolean status) {
   }

}
