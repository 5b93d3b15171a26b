/*
 * Serves the app's HTTP posts through a single handler. handle takes the script name from the last
 * path segment, drops .php, decodes the urlencoded body and calls answer while holding the
 * server's lock, so database work runs one request at a time. Names the switch does not know go to
 * Reports; a null answer becomes a 404, and an exception becomes a 500. A counter in aa0_meta
 * versions the changes: stored uploads tag their rows in AA0STAMP with nextStamp, and since
 * returns the current stamp together with the rows of keys tagged above LUPDATE. Each upload runs
 * in one transaction.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.filesystem.nativefs.impl.NativeFileSystemView;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.FtpFile;
import org.apache.ftpserver.ftplet.User;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.ClearTextPasswordEncryptor;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;

/**
 * Stand-in for the cloud server (not part of the app): one small program that the app reaches
 * at http://<SYS/IMPORT 1>/<SYS/IMPORT 2>/<name>.php and, for QRep_08's change/delete log, by FTP.
 *
 * It keeps its own SQLite database (<data>/cloud.sdb) with the app's tables (the app's
 * schema.sql), stores what DBCloud uploads, answers DBCloud's downloads from it, runs the SQL
 * that the report screens post (SQLADD, SQLSTR, SQLSECOND, SQLADM) against it and answers each
 * endpoint in the text format its caller parses. Every stored bill head is also written to the
 * change/delete log; qrep08_1 writes that log as <data>/ftp/AA0_<QDEPT>_QHEAD_DEL.csv, which the
 * Apache FtpServer it starts on 127.0.0.1 serves (by file name, whatever folder is asked).
 *
 * Run: java -cp <stubs classes and deps> stubs.CloudServer PORT DATA_FOLDER [FTP_PORT [FTP_USER FTP_PASS]]
 * Tests: CloudServer.start(0, folder, 0, user, pass) on free ports; getPort(), getFtpPort(), stop().
 */
public class CloudServer {

	static final String SEPA = "SSSS\r\n";
	// download/upload key columns of the synced tables (DBCloud)
	static final Map<String, String> KEYS = new LinkedHashMap<String, String>();
	static {
		KEYS.put("qhead", "FORMNO");
		KEYS.put("qitems", "FORMNO");
		KEYS.put("qmacc", "DEPTNO,FORMDATE,QNOM,CTIME");
		KEYS.put("qcust", "CUSTNO");
		KEYS.put("qfact", "FACTNO");
		KEYS.put("qdetail", "GOODSNO");
		KEYS.put("qc_color", "NO");
	}

	private final HttpServer http;
	private final FtpServer ftp;
	private final int ftpPort;
	private final File ftpDir;
	private final Connection db;

	private CloudServer(int port, File data, int ftpPort, String ftpUser, String ftpPass) throws Exception {
		data.mkdirs();
		ftpDir = new File(data, "ftp");
		ftpDir.mkdirs();
		db = DriverManager.getConnection("jdbc:sqlite:" + new File(data, "cloud.sdb").getAbsolutePath());
		initDb();

		this.ftpPort = ftpPort > 0 ? ftpPort : freePort();
		FtpServerFactory sf = new FtpServerFactory();
		ListenerFactory lf = new ListenerFactory();
		lf.setServerAddress("127.0.0.1");
		lf.setPort(this.ftpPort);
		sf.addListener("default", lf.createListener());
		PropertiesUserManagerFactory uf = new PropertiesUserManagerFactory();
		uf.setPasswordEncryptor(new ClearTextPasswordEncryptor());
		File users = new File(data, "ftpusers.properties");
		users.createNewFile();
		uf.setFile(users);
		org.apache.ftpserver.ftplet.UserManager um = uf.createUserManager();
		BaseUser u = new BaseUser();
		u.setName(ftpUser);
		u.setPassword(ftpPass);
		u.setHomeDirectory(ftpDir.getAbsolutePath());
		um.save(u);
		sf.setUserManager(um);
		sf.setFileSystem(new org.apache.ftpserver.ftplet.FileSystemFactory() {
			public org.apache.ftpserver.ftplet.FileSystemView createFileSystemView(User user) throws FtpException {
				return new NativeFileSystemView(user, false) {
					// the app asks <its year folder>/<file>; the log files lie in the home folder
					public FtpFile getFile(String file) {
						return super.getFile("/" + new File(file).getName());
					}
				};
			}
		});
		ftp = sf.createServer();
		ftp.start();

		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
		http.createContext("/", this::handle);
		http.start();
	}

