package mt.catsmoney1;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import mt.catsmoney1.url.SendMailDialog;

public class ReportTest extends ServerTest {

    @Test
    public void excelReportOfTheUsersAndRelatedUsersRecordsIsUploadedAndMailedByTheServer() throws Exception {
        String me = unique("xl"), friend = unique("fr");
        register(me, device());
        register(friend, "other-device");
        startApp(); // makes the databases the friend uploads
        upload(friend);
        record(onServer("DB_PETS_MONEY1", friend).getPath(), "cake");
        relate(me, friend);
        BaseActivity main = startAs(me, BaseActivity.class);
        record("DB_PETS_MONEY1", "tea");

        shadowOf(main).clickMenuItem(R.id.m_mainmen);
        ShadowDialog.getLatestDialog().findViewById(R.id.frameSendMail).performClick();
        SendMailDialog send = (SendMailDialog) ShadowDialog.getLatestDialog();
        send.findViewById(R.id.m_btnExcel).performClick();

        waitFor(() -> mail(me + "@mail.example", "Money report") != null);
        File report = stubData("ftp/ftp/pets_money/excel/" + me + "_report.xls");
        assertTrue(mail(me + "@mail.example", "Money report").contains("Attachment: " + report.getAbsolutePath()));
        Sheet sheet = Workbook.getWorkbook(report).getSheet(0);
        StringBuilder cells = new StringBuilder();
        for (int r = 0; r < sheet.getRows(); r++)
            for (Cell c : sheet.getRow(r)) if (!c.getContents().isEmpty()) cells.append(c.getContents()).append('|');
        assertTrue(cells.toString(), cells.toString().matches("USER: " + me + "\\|Date\\|.*\\|tea\\| 5.00\\|.*"
                + "\\|USER: " + friend + "\\|.*\\|cake\\| 5.00\\|.*\\|TOTAL COSTS:\\| 10.00\\|.*"));
    }
}
