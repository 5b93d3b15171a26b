package stubs;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Part of the cloud stand-in (stubs.CloudServer): the report endpoints. Each runs the SQL that
 * its screen posts (SQLADD, SQLSECOND, SQLADM...) against the stand-in's database, the way that
 * screen's local path runs it, and answers in the text its cloud handler parses:
 *   qrep02_1/_2/_3/_p      "rep02;" + rows "f0;f1;..;SSSS\r\n"          (QRep_02)
 *   qrep02_pA4, qrep12_pA4 "rep02;"/"rep12;" + MkqrSt text: rows ";SSSS\r\n", groups ";HHHH\r\n"
 *   qrep03_1               "rep03;" + groups "g..;SSSS\r\n(c..;SSSS\r\n)*;HHHH\r\n"  (QRep_03)
 *   qrepclock02            records "f0;..;f6;SSSS\r\n", 3 date, 4 in, 6 out (QRep_05)
 *   qdeptrep_3x_N/_N44     header line then records "a,b,..;SSSS\r\n"    (QRep_12)
 *   qdeptrep_30/31/32      lines "a,b,..\r\n"                             (QRep_14)
 */
class Reports {

	static final String SEPA = "SSSS\r\n";

	static String answer(CloudServer s, String name, Map<String, String> f) throws Exception {
		switch (name) {
		case "qrep02_1":
			return qrep02_1(s, f);
		case "qrep02_2":
		case "qrep02_3":
		case "qrep02_p":
			return name + ";rep02;" + rows(s.query(f.get("SQLADD")), ";", ";" + SEPA);
		case "qrep02_pA4":
			return qrep02_pA4(s, f);
		case "qrep03_1":
			return qrep03_1(s, f);
		case "qrepclock02":
			return qrepclock02(s, f);
		case "qdeptrep_30_N44":
			return qdeptrep_30_N44(s, f);
		case "qdeptrep_31_N":
			return qdeptrep_31_N(s, f);
		case "qdeptrep_32_N44":
			return "reporting;" + SEPA + rows(s.query(f.get("SQLADD")), ",", ";" + SEPA);
		case "qrep12_pA4":
			return qrep12_pA4(s, f);
		case "qdeptrep_30":
		case "qdeptrep_31":
		case "qdeptrep_32":
			return qdeptrep14(s, name, f);
		default:
			return null;
		}
	}

	static String rows(List<String[]> rows, String fs, String end) {
		StringBuilder b = new StringBuilder();
		for (String[] r : rows) {
			for (int i = 0; i < r.length; i++) {
				b.append(i == 0 ? "" : fs).append(fs.equals(",") ? r[i].replace(",", "，") : r[i]);
			}
			b.append(end);
		}
		return b.toString();
	}

	static double d(String s) {
		try {
			return Double.parseDouble(s);
		} catch (Exception e) {
			return 0;
		}
	}