	public static CloudServer start(int port, File data, int ftpPort, String ftpUser, String ftpPass) throws Exception {
		return new CloudServer(port, data, ftpPort, ftpUser, ftpPass);
	}

	public static void main(String[] args) throws Exception {
		int port = Integer.parseInt(args[0]);
		File data = new File(args[1]);
		int fport = args.length > 2 ? Integer.parseInt(args[2]) : 0;
		String user = args.length > 4 ? args[3] : "ftp00";
		String pass = args.length > 4 ? args[4] : "ftp00pw";
		CloudServer s = start(port, data, fport, user, pass);
		System.out.println("cloud stand-in: http://127.0.0.1:" + s.getPort() + "/<UID>/<name>.php, ftp 127.0.0.1:"
				+ s.getFtpPort() + " (" + user + "), data " + data.getAbsolutePath());
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public int getFtpPort() {
		return ftpPort;
	}

	public void stop() {
		http.stop(0);
		ftp.stop();
		try {
			db.close();
		} catch (SQLException e) {
		}
	}

	static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			return s.getLocalPort();
		}
	}

	// ---------------------------------------------------------------- database

	private void initDb() throws Exception {
		Statement st = db.createStatement();
		ResultSet rs = st.executeQuery("select count(*) from sqlite_master where type='table' and name='qhead'");
		rs.next();
		boolean fresh = rs.getInt(1) == 0;
		rs.close();
		if (fresh) {
			InputStream in = CloudServer.class.getResourceAsStream("/com/zenlelio/lib/schema.sql");
			BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
			StringBuilder stmt = new StringBuilder();
			String line;
			while ((line = r.readLine()) != null) {
				if (line.trim().startsWith("--")) continue;
				stmt.append(line).append('\n');
				if (line.trim().endsWith(";")) {
					st.executeUpdate(stmt.toString());
					stmt.setLength(0);
				}
			}
			r.close();
			for (String t : KEYS.keySet()) {
				st.executeUpdate("alter table " + t + " add column AA0STAMP INTEGER DEFAULT 0");
			}
			st.executeUpdate("create table aa0_meta (STAMP INTEGER)");
			st.executeUpdate("insert into aa0_meta values (0)");
			st.executeUpdate("create table aa0_qhead_log (BANKNAME TEXT, UID TEXT, FORMNO TEXT, USERNAME TEXT,"
					+ " LOGTIME TEXT, QKIND TEXT, DEPTNO TEXT, USER TEXT, FORMDATE TEXT, EMPID TEXT, EMPNAME TEXT,"
					+ " BSUM REAL, CASH REAL, ATM REAL, CARD REAL, TR TEXT)");
		}
		st.close();
	}

	private int nextStamp() throws SQLException {
		Statement st = db.createStatement();
		st.executeUpdate("update aa0_meta set STAMP=STAMP+1");
		ResultSet rs = st.executeQuery("select STAMP from aa0_meta");
		rs.next();
		int n = rs.getInt(1);
		st.close();
		return n;
	}

	private int stamp() throws SQLException {
		Statement st = db.createStatement();
		ResultSet rs = st.executeQuery("select STAMP from aa0_meta");
		rs.next();
		int n = rs.getInt(1);
		st.close();
		return n;
	}

	private Set<String> columns(String table) throws SQLException {
		Set<String> set = new LinkedHashSet<String>();
		Statement st = db.createStatement();
		ResultSet rs = st.executeQuery("PRAGMA table_info(" + table + ")");
		while (rs.next()) set.add(rs.getString(2));
		st.close();
		return set;
	}

	/** Rows of a query as lists of strings (null as ""). */
	List<String[]> query(String sql, Object... args) throws SQLException {
		return query(true, sql, args);
	}

	/** whole: whole numbers without ".0" (as the screens' toInt reads them); else as SQLite gives them. */
	List<String[]> query(boolean whole, String sql, Object... args) throws SQLException {
		List<String[]> rows = new ArrayList<String[]>();
		PreparedStatement ps = db.prepareStatement(sql);
		for (int i = 0; i < args.length; i++) ps.setObject(i + 1, args[i]);
		ResultSet rs = ps.executeQuery();
		int n = rs.getMetaData().getColumnCount();
		while (rs.next()) {
			String[] r = new String[n];
			for (int c = 0; c < n; c++) {
				Object v = rs.getObject(c + 1);
				if (whole && v instanceof Double && ((Double) v) == Math.rint((Double) v) && !((Double) v).isInfinite()) {
					v = Long.valueOf(((Double) v).longValue());
				}
				r[c] = v == null ? "" : v.toString();
			}
			rows.add(r);
		}
		ps.close();
		return rows;
	}

	private void exec(String sql, Object... args) throws SQLException {
		PreparedStatement ps = db.prepareStatement(sql);
		for (int i = 0; i < args.length; i++) ps.setObject(i + 1, args[i]);
		ps.executeUpdate();
		ps.close();
	}

	// ---------------------------------------------------------------- http

	private void handle(HttpExchange ex) {
		String reply;
		int code = 200;
		try {
			String path = ex.getRequestURI().getPath();
			String name = path.substring(path.lastIndexOf('/') + 1).replace(".php", "");
			Map<String, String> f = form(ex);
			synchronized (this) {
				reply = answer(name, f);
			}
			if (reply == null) {
				code = 404;
				reply = "no such script: " + name;
			}
		} catch (Exception e) {
			code = 500;
			reply = "error: " + e;
		}
		try {
			byte[] b = reply.getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
			ex.sendResponseHeaders(code, b.length);
			OutputStream os = ex.getResponseBody();
			os.write(b);
			os.close();
		} catch (Exception e) {
			ex.close();
		}
	}

	private static Map<String, String> form(HttpExchange ex) throws Exception {
		Map<String, String> f = new HashMap<String, String>();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String kv : body.split("&")) {
			if (kv.isEmpty()) continue;
			int i = kv.indexOf('=');
			String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8");
			String v = i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8");
			f.put(k, v);
		}
		return f;
	}

	private String answer(String name, Map<String, String> f) throws Exception {
		switch (name) {
		// DBCloud uploads
		case "aa1_aa0_update_HI":
		case "aa1_aa0_update_qmacc":
		case "aa1_aa0_qcust":
		case "aa1_aa0_qfact":
		case "aa1_aa0_qdetail":
			return name + ";_okok;" + store(f.get("UID"), f.get("BANKNAME"), f.get("ROWSTR")) + ";" + SEPA;
		case "aa1_aa0_qc":
			return qc(f);
		// DBCloud downloads
		case "aa0_aa1_auto_HI":
			return since(name, f, "qhead", "qitems");
		case "aa0_aa1_auto_qdetail_n":
			return since(name, f, "qdetail", "qcust", "qfact", "qc_color");
		case "aa0_aa1_auto_qmacc":
			return since(name, f, "qmacc");
		case "aa1_aa0_gvor":
			return gvor(f);
		case "qrep08_1":
			return qrep08(f);
		case "qrephisn":
			return qrephisn(f);
		default:
			return Reports.answer(this, name, f);
		}
	}

	// ---------------------------------------------------------------- sync

	/** ROWSTR: TABLE;<t>;<keys>;<cols..>;SSSS\r\n then rows; the rows of one key replace the cloud's. */
	private int store(String uid, String bankname, String rowstr) throws SQLException {
		if (rowstr == null) return 0;
		int stamp = nextStamp();
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		String table = null;
		String[] keys = null, cols = null;
		Set<String> have = null;
		Set<String> done = new HashSet<String>();
		int n = 0;
		db.setAutoCommit(false);
		try {
			for (String line : rowstr.split(SEPA)) {
				String[] v = unpack(line);
				if (line.startsWith("TABLE;")) {
					table = v[1];
					if (!KEYS.containsKey(table)) throw new SQLException("not a synced table: " + table);
					keys = v[2].split(",");
					cols = Arrays.copyOfRange(v, 3, v.length);
					have = columns(table);
					continue;
				}
				if (table == null || v.length != cols.length) continue;
				Map<String, String> row = new LinkedHashMap<String, String>();
				for (int c = 0; c < cols.length; c++) row.put(cols[c], v[c]);
				StringBuilder where = new StringBuilder();
				Object[] kv = new Object[keys.length];
				for (int k = 0; k < keys.length; k++) {
					where.append(k == 0 ? "" : " and ").append(keys[k]).append("=?");
					kv[k] = row.get(keys[k]);
				}
				String dk = table + "\t" + Arrays.toString(kv);
				if (done.add(dk)) {
					exec("delete from " + table + " where " + where, kv);
					// a bill's lines come with its head in the same upload
					if (table.equals("qhead")) exec("delete from qitems where FORMNO=?", kv[0]);
				}
				if (table.equals("qhead")) {
					exec("insert into aa0_qhead_log values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", bankname, uid,
							row.get("FORMNO"), row.get("USERNAME"), now, row.get("QKIND"), row.get("DEPTNO"),
							row.get("USER"), row.get("FORMDATE"), row.get("EMPID"), row.get("EMPNAME"),
							row.get("BSUM"), row.get("CASH"), row.get("ATM"), row.get("CARD"), row.get("TR"));
				}
				List<String> cn = new ArrayList<String>();
				List<Object> cv = new ArrayList<Object>();
				for (Map.Entry<String, String> e : row.entrySet()) {
					if (!have.contains(e.getKey())) {
						exec("alter table " + table + " add column " + e.getKey() + " TEXT");
						have.add(e.getKey());
					}
					cn.add(e.getKey());
					cv.add(e.getValue());
				}
				cn.add("AA0STAMP");
				cv.add(stamp);
				exec("insert into " + table + " (" + String.join(",", cn) + ") values ("
						+ String.join(",", java.util.Collections.nCopies(cn.size(), "?")) + ")", cv.toArray());
				n++;
			}
			db.commit();
		} catch (SQLException e) {
			db.rollback();
			throw e;
		} finally {
			db.setAutoCommit(true);
		}
		return n;
	}

	/** Rows of the keys changed since LUPDATE, as "<name>;<stamp>;_okok;" + TABLE blocks. */
	private String since(String name, Map<String, String> f, String... tables) throws SQLException {
		int last = toInt(f.get("LUPDATE"));
		String qkind = f.get("QKIND") == null ? "" : f.get("QKIND");
		StringBuilder out = new StringBuilder();
		out.append(name).append(";").append(stamp()).append(";_okok;").append(SEPA);
		for (String t : tables) {
			String keys = KEYS.get(t);
			String where;
			List<Object> args = new ArrayList<Object>();
			if (t.equals("qitems")) {
				where = "FORMNO in (select FORMNO from qhead where AA0STAMP>? and QKIND like ?)";
				args.add(last);
				args.add(qkind + "%");
			} else if (t.equals("qhead")) {
				where = "AA0STAMP>? and QKIND like ?";
				args.add(last);
				args.add(qkind + "%");
			} else {
				// every row of a key that has a changed row
				where = "(" + keys + ") in (select " + keys + " from " + t + " where AA0STAMP>?)";
				if (!keys.contains(",")) where = keys + " in (select " + keys + " from " + t + " where AA0STAMP>?)";
				args.add(last);
			}
			List<String> cols = new ArrayList<String>(columns(t));
			cols.remove("AA0STAMP");
			cols.remove("_ID");
			cols.remove("MID");
			out.append("TABLE;").append(t).append(";").append(keys).append(";");
			for (String c : cols) out.append(c).append(";");
			out.append(SEPA);
			for (String[] r : query(false, "select " + String.join(",", cols) + " from " + t + " where " + where, args.toArray())) {
				for (String v : r) out.append(v).append(";");
				out.append(SEPA);
			}
		}
		return out.toString();
	}

	/** One code-table row from DBCloud.sendPostRunnableQC; QCKIND 3 is qc_color (NO, TXT, PIC). */
	private String qc(Map<String, String> f) throws SQLException {
		if (toInt(f.get("QCKIND")) != 3) return "aa1_aa0_qc;_nokind;" + SEPA;
		int stamp = nextStamp();
		exec("delete from qc_color where NO=?", f.get("NO"));
		exec("insert into qc_color (NO,TXT,PIC,AA0STAMP) values (?,?,?,?)", f.get("NO"), f.get("TXT"), f.get("PIC"), stamp);
		return "aa1_aa0_qc;_okok;" + SEPA;
	}

	/**
	 * APos/QPosff after PosUtilis.changeItems: SERVERSTR holds the SQL statements of the move (one
	 * per line); they are run here too. The reply's "aa1_aa0_gvo;<stamp>" becomes SYS/AUPDATE 4.
	 */
	private String gvor(Map<String, String> f) throws SQLException {
		String sql = f.get("SERVERSTR");
		int ran = 0;
		if (sql != null) {
			for (String s : sql.split("\r?\n")) {
				if (s.trim().length() == 0) continue;
				try (Statement st = db.createStatement()) {
					st.executeUpdate(s);
					ran++;
				} catch (SQLException e) {
					System.err.println("aa1_aa0_gvor: not run: " + s + " (" + e.getMessage() + ")");
				}
			}
		}
		// no ';' before the stamp: APos and QPosff keep split(";")[1] of the whole reply
		return "aa1_aa0_gvor_okok_" + ran + "\r\naa1_aa0_gvo;" + nextStamp() + ";" + SEPA;
	}

	// ---------------------------------------------------------------- QRep_08

	/**
	 * Writes the change/delete log of QDEPT (the bill heads stored from that store's uploads) as
	 * <ftp>/AA0_<QDEPT>_QHEAD_DEL.csv: UTF-8, one record per head, fields ';', ending "SSSS\r\n":
	 * 0 UID, 1 FORMNO, 2 USERNAME, 3 log time, 4 QKIND, 5 DEPTNO, 6 USER, 7 FORMDATE, 8 EMPID,
	 * 9 EMPNAME, 10 BSUM, 11 CASH, 12 ATM, 13 CARD, 14 store (BANKNAME), 15 TR (Y2 = deleted).
	 */
	private String qrep08(Map<String, String> f) throws Exception {
		String dept = f.get("QDEPT");
		List<String[]> rows = query("select UID,FORMNO,USERNAME,LOGTIME,QKIND,DEPTNO,USER,FORMDATE,EMPID,EMPNAME,"
				+ "BSUM,CASH,ATM,CARD,BANKNAME,TR from aa0_qhead_log where BANKNAME=? order by LOGTIME,rowid", dept);
		File out = new File(ftpDir, "AA0_" + dept + "_QHEAD_DEL.csv");
		try (Writer w = new OutputStreamWriter(new FileOutputStream(out), StandardCharsets.UTF_8)) {
			for (String[] r : rows) {
				w.write(String.join(";", r) + ";" + SEPA);
			}
		}
		return "qrep08_1;" + rows.size() + ";_okok;" + SEPA;
	}

	// ---------------------------------------------------------------- QHis

	/**
	 * QHis cloud mode: SQLADD is its group query; the lines of each group are picked as the local
	 * path does (SQLSTR, SQLKIND, GOODSUSER, STARTDAY/ENDDAY when MODE<5). Reply:
	 * rep03; + per group h0..h10;SSSS\r\n (c0..c8;SSSS\r\n)* ;HHHH\r\n
	 */
	private String qrephisn(Map<String, String> f) throws SQLException {
		StringBuilder out = new StringBuilder("qrephisn;rep03;");
		int mode = toInt(f.get("MODE"));
		int goodsUser = toInt(f.get("GOODSUSER"));
		for (String[] g : query(false, f.get("SQLADD"))) {
			out.append(String.join(";", g)).append(";").append(SEPA);
			StringBuilder sql = new StringBuilder("select FORMDATE,GOODSNOS,UNITPRICE,PIC,DISCOUNT,UNIT1,"
					+ f.get("SQLKIND") + ",SUBPRICE,FORMNO from qitems where " + f.get("SQLSTR"));
			List<Object> args = new ArrayList<Object>();
			if (goodsUser == 0) {
				sql.append(" and GOODSNO=?");
				args.add(g[0]);
			} else if (goodsUser == 1) {
				sql.append(" and USER=?");
				args.add(g[0]);
			}
			if (mode < 5) {
				sql.append(" and FORMDATE>=? and FORMDATE<=?");
				args.add(f.get("STARTDAY"));
				args.add(f.get("ENDDAY"));
			}
			for (String[] c : query(false, sql.toString(), args.toArray())) {
				out.append(String.join(";", c)).append(";").append(SEPA);
			}
			out.append(";HHHH\r\n");
		}
		return out.toString();
	}

	// ---------------------------------------------------------------- helpers

	static String[] unpack(String line) {
		if (line.endsWith(";")) line = line.substring(0, line.length() - 1);
		return line.split(";", -1);
	}

	static int toInt(String s) {
		try {
			return (int) Double.parseDouble(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}
}
