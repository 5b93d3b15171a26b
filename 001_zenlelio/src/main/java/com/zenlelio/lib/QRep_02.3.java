package com.zenlelio.lib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.widget.Toast;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

// Builds the grouped account report: it runs the summary query, either over the network or on the
// local database, and fills the report list with one row per group.
@SuppressLint("HandlerLeak")
public class QRep_02 extends Activity
{
    ReportAdapter mAdapter = null;
    int ORS = Utilis.toInt(Utilis.getIni(QRep_02.this, "SYS", "DEPT_SEND", 6));
    String dbEndDay = null;
    String dbStartDay = null;
    String USERN;
    String mDept = "";
    int mCloud = Utilis.toInt(Utilis.getIni(QRep_02.this, "SYS", "DEPT_SEND", 4));
    String uriAPI1 = clouds + "qrep02_1.php";
    public ProgressDialog myDialog = null;
    String mKind = null;
    int nKind = 0;
    String mWho = "";
    double TT10 = 0;
    double TM10 = 0;
    double TT30 = 0;
    double TM30 = 0;
    double TS30 = 0;
    double StkT = 0;
    double StkM = 0;
    double R10;
    double TR10;
    double T10 = 0;
    double T11 = 0;
    double M10 = 0;
    double T30 = 0;
    double M30 = 0;
    double S30 = 0;
    double Profit = 0;
    double Profits = 0;
    double TAtm = 0, MAtm = 0;
    double TTrcash = 0, MTrcash = 0;
    public class RepData
    {
        public String iGoods;
        public String iPic;
        public String iFormdate;
        public String iImpo;
        public String iCompany;
        public String iMoney;
        public String iCountry;
        public String iName;
        public String iUnit2;
        public String iNumber;
        public int iSort;
    }
    public void getGroupData(Context nContext, String dbD1, String dbD2, String condition, String conditionValue)
    {
        if (mAdapter.mList != null) {
            mAdapter.mList.clear();
        }
        Cursor cursorGroup = null;
        StringBuffer bufCategory = new StringBuffer();
        if (dbD1 != null && dbD1.length() > 0) {
            dbStartDay = dbD1.replace("/", "-");
        }

        if (dbD2 != null && dbD2.length() > 0) {
            dbEndDay = dbD2.replace("/", "-");
        }
        Toast.makeText(QRep_02.this, "對帳自_" + dbD1 + "至_" + dbD2 + "為止",
                Toast.LENGTH_LONG).show();
        T11 = 0;
        TT10 = 0;
        TM10 = 0;
        TT30 = 0;
        TM30 = 0;
        TS30 = 0;
        StkT = 0;
        StkM = 0;
        TAtm = 0;
        MAtm = 0;
        TTrcash = 0;
        MTrcash = 0;
        Profit = 0;
        Profits = 0;
        TR10 = 0;
        bufCategory = bufCategory.delete(0, bufCategory.toString().length());
        if (nKind != 30 && nKind != 31 && nKind != 40 && nKind != 41 && nKind != 11)
        {
            if (nKind == 10){
                bufCategory.append(
                        "SELECT  qitems.SUPPLY, qfact.FACTNAME,min(FORMDATE) as MINDATE,max(FORMDATE) as MAXDTE,count(distinct qitems.GOODSNO) as TOTGOODS,sum( qitems.UNIT10) as TOTCOME,sum(qitems.SUBPRICE) as TOTMONEY ")
                        .append(" FROM qitems join qfact on qitems.SUPPLY=qfact.FACTNO")
                        .append(" where qitems.FORMDATE>='" + dbStartDay + "' ")
                        .append("and qitems.FORMDATE<='" + dbEndDay + "'");
                if (this.mWho.equalsIgnoreCase("QFactff")) {
                    bufCategory.append(" and qitems.SUPPLY = '" + this.USERN
                            + "' and ISCONFIRM='Y'");
                }
                bufCategory.append(" and qitems.QKIND='10' group by  qitems.SUPPLY");
            }
            else
            {
                bufCategory.append(
                        "SELECT  qitems.USER, qcust.CUSTNAME,min(qitems.FORMDATE) as MINDATE,max(qitems.FORMDATE) as MAXDTE,count(distinct qitems.GOODSNO) as TOTGOODS,sum( qitems.UNIT20) as TOTCOME,sum(qitems.SUBPRICE) as TOTMONEY ")
                        .append(" FROM qitems join qcust on qitems.USER=qcust.CUSTNO")
                        .append(" where qitems.FORMDATE>='" + dbStartDay + "' ")
                        .append("and qitems.FORMDATE<='" + dbEndDay + "'");
                bufCategory.append(" and qitems.QKIND like '"
                        + mKind.substring(0, 1) + "%' and ISCONFIRM='Y'");
                if (this.mWho.equalsIgnoreCase("QCustff")) {
                    bufCategory.append(" and qitems.USER = '" + this.USERN + "'");
                }
                bufCategory.append(" group by qitems.USER order by qitems.USER ");
            }
        }
        else
        {
            if (nKind != 11) {
                bufCategory.append("select A.USER,B.CUSTNAME,");
            }else{
                bufCategory.append("select A.USER,B.FACTNAME,");
            }
            bufCategory.append("sum(A.BSUM),sum(A.COSTS),sum(A.CASH),sum(A.CARD),sum(A.ORDCASH),sum(A.ORDCARD),sum(A.ATOT),sum(A.DISMONEY),sum(A.ASUM),sum(A.ATM),sum(A.TRCASH)");

            if (nKind != 11) {
                bufCategory.append(" from qhead A join qcust B on A.USER=B.CUSTNO");
            }else
            {
                bufCategory.append(" from qhead A join qfact B on A.USER=B.FACTNO");
            }
            bufCategory.append(" where");
            bufCategory.append(" ( (A.FORMDATE <= '"
                    + dbEndDay
                    + "'  and A.ISCONFIRM='Y' and A.ISCHECK='N' ) or "
                    + " ( (A.FINEDATE<>'' and A.FINEDATE <= '"
                    + dbEndDay
                    + "')  and A.ISCONFIRM='Y' and A.ISCHECK='N' )");
            if (ORS != 2) {
                bufCategory
                        .append(" or  ( (A.ORDDATE<>'' and A.ORDDATE <= '"
                                + dbEndDay
                                + "') and ((A.ISCONFIRM='Y') or (A.ISCONFIRM='N' and A.ISCHECK='Y' ) ) )  )");
            }else{
                bufCategory.append(")");
            }
            if (nKind == 30 || nKind == 31) {
                bufCategory.append(" and A.DEPTNO='" + mDept
                        + "' and A.QKIND like '" + mKind.substring(0, 1)
                        + "%'");
            } else {
                bufCategory.append(" and A.QKIND like '"
                        + mKind.substring(0, 1) + "%'");
            }
            if (this.mWho.equalsIgnoreCase("QCustff")) {
                bufCategory.append(" and A.USER = '" + this.USERN
                        + "'");
            }
            bufCategory.append(" group by A.USER ");
            if (!this.mWho.equalsIgnoreCase("QCustff")) {
                bufCategory
                        .append(" having sum(A.BSUM-A.CASH-A.CARD-A.ORDCASH-A.ORDCARD-A.ATM)<>0 ");
            }
            bufCategory.append(" order by A.USER ");
        }
        if (Utilis.haveInternet(QRep_02.this) && (Utilis.toInt(Utilis.getIni(QRep_02.this, "SYS", "IMPORT", 3)) == 1) && (mCloud > 0)) {
            StringBuffer bfstr = new StringBuffer();
            StringBuffer bfstrF = new StringBuffer();

            bfstr.append(Utilis.getIni(QRep_02.this, "SYS", "IMPORT", 2)).append(";");
            bfstrF.append("UID").append(";");
            bfstr.append(mKind).append(";");
            bfstrF.append("QKIND").append(";");
            bfstr.append(USERN).append(";");
            bfstrF.append("USER").append(";");
            bfstr.append(mDept).append(";");
            bfstrF.append("DEPTNO").append(";");
            bfstr.append(dbStartDay).append(";");
            bfstrF.append("STARTDAY").append(";");
            bfstr.append(dbEndDay).append(";");
            bfstrF.append("ENDDAY").append(";");
            bfstr.append(bufCategory.toString());
            bfstrF.append("SQLADD");
            final String[] fields = bfstr.toString().split(";");
            final String[] fieldFs = bfstrF.toString().split(";");

            myDialog = ProgressDialog.show(QRep_02.this, "資料處理中.....", "請稍候.............", true);
            new Thread() { //創建Thread
                public void run() {
                    try{
                        HttpPost httpRequest = new HttpPost(uriAPI1);
                        Log.i("DOWNLOAD_2","呼叫執行緒PHP___到此一遊" + uriAPI1);
                        List<NameValuePair> params = new ArrayList<NameValuePair>();
                        for (int x = 0; x < fields.length; x++) {
                            params.add(new BasicNameValuePair(fieldFs[x], fields[x]));
                        }

                        try {
                            httpRequest.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
                            //取得HttpResponse
                            HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
                            //若狀態碼為200 ok
                            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                                //取出回應字串
                                String strResult = EntityUtils.toString(httpResponse.getEntity());
                                mHandlerQDR_21.obtainMessage(1, strResult).sendToTarget();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }catch (Exception e) {
                        e.printStackTrace();
                    }finally {
                        myDialog.dismiss();
                    }
                }
            }.start();
        }else{
            SQLiteDatabase db = Utilis.getDB(nContext);
            cursorGroup = db.rawQuery(bufCategory.toString(), null);
            int chked = 0;
            if (cursorGroup != null) {
                if (cursorGroup.getCount() > 0) {
                    cursorGroup.moveToFirst();
                    for (int i = 0; i < cursorGroup.getCount(); i++) {
                        RepData data = new RepData();
                        chked = 0;
                        if (nKind == 30 || nKind == 31 || nKind == 40
                                || nKind == 41 || nKind == 11) {
                            data.iFormdate = cursorGroup.getString(0);
                            data.iGoods = cursorGroup.getString(0) + "/"
                                    + cursorGroup.getString(1);
                            double sumOwl = cursorGroup.getDouble(2)
                                    - (cursorGroup.getDouble(4)
                                    + cursorGroup.getDouble(5)
                                    + cursorGroup.getDouble(6)
                                    + cursorGroup.getDouble(7) + cursorGroup
                                    .getDouble(11));
                            StringBuffer bufDetail = new StringBuffer();
                            if (nKind != 11) {
                                bufDetail
                                        .append(
                                        "select A.USER,B.CUSTNAME,")
                                        .append(
                                                "sum(A.BSUM),sum(A.COSTS),sum(A.CASH),sum(A.CARD),sum(A.ORDCASH),sum(A.ORDCARD),sum(A.ATOT),sum(A.DISMONEY),sum(A.ASUM),sum(A.ATM),sum(A.TRCASH)")
                                        .append(
                                                " from qhead  A join qcust B on A.USER=B.CUSTNO");
                            } else {
                                bufDetail
                                        .append("select A.USER,B.FACTNAME,")
                                        .append(
                                                "sum(A.BSUM),sum(A.COSTS),sum(A.CASH),sum(A.CARD),sum(A.ORDCASH),sum(A.ORDCARD),sum(A.ATOT),sum(A.DISMONEY),sum(A.ASUM),sum(A.ATM),sum(A.TRCASH)")
                                        .append(
                                                " from qhead  A join qfact B on A.USER=B.FACTNO");
                            }
                            bufDetail
                                    .append(
                                    " where  (( (A.FORMDATE >= '" + dbStartDay
                                            + "' and A.FORMDATE <= '" + dbEndDay
                                            + "') and A.ISCONFIRM='Y' and A.ISCHECK='N' ) or  "
                                            + " ( (A.FINEDATE<>'' and A.FINEDATE>='"
                                            + dbStartDay
                                            + "' and A.FINEDATE <= '"
                                            + dbEndDay
                                            + "')  and A.ISCONFIRM='Y' and A.ISCHECK='N' )");
                            if (ORS != 2) {
                                bufDetail
                                        .append(
                                                " or  ( (A.ORDDATE<>'' and A.ORDDATE>='" + dbStartDay + "' and A.ORDDATE <= '"
                                                        + dbEndDay
                                                        + "')  and ((A.ISCONFIRM='Y') or (A.ISCONFIRM='N' and A.ISCHECK='Y' ) ) ))");
                            } else {
                                bufDetail.append(")");
                            }
                            if (nKind == 30 || nKind == 31) {
                                bufDetail.append(" and A.DEPTNO='" + mDept
                                        + "'  and A.USER ='" + cursorGroup.getString(0) + "'");
                            } else {
                                bufDetail.append(
                                        "  and A.USER ='" + cursorGroup.getString(0) + "'"
                                );
                            }
                            bufDetail.append(
                                    " and A.QKIND like '" + mKind.substring(0, 1) + "%'").append(
                                    " group by A.USER");
                            Cursor csd = db.rawQuery(bufDetail.toString(), null);
                            if (csd.getCount() > 0) {
                                csd.moveToFirst();
                                chked = 1;
                                double sumOwl2 = Math.round(csd.getDouble(2)
                                        - (csd.getDouble(4)
                                        + csd.getDouble(5)
                                        + csd.getDouble(6)
                                        + csd.getDouble(7) + csd
                                        .getDouble(11)));
                                if (sumOwl == 0 && sumOwl2 == 0 && !mWho.equalsIgnoreCase("QCustff") && !mWho.equalsIgnoreCase("QFactff")) {
                                    if (sumOwl != 0) {
                                        chked = 1;
                                        TR10 += Math.round(sumOwl);
                                        Profits = Math.round(Profits + sumOwl);
                                        data.iImpo = "前帳:"
                                                + (new BigDecimal(Math.round(sumOwl))).toString();
                                        data.iCompany = "未結:"
                                                + (new BigDecimal(Math.round(sumOwl))).toString();
                                        if (nKind != 11) {
                                            data.iName = "應收:0(0)";
                                        } else {
                                            data.iName = "應付:0(0)";
                                        }
                                        if (nKind != 11) {
                                            if (csd.getInt(9) != 0) {
                                                data.iCountry = "收現: 0 票刷: 0 匯:0 (折)" + csd.getInt(9);
                                            } else {
                                                data.iCountry = "收現: 0 票刷: 0 匯:0";
                                            }
                                            data.iMoney = "未收:0";
                                        } else {
                                            if (csd.getInt(9) != 0) {
                                                data.iCountry = "付現: 0 票刷: 0 匯:0 (折)" + csd.getInt(9);
                                            } else {
                                                data.iCountry = "付現: 0 票刷: 0 匯:0";
                                            }
                                            data.iMoney = "未付:0";
                                        }
                                    }
                                } else {
                                    data.iSort = 1;
                                    TR10 += Math.round(sumOwl
                                            - sumOwl2);
                                    Profits = Math.round(Profits + sumOwl);
                                    data.iImpo = "前帳:"
                                            + (new BigDecimal(Math
                                            .round(sumOwl - sumOwl2)))
                                            .toString();
                                    T10 = Math.round(csd.getDouble(10));
                                    T11 = Math.round(T11
                                            + T10);
                                    TT10 += T10;
                                    M10 = csd.getDouble(3);
                                    TM10 += M10;
                                    T30 = csd.getDouble(4);
                                    TT30 += T30;
                                    M30 = csd.getDouble(5);
                                    TM30 += M30;
                                    S30 = Math.round(csd.getDouble(6));
                                    StkT += S30;
                                    R10 = csd.getDouble(7);
                                    StkM = Math.round(StkM + R10);
                                    MAtm = Math.round(csd.getDouble(11));
                                    TAtm += MAtm;
                                    MTrcash = Math.round(csd.getDouble(12));
                                    TTrcash += MTrcash;
                                    Profit += Math.round(T10 + MTrcash
                                            - (T30 + M30 + S30 + R10 + MAtm));
                                    data.iCompany = "未結:"
                                            + (new BigDecimal(Math.round(sumOwl)))
                                            .toString();
                                    if(nKind ==11) {
                                        data.iName = "應付:"+ (new BigDecimal(Math.round(T10+MTrcash))).toString();
                                        if(csd.getInt(9)!=0) {
                                            data.iCountry = "付現:" + (new BigDecimal(T30 + S30)).toString()+ " 票刷:"+ (new BigDecimal(M30 + R10)).toString() + " 匯:"+ (new BigDecimal(MAtm)).toString()  + "(折)"+(new BigDecimal(csd.getInt(9))).toString();
                                        }else{
                                            data.iCountry = "付現:" + (new BigDecimal(T30 + S30)).toString()+ " 票刷:"+ (new BigDecimal(M30 + R10)).toString() + " 匯:"+ (new BigDecimal(MAtm)).toString();
                                        }
                                        data.iMoney="未付:"+(new BigDecimal(T10+MTrcash-(T30+M30+S30+R10+MAtm))).toString()+
                                                " 代運:"+(new BigDecimal(MTrcash)).toString();
                                    } else {
                                        data.iName = "應收:" + (new BigDecimal(Math.round(T10+MTrcash))).toString();
                                        if (csd.getInt(9) != 0) {
                                            data.iCountry = "收現:" + (new BigDecimal(T30 + S30)).toString() + " 票刷:" + (new BigDecimal(M30 + R10)).toString() + " 匯:" + (new BigDecimal(MAtm)).toString() + "(折)" + csd.getInt(9);
                                        } else {
                                            data.iCountry = "收現:" + (new BigDecimal(T30 + S30)).toString() + " 票刷:" + (new BigDecimal(M30 + R10)).toString() + " 匯:" + (new BigDecimal(MAtm)).toString();
                                        }
                                        data.iMoney = "未收:" + (new BigDecimal(T10 + MTrcash - (T30 + M30 + S30 + R10 + MAtm))).toString() +
                                                " 代運:" + (new BigDecimal(MTrcash)).toString();
                                    }
                                }
                            }
                            if (chked != 0) {
                                mAdapter.mList.add(data);
                            }
                            csd.close();
                        } else if (nKind == 10) {
                            TT10 = Math.round(TT10
                                    + cursorGroup.getDouble(6));
                            TT30 = Math.round(TT30
                                    + cursorGroup.getDouble(4));
                            StkT = StkT + Math.round(cursorGroup.getDouble(5));
                            data.iFormdate = cursorGroup.getString(0);
                            data.iGoods = cursorGroup.getString(0) + "/"
                                    + cursorGroup.getString(1);
                            data.iSort = 1;
                            data.iImpo = "自:" + cursorGroup.getString(2);
                            data.iCompany = "應付:"
                                    + (new BigDecimal(Math
                                    .round(cursorGroup.getDouble(6))))
                                    .toString();
                            data.iMoney = "至:" + cursorGroup.getString(3);
                            data.iCountry = "款數:" + cursorGroup.getString(4);
                            data.iName = "件數:" + cursorGroup.getString(5);
                            mAdapter.mList.add(data);
                        } else {
                            StringBuffer bufDetail = new StringBuffer();
                            bufDetail
                                    .append(
                                    "SELECT  qitems.DEPTNO, qcust.CUSTNAME,min(qitems.FORMDATE) as MINDATE,max(qitems.FORMDATE) as MAXDTE,count(distinct qitems.GOODSNO) as TOTGOODS,sum( qitems.UNIT20) as TOTCOME,sum(qitems.SUBPRICE) as TOTMONEY ")
                                    .append(
                                            " FROM qitems left join qcust on qitems.DEPTNO=qcust.CUSTNO")
                                    .append(
                                            " where qitems.FORMDATE>='" + dbStartDay
                                                    + "' ").append(
                                            "and qitems.FORMDATE<='" + dbEndDay + "'");
                            bufDetail
                                    .append(" and qitems.QKIND ='21'");
                            bufDetail
                                    .append(" and qitems.DEPTNO ='"
                                            + cursorGroup.getString(0) + "'");
                            bufDetail
                                    .append(" group by qitems.DEPTNO order by qitems.DEPTNO ");
                            Cursor csd = db
                                    .rawQuery(bufDetail.toString(), null);
                            if (csd.getCount() > 0) {
                                csd.moveToFirst();
                                TT10 = Math.round(TT10
                                        + cursorGroup.getDouble(6)
                                        - csd.getDouble(6));
                                TT30 = Math.round(TT30
                                        + cursorGroup.getDouble(4));
                                StkT = StkT
                                        + Math.round(cursorGroup.getDouble(5)
                                        - csd.getDouble(5));
                                data.iFormdate = cursorGroup.getString(0);
                                data.iGoods = cursorGroup.getString(0) + "/"
                                        + cursorGroup.getString(1);
                                data.iSort = 1;
                                data.iImpo = "自:" + cursorGroup.getString(2);
                                data.iCompany = "應付:"
                                        + (new BigDecimal(Math.round(cursorGroup
                                        .getDouble(6)
                                        - csd.getDouble(6)))).toString();
                                data.iMoney = "至:" + cursorGroup.getString(3);
                                data.iCountry = "款數:" + cursorGroup.getInt(4);
                                data.iName = "件數:"
                                        + (cursorGroup.getDouble(5) - csd
                                        .getDouble(5));
                                mAdapter.mList.add(data);
                            } else {
                                TT10 = Math.round(TT10
                                        + cursorGroup.getDouble(6));
                                TT30 += cursorGroup.getDouble(4);
                                StkT += Math.round(cursorGroup.getDouble(5));
                                data.iFormdate = cursorGroup.getString(0);
                                data.iGoods = cursorGroup.getString(0) + "/"
                                        + cursorGroup.getString(1);
                                data.iSort = 1;
                                data.iImpo = "自:" + cursorGroup.getString(2);
                                data.iCompany = "應付:"
                                        + (new BigDecimal(Math
                                        .round(cursorGroup.getDouble(6))))
                                        .toString();
                                data.iMoney = "至:" + cursorGroup.getString(3);
                                data.iCountry = "款數:" + cursorGroup.getString(4);
                                data.iName = "件數:" + cursorGroup.getString(5);
                                mAdapter.mList.add(data);
                            }
                            csd.close();
                        }
                        cursorGroup.moveToNext();
                    }
                }
                cursorGroup.close();
                showTitleA();
            }
            db.close();
            db = null;
        }
    }
}