	static String n(double v) {
		return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v);
	}

	// balance still owed of a qhead sum row: BSUM-(CASH+CARD+ORDCASH+ORDCARD+ATM) at the given offsets
	static double owed(String[] r, int bsum, int cash) {
		return d(r[bsum]) - (d(r[cash]) + d(r[cash + 1]) + d(r[cash + 2]) + d(r[cash + 3]) + d(r[cash + 7]));
	}

	/**
	 * Amount kinds (30/31/40/41/11): SQLADD sums each customer up to ENDDAY; as the local path,
	 * the same sums are taken for STARTDAY..ENDDAY. Row: the period's 13 columns, then 13 the
	 * balance to ENDDAY and 14 the period's balance. Other kinds: SQLADD's rows as they are.
	 */
	static String qrep02_1(CloudServer s, Map<String, String> f) throws Exception {
		String sql = f.get("SQLADD");
		int kind = CloudServer.toInt(f.get("QKIND"));
		if (kind != 30 && kind != 31 && kind != 40 && kind != 41 && kind != 11) {
			return "qrep02_1;rep02;" + rows(s.query(sql), ";", ";" + SEPA);
		}
		String start = f.get("STARTDAY");
		String period = sql.replaceAll("(A\\.(FORMDATE|FINEDATE|ORDDATE)) <= '", "$1>='" + start + "' and $1 <= '")
				.replaceAll(" having .*? order by", " order by");
		List<String[]> inPeriod = s.query(period);
		StringBuilder b = new StringBuilder("qrep02_1;rep02;");
		for (String[] r : s.query(sql)) {
			String[] p = null;
			for (String[] q : inPeriod) {
				if (q[0].equals(r[0])) p = q;
			}
			for (int i = 0; i < 13; i++) {
				b.append(i < 2 ? r[i] : (p == null ? "0" : p[i])).append(";");
			}
			b.append(n(owed(r, 2, 4))).append(";").append(p == null ? "0" : n(owed(p, 2, 4))).append(";").append(SEPA);
		}
		return b.toString();
	}

	/** A4 statement: each bill of SQLADD, then its lines (as ListDetailPrintLocalA4), as one group. */
	static String qrep02_pA4(CloudServer s, Map<String, String> f) throws Exception {
		int kind = CloudServer.toInt(f.get("QKIND"));
		String digit = String.valueOf(kind).substring(0, 1);
		boolean source = "4".equals(f.get("ISSOURCENO")) || "5".equals(f.get("ISSOURCENO"));
		int cols = (kind == 30 || kind == 31 || kind == 40 || kind == 41 || kind == 11) ? 12 : kind == 10 ? 5 : 13;
		StringBuilder b = new StringBuilder("qrep02_pA4;rep02;");
		for (String[] r : s.query(f.get("SQLADD"))) {
			for (int i = 0; i < cols && i < r.length; i++) b.append(r[i]).append(";");
			b.append(SEPA);
			String g = source ? "SOURCENO" : "GOODSNO";
			String sql = "select " + g + ",GOODSNAME,sum(UNIT" + digit + "0),max(UNITPRICE),sum(SUBPRICE),max(PS),USER"
					+ " from qitems where FORMNO=?" + (kind == 10 ? " and SUPPLY=?" : "")
					+ " group by " + g + ",GOODSNAME order by CREATEDATETIME";
			List<String[]> items = kind == 10 ? s.query(sql, r[0], f.get("USER")) : s.query(sql, r[0]);
			for (String[] c : items) {
				boolean moved = (kind == 20 || kind == 21) && !c[6].equalsIgnoreCase(f.get("USER"));
				b.append(c[0]).append(";").append(c[1]).append(";");
				if (moved) b.append("(轉").append(c[6]).append(")").append(-(long) d(c[2])).append(";");
				else b.append(Math.round(d(c[2]))).append(";");
				b.append(Math.round(d(c[3]))).append(";").append(Math.round(d(c[4]) * (moved ? -1 : 1))).append(";");
				b.append(c[5]).append(";").append(SEPA);
			}
			b.append(";HHHH\r\n");
		}
		return b.toString();
	}

	/** Sales analysis: SQLADD's groups, each with its goods by GOODCHG/COLORCHG/SIZECHG (SQLD = group key). */
	static String qrep03_1(CloudServer s, Map<String, String> f) throws Exception {
		String sqladd = f.get("SQLADD");
		String cnts = sqladd.contains("A.P2*A.UNIT30") ? "sum(A.P2*A.UNIT30),sum(A.SUBPRICE-(A.P2*A.UNIT30)) as SUMALL,"
				: "sum(A.ACOST),sum(A.SUBPRICE-A.ACOST) as SUMALL,";
		int sort = CloudServer.toInt(f.get("SORT"));
		String order = sort == 0 ? " SUMSUB desc" : sort == 1 ? " SUM30 desc" : " SUMALL desc";
		String batch = f.get("BATCH") == null ? "" : f.get("BATCH");
		StringBuilder b = new StringBuilder("qrep03_1;rep03;");
		for (String[] g : s.query(sqladd)) {
			for (String v : g) b.append(v).append(";");
			b.append(SEPA);
			List<Object> args = new ArrayList<Object>();
			StringBuilder sql = new StringBuilder("select sum(A.UNIT30) as SUM30,sum(A.UNIT40),sum(A.SUBPRICE) as SUMSUB,"
					+ cnts + f.get("GOODCHG") + ",A.GOODSNAME,A.PIC," + f.get("COLORCHG") + "," + f.get("SIZECHG")
					+ " from qitems A where ");
			if (batch.length() > 0) {
				sql.append("A.BATCH=?");
				args.add(batch);
			} else {
				sql.append("A.FORMDATE>=? and A.FORMDATE<=?");
				args.add(f.get("STARTDAY"));
				args.add(f.get("ENDDAY"));
			}
			sql.append(" and ").append(f.get("SQLSTR"));
			if (f.get("DEPTNO") != null && f.get("DEPTNO").length() > 0) {
				sql.append(" and A.DEPTNO=?");
				args.add(f.get("DEPTNO"));
			}
			sql.append(" and ").append(f.get("SQLD")).append("=?");
			args.add(g[5]);
			sql.append(" group by ").append(f.get("GOODCHG")).append(",A.GOODSNAME,A.PIC,").append(f.get("COLORCHG"))
					.append(",").append(f.get("SIZECHG")).append(" order by").append(order);
			for (String[] c : s.query(sql.toString(), args.toArray())) {
				for (String v : c) b.append(v).append(";");
				b.append(SEPA);
			}
			b.append(";HHHH\r\n");
		}
		return b.toString();
	}

	/** Clock-in sheet: SQLADD selects qemp (QEMPID, MOBIL date, EMAIL in, GMAIL out). */
	static String qrepclock02(CloudServer s, Map<String, String> f) throws Exception {
		StringBuilder b = new StringBuilder();
		int i = 0;
		for (String[] r : s.query(f.get("SQLADD"))) {
			// 0 row, 1 UID, 2 QEMPID, 3 date, 4 in, 5 -, 6 out
			b.append(++i).append(";").append(f.get("UID")).append(";").append(r[0]).append(";").append(r[1]).append(";")
					.append(r[2]).append(";").append(";").append(r[3]).append(";").append(SEPA);
		}
		return b.toString();
	}

	/** Store receivables: SQLADM per store, SQLADD (%SDEPTNO) its period sums, as QRep_12's local path. */
	static String qdeptrep_30_N44(CloudServer s, Map<String, String> f) throws Exception {
		StringBuilder b = new StringBuilder("DEPTREP_30_REPORTING;" + SEPA);
		for (String[] r : s.query(f.get("SQLADM"))) {
			List<String[]> p = s.query(f.get("SQLADD").replace("%SDEPTNO", r[0]));
			if (p.isEmpty()) continue;
			String[] q = p.get(0);
			b.append(r[0]).append(",").append(r[1].replace(",", "，")).append(",").append(r[2]);
			for (int x = 1; x <= 11; x++) b.append(",").append(d(q[x]));
			b.append(",").append(owed(r, 3, 5)).append(",").append(owed(q, 1, 3)).append(";").append(SEPA);
		}
		return b.toString();
	}

	/** A store's days: FORMDATE, DEPTNO, then rounded sums, then MINTO. */
	static String qdeptrep_31_N(CloudServer s, Map<String, String> f) throws Exception {
		StringBuilder b = new StringBuilder("reporting;" + SEPA);
		for (String[] r : s.query(f.get("SQLADD"))) {
			for (int x = 0; x < 9; x++) b.append(x <= 1 ? r[x] : String.valueOf(Math.round(d(r[x])))).append(",");
			b.append(r[9]).append(";").append(SEPA);
		}
		return b.toString();
	}

	/** A4 of a store's period: 14 columns (0,1 text, the rest rounded) as one group. */
	static String qrep12_pA4(CloudServer s, Map<String, String> f) throws Exception {
		StringBuilder b = new StringBuilder("qrep12_pA4;rep12;");
		List<String[]> rows = s.query(f.get("SQLADD"));
		for (String[] r : rows) {
			for (int i = 0; i <= 13; i++) b.append(i <= 1 ? r[i] : String.valueOf(Math.round(d(r[i])))).append(";");
			b.append(";").append(SEPA);
		}
		if (!rows.isEmpty()) b.append(";HHHH\r\n");
		return b.toString();
	}

	/**
	 * QRep_14 (receivables by clerk): SQLADD is only the bill condition; lines of ',' fields.
	 * 30 per clerk of store EMPID: 0 UID,1 EMPID,2 due,3 cost,4 cash,5 card,6 deposit,7 deposit card,
	 *    8 items,9 transfer,10 owed to ENDAY,11 owed in the period.
	 * 31 one clerk per day: 0 EMPID,1 date,2 clerk,3 bills,4 due,5 cash,6 transfer+card,7 deposit,8 deposit card.
	 * 32 one clerk's bills: 0 date,1 FORMNO,2 USER,3 USERNAME,4 HANDNO,5 due,6 cash,7 transfer+card,8 deposit,9 deposit card.
	 */
	static String qdeptrep14(CloudServer s, String name, Map<String, String> f) throws Exception {
		String cond = " and TR<>'Y2' and " + f.get("SQLADD");
		String bg = f.get("BGDAY"), en = f.get("ENDAY"), emp = f.get("EMPID");
		StringBuilder b = new StringBuilder();
		if (name.equals("qdeptrep_30")) {
			String owe = "sum(BSUM-CASH-CARD-ORDCASH-ORDCARD-ATM)";
			for (String[] r : s.query("select EMPID,sum(BSUM),sum(COSTS),sum(CASH),sum(CARD),sum(ORDCASH),sum(ORDCARD),"
					+ "sum(ATOT),sum(ATM)," + owe + " from qhead where FORMDATE>=? and FORMDATE<=? and DEPTNO=?" + cond
					+ " group by EMPID order by EMPID", bg, en, emp)) {
				List<String[]> all = s.query("select " + owe + " from qhead where FORMDATE<=? and DEPTNO=? and EMPID=?" + cond, en, emp, r[0]);
				b.append(f.get("UID")).append(",").append(r[0].replace(",", "，"));
				for (int i = 1; i <= 8; i++) b.append(",").append(Math.round(d(r[i])));
				b.append(",").append(Math.round(d(all.get(0)[0]))).append(",").append(Math.round(d(r[9]))).append("\r\n");
			}
		} else if (name.equals("qdeptrep_31")) {
			for (String[] r : s.query("select FORMDATE,max(EMPNAME),count(*),sum(BSUM),sum(CASH),sum(ATM+CARD),sum(ORDCASH),sum(ORDCARD)"
					+ " from qhead where FORMDATE>=? and FORMDATE<=? and EMPID=?" + cond + " group by FORMDATE order by FORMDATE", bg, en, emp)) {
				b.append(emp).append(",").append(r[0]).append(",").append(r[1].replace(",", "，")).append(",").append(r[2]);
				for (int i = 3; i <= 7; i++) b.append(",").append(Math.round(d(r[i])));
				b.append("\r\n");
			}
		} else {
			for (String[] r : s.query("select FORMDATE,FORMNO,USER,USERNAME,HANDNO,BSUM,CASH,ATM+CARD,ORDCASH,ORDCARD"
					+ " from qhead where FORMDATE>=? and FORMDATE<=? and EMPID=?" + cond + " order by FORMNO", bg, en, emp)) {
				for (int i = 0; i < 5; i++) b.append(i == 0 ? "" : ",").append(r[i].replace(",", "，"));
				for (int i = 5; i <= 9; i++) b.append(",").append(Math.round(d(r[i])));
				b.append("\r\n");
			}
		}
		return b.toString();
	}
}
