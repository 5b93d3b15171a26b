/*
 * Report screen that keeps running totals in fields and writes them into labels; showTitleA picks
 * label wording by nKind and hides the margin unless the DEPT setting is zero. The totals must be
 * set before showTitleA runs.
 */
package com.zenlelio.lib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.widget.TextView;
import com.pwbuyer.main.R;
import java.math.BigDecimal;

@SuppressLint("HandlerLeak")
public class QRep_02 extends Activity {
    /**
     * Read once at construction from the SYS section's DEPT key, defaulting to 5.
     */
    int PSWD = Utilis.toInt(Utilis.getIni(this, "SYS", "DEPT", 5));
    /**
     * Value 10 switches the three headline labels to their alternate wording.
     */
    int nKind = 0;
    double TT10 = 0.0;
    double TM10 = 0.0;
    double TT30 = 0.0;
    double TM30 = 0.0;
    double StkT = 0.0;
    double StkM = 0.0;
    /**
     * With no initializer it starts at the default 0.0.
     */
    double TR10;
    double Profit = 0.0;
    double Profits = 0.0;
    double TAtm = 0.0;
    double TTrcash = 0.0;

    /*
     * Fills the on-screen total labels from the running totals.
     */
    private void showTitleA() {
        // When nKind is 10, text_t30 shows only TT30 and leaves TTrcash out.
        if (nKind != 10) {
            ((TextView) findViewById(R.id.text_tot)).setText("$:" + new BigDecimal(StkT));
            ((TextView) findViewById(R.id.text_t10)).setText("$:" + new BigDecimal(TT10));
            ((TextView) findViewById(R.id.text_t30)).setText("$:" + new BigDecimal(TT30) + " 墊:" + new BigDecimal(TTrcash));
        } else {
            ((TextView) findViewById(R.id.text_t10)).setText("應付:" + new BigDecimal(TT10));
            ((TextView) findViewById(R.id.text_tot)).setText("款:" + new BigDecimal(StkT));
            ((TextView) findViewById(R.id.text_t30)).setText("件:" + new BigDecimal(TT30));
        }
        ((TextView) findViewById(R.id.text_mtot)).setText("票刷:" + new BigDecimal(StkM));

        ((TextView) findViewById(R.id.text_r10)).setText("$:" + new BigDecimal(TR10));
        // Example: with TT10 at 500 and TM10 at 320, this shows "(180)".
        if (PSWD == 0) {
            ((TextView) findViewById(R.id.text_m10)).setText("(" + new BigDecimal(TT10 - TM10) + ")");
        } else {
            ((TextView) findViewById(R.id.text_m10)).setText("()");
        }
        ((TextView) findViewById(R.id.text_m30)).setText("票刷:" + new BigDecimal(TM30) + " 匯:" + new BigDecimal(TAtm));

        ((TextView) findViewById(R.id.text_r30)).setText("$:" + new BigDecimal(Profit));
        ((TextView) findViewById(R.id.text_rp0)).setText("$:" + new BigDecimal(Profits));
    }
}
