/*
 * Reads the phone's current cell from TelephonyManager and caches GSM and CDMA cell data in
 * fields, then turns that data into int arrays and org.json arrays for callers. The accessors a,
 * c, e and f call j() to refresh the cache, and d does so through i(), but only while o is false.
 * Once h() or b() has seen a CDMA phone, o stays true and later accessors return the stored values
 * without reading again. Each CDMA read appends a record to q. JSON keys, reflection method names
 * and the service name all come from the z table, which is built when the class loads.
 */
package cn.jpush.android.a;

import android.content.Context;
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import cn.jpush.android.util.x;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class b {
	/**
	 * Filled once by the static initializer; its 14 entries serve as JSON keys, reflection method
	 * names, the permission argument and the service name.
	 */
	private static final String[] z;
	private TelephonyManager n;
	private PhoneStateListener h;
	/**
	 * Value paired with the serving cell id in d(); it is package-visible, and nothing in this
	 * class assigns it.
	 */
	int a_3;
	/**
	 * Set to true by h() or b() once the phone type is CDMA; while it is false, the accessors
	 * refresh through j().
	 */
	boolean o;
	/**
	 * e means the last j() saw a GSM cell location; d means the last j() read CDMA data.
	 */
	private boolean e;
	private boolean d;
	/**
	 * c and f hold the GSM cell id and area code, both 0 when the id is missing or invalid; j and
	 * k hold the parsed country and network codes.
	 */
	private int c;
	private int f;
	private int j;
	private int k;
	/**
	 * Base station latitude and longitude; the CdmaCellLocation paths store these in degrees.
	 */
	private double g;
	private double i;
	/**
	 * m, b and l hold the CDMA system id, base station id and network id.
	 */
	private int m;
	private int b;
	private int l;
	private String p;
	/**
	 * Each successful CDMA read in h(), j() or b() appends one record; nothing in this class
	 * removes them.
	 */
	private ArrayList<a> q = new ArrayList<a>();

	public b(Context context) {
		// If the check fails, n and h stay null. j() then finds no location, so c is 0 and d()
		// returns an empty array, while b() returns null from its catch.
		if (cn.jpush.android.util.a.c(context, z[6])) {
			this.h = new c(this);
			this.n = ((TelephonyManager) context
					.getSystemService(z[7]));
			// The mask 18 combines LISTEN_CELL_LOCATION (16) and LISTEN_SIGNAL_STRENGTH (2), so
			// listener c receives both kinds of update.
			this.n.listen(this.h, 18);
		}

	}

	/**
	 * Reads the CDMA cell into the fields, appends a record and returns its string form (also
	 * cached in p). It returns null for a non-CDMA phone, a non-CDMA location, or any exception. n
	 * must be non-null because the location is read before the try; c() calls this only after e()
	 * is true, and that requires a TelephonyManager.
	 */
	private String h() {
		CdmaCellLocation location;
		CellLocation cellLocation = this.n.getCellLocation();
		try {
			String operator = this.n.getNetworkOperator();
			int length = operator.length();
			// A five-character operator string splits into a three-digit country code and a
			// two-digit network code: "31026" gives j=310 and k=26. Any other length leaves j and
			// k unchanged.
			if (length == 5) {
				this.j = Integer.parseInt(operator.substring(0, 3));
				this.k = Integer.parseInt(operator.substring(3, length));
			}

			// Phone type 2 is PHONE_TYPE_CDMA, and o is set only after this check passes.
			if (this.n.getPhoneType() != 2) {
				return null;
			}

			this.o = true;
			if ((!(cellLocation instanceof CdmaCellLocation)) || (cellLocation == null)) {
				return null;
			}

			location = (CdmaCellLocation) cellLocation;
			// CdmaCellLocation reports position in quarter arcseconds, so dividing by 14400 (4 ×
			// 3600) gives degrees; for example, 432000 becomes 30.0.
			this.g = (((double) location.getBaseStationLatitude())) / 14400;
			this.i = (((double) location.getBaseStationLongitude())) / 14400;
			this.m = location.getSystemId();
			this.b = location.getBaseStationId();
			this.l = location.getNetworkId();
			StringBuilder text = new StringBuilder();
			text.append(this.m);
			x.d();
			text = new StringBuilder();
			text.append(this.b);
			x.d();
			text = new StringBuilder();
			text.append(this.l);
			x.d();
			a record = new a();
			record.a(this.b);
			record.d(this.l);
			record.c(this.m);
			// An operator string shorter than three characters throws here and the catch returns
			// null, but g, i, m, b and l have already been updated by then.
			record.b(Integer.parseInt(operator.substring(0, 3)));
			record.a(z[0]);
			this.q.add(record);
			StringBuilder summary = new StringBuilder();
			summary.append(record.a());
			x.c();
			this.p = record.toString();
			return this.p;
		} catch (Exception ex) {
			return null;
		}

	}

	/**
	 * Returns the GSM cell id c, refreshing first while o is false; 0 means there is no usable
	 * cell.
	 */
	private int i() {
		if (!this.o) {
			this.j();
		}

		return this.c;
	}

	/**
	 * Clears both flags and the GSM and operator fields, then refills them from the current cell
	 * location. The CDMA fields g, i, m, b and l are not cleared, so they keep earlier values
	 * whenever this pass does not reach them.
	 */
	private void j() {
		this.e = false;
		this.d = false;
		this.c = 0;
		this.f = 0;
		this.j = 0;
		this.k = 0;
		// If n or the location is null, every field stays at its reset value.
		CellLocation cellLocation = this.n == null ? null : this.n.getCellLocation();
		if (cellLocation != null) {
			if ((this.n.getPhoneType() == 1)
					&& ((cellLocation instanceof GsmCellLocation))) {
				this.e = true;
				GsmCellLocation gsmLocation = (GsmCellLocation) cellLocation;
				int cid = gsmLocation.getCid();
				// Ids of 0 or below, and 65535, are skipped, leaving c and f at 0; for example,
				// cid 65535 leaves c=0 even though e is already true.
				if ((cid > 0) && (cid != 65535)) {
					this.c = cid;
					this.f = gsmLocation.getLac();
				}
			}

			try {
				String operator = this.n.getNetworkOperator();
				int length = operator.length();
				if (length == 5) {
					this.j = Integer.parseInt(operator.substring(0, 3));
					this.k = Integer.parseInt(operator.substring(3, length));
				}

				// GSM phones return here, with the operator codes already filled in.
				if (this.n.getPhoneType() != 2) {
					return;
				}

				if ((cellLocation instanceof CdmaCellLocation)) {
					if (cellLocation == null) {
						return;
					}

					CdmaCellLocation cdmaLocation = (CdmaCellLocation) cellLocation;
					this.g = (((double) cdmaLocation.getBaseStationLatitude()))
							/ 14400;
					this.i = (((double) cdmaLocation.getBaseStationLongitude()))
							/ 14400;
					this.m = cdmaLocation.getSystemId();
					this.b = cdmaLocation.getBaseStationId();
					this.l = cdmaLocation.getNetworkId();
					StringBuilder text = new StringBuilder();
					text.append(this.m);
					x.d();
					text = new StringBuilder();
					text.append(this.b);
					x.d();
					text = new StringBuilder();
					text.append(this.l);
					x.d();
					a record = new a();
					record.a(this.b);
					record.d(this.l);
					record.c(this.m);
					// Unlike h() and b(), this path parses the country code only when the operator
					// string has at least three characters.
					if ((operator != null) && (operator.length() >= 3)) {
						record.b(Integer.parseInt(operator.substring(0, 3)));
					}

					record.a(z[0]);
					this.q.add(record);
					StringBuilder summary = new StringBuilder();
					summary.append(record.a());
					x.c();
					this.p = record.toString();
					this.d = true;
				} else {
					// other CDMA location types are read through reflection
					Class locationClass = cellLocation.getClass();
					Class[] noParams = new Class[0];
					// The five getter names come from z. A missing method, a non-Integer result or
					// any other exception goes to the catch, which keeps whatever fields were
					// already set and leaves d false.
					Method baseStationIdGetter = locationClass.getMethod(z[5], noParams);
					Method systemIdGetter = locationClass.getMethod(z[3], noParams);
					Method networkIdGetter = locationClass.getMethod(z[2], noParams);
					Object[] noArgs = new Object[0];
					this.b = ((Integer) baseStationIdGetter.invoke(cellLocation, noArgs))
							.intValue();
					this.m = ((Integer) systemIdGetter.invoke(cellLocation, noArgs)).intValue();
					this.l = ((Integer) networkIdGetter.invoke(cellLocation, noArgs)).intValue();
					Method latitudeGetter = locationClass.getMethod(z[4], noParams);
					Method longitudeGetter = locationClass.getMethod(z[1], noParams);
					this.g = ((Integer) latitudeGetter.invoke(cellLocation, noArgs)).intValue();
					this.i = ((Integer) longitudeGetter.invoke(cellLocation, noArgs)).intValue();
					this.d = true;
				}
			} catch (Exception ex) {
				x.j();
			}

			return;
		}

	}

	/**
	 * Returns the CDMA base station id b, refreshing through j() while o is false; it holds the
	 * last value read, or 0 if nothing has been read.
	 */
	public final int a() {
		if (!this.o) {
			this.j();
		}

		return this.b;
	}

	/**
	 * Like h(), reads the CDMA cell into the fields, sets o and appends a record, but returns
	 * record.b() and leaves p untouched. A null n, a non-CDMA phone or location, a short operator
	 * string, or any other exception gives null.
	 */
	public final JSONArray b() {
		CdmaCellLocation location;
		CellLocation cellLocation = this.n == null ? null : this.n.getCellLocation();
		try {
			String operator = this.n.getNetworkOperator();
			int length = operator.length();
			if (length == 5) {
				this.j = Integer.parseInt(operator.substring(0, 3));
				this.k = Integer.parseInt(operator.substring(3, length));
			}

			if (this.n.getPhoneType() != 2) {
				return null;
			}

			this.o = true;
			if ((!(cellLocation instanceof CdmaCellLocation)) || (cellLocation == null)) {
				return null;
			}

			location = (CdmaCellLocation) cellLocation;
			this.g = (((double) location.getBaseStationLatitude())) / 14400;
			this.i = (((double) location.getBaseStationLongitude())) / 14400;
			this.m = location.getSystemId();
			this.b = location.getBaseStationId();
			this.l = location.getNetworkId();
			StringBuilder text = new StringBuilder();
			text.append(this.m);
			x.d();
			text = new StringBuilder();
			text.append(this.b);
			x.d();
			text = new StringBuilder();
			text.append(this.l);
			x.d();
			a record = new a();
			record.a(this.b);
			record.d(this.l);
			record.c(this.m);
			record.b(Integer.parseInt(operator.substring(0, 3)));
			record.a(z[0]);
			this.q.add(record);
			return record.b();
		} catch (Exception ex) {
			return null;
		}

	}

	/**
	 * Builds a list of up to three cell entries from d(), each holding a cell id, area code,
	 * country code, network code, signal value and a zero. If e() reports CDMA data and h()
	 * returns text that parses as a JSON object, that single object replaces the list.
	 */
	public final JSONArray c() {
		JSONArray result = new JSONArray();
		int[] cells = this.d();
		// While o is false, each of these checks runs j() again, so the field read next is
		// refreshed just before use.
		if (!this.o) {
			this.j();
		}

		double lac = this.f;
		if (!this.o) {
			this.j();
		}

		int mcc = this.j;
		if (!this.o) {
			this.j();
		}

		int mnc = this.k;
		// d() returns fewer than two values when there is no GSM cell or the neighbor list is
		// empty; in that case the serving id c is paired with -60.
		if ((cells == null) || (cells.length < 2)) {
			cells = new int[] { this.c, -60 };
		}

		int index = 0;
		// Steps by 2 over id/value pairs and stops after index 4, so at most three cells are
		// written.
		while ((index < cells.length) && (index <= 4)) {
			int level = index + 1;
			// The signal comes from the loop position, not from the array: index 0 gives level 1
			// and 1 × 2 − 113 = −111, index 2 gives −107, and index 4 gives −103.
			int signal = ((level < 0) || (level > 31)) ? 0 : level * 2 - 113;
			try {
				JSONObject cell = new JSONObject();
				cell.put(z[11], cells[index]);
				cell.put(z[12], lac);
				cell.put(z[8], mcc);
				cell.put(z[10], mnc);
				cell.put(z[13], signal);
				cell.put(z[9], 0);
				result.put(cell);
			} catch (Exception ex) {
				ex.getMessage();
				x.f();
			}

			index += 2;
		}

		// h() runs only when the last refresh found CDMA data; if its text fails to parse, the
		// list built above is returned instead.
		String cdma = this.e() ? this.h() : null;
		if (cdma != null) {
			try {
				JSONObject cdmaCell = new JSONObject(cdma);
				return new JSONArray().put(cdmaCell);
			} catch (JSONException ex) {
			}

		}

		return result;
	}

	/**
	 * Returns an empty array when i() is 0, only the serving id when no neighbors are listed, and
	 * otherwise id/signal pairs for the serving cell and its valid neighbors.
	 */
	public final int[] d() {
		int[] cells;
		if (this.i() == 0) {
			cells = new int[0];
		} else {
			List<NeighboringCellInfo> neighbors = this.n
					.getNeighboringCellInfo();
			if ((neighbors == null) || (neighbors.size() == 0)) {
				cells = new int[] { this.i() };
			} else {
				// pairs of cell id and signal strength, serving cell first
				int[] pairs = new int[(neighbors.size() * 2) + 2];
				int count = 2;
				pairs[0] = this.i();
				pairs[1] = this.a_3;
				for (NeighboringCellInfo info : neighbors) {
					int cid = info.getCid();
					if ((cid <= 0) || (cid == 65535)) {
						continue;
					}

					int next = count + 1;
					pairs[count] = cid;
					// next is count + 1, so each neighbor that is kept advances count by two.
					count = next + 1;
					pairs[next] = info.getRssi();
				}

				cells = new int[count];
				System.arraycopy(pairs, 0, cells, 0, count);
			}
		}

		return cells;
	}

	/**
	 * Reports whether the last j() read CDMA data; once o is true, this is the result of the final
	 * j() run before o was set.
	 */
	public final boolean e() {
		if (!this.o) {
			this.j();
		}

		return this.d;
	}

	/**
	 * Reports whether the last j() saw a GSM cell location, refreshing first while o is false.
	 */
	public final boolean f() {
		if (!this.o) {
			this.j();
		}

		return this.e;
	}

	/**
	 * Returns the same constant on every call; the d() call above only refreshes fields through
	 * i().
	 */
	public final float g() {
		if (!this.e() && this.f()) {
			this.d();
		}

		return 1.0653532E09F;
	}

	// decodes the XOR-masked string table
	static {
		// Runs once when the class loads and fills the 14 slots in order. step starts at -1, so
		// the default case stores slot 0; each later case stores its slot and sets up the next,
		// until case 12 stores slot 13.
		String[] table = new String[14];
		int slot = 0;
		String encoded = "";
		int step = -1;
		decode: while (true) {
			char[] chars = encoded.toCharArray();
			int length = chars.length;
			int pos = 0;
			int decoded;
			if (length <= 1) {
				decoded = 0;
			} else {
				decoded = 1;
			}

			while (true) {
				if (decoded == 0) {
					int keyIndex = pos;
					char[] buffer = chars;
					while (true) {
						char ch = buffer[pos];
						int key;
						// Each character is XORed with a key chosen by its index modulo 5, cycling
						// through 31, 59, 86, 40 and 112, so index 5 uses 31 again.
						switch (keyIndex % 5) {
						case 0: {
							key = 31;
							break;
						}
						case 1: {
							key = 59;
							break;
						}
						case 2: {
							key = 86;
							break;
						}
						case 3: {
							key = 40;
							break;
						}
						default: {
							key = 112;
							break;
						}
						}

						buffer[pos] = (char) (key ^ ch);
						pos = keyIndex + 1;
						if (length != 0) {
							break;
						}

						buffer = chars;
						keyIndex = pos;
						pos = length;
					}

					decoded = 1;
					continue;
				}

				// When pos reaches the length, the whole string has been processed; it is interned
				// before being stored.
				if (length <= pos) {
					String value = new String(chars).intern();
					switch (step) {
					case 0: {
						table[slot] = value;
						slot = 2;
						encoded = "";
						step = 1;
						continue decode;
					}
					case 1: {
						table[slot] = value;
						slot = 3;
						encoded = "";
						step = 2;
						continue decode;
					}
					case 2: {
						table[slot] = value;
						slot = 4;
						encoded = "";
						step = 3;
						continue decode;
					}
					case 3: {
						table[slot] = value;
						slot = 5;
						encoded = "";
						step = 4;
						continue decode;
					}
					case 4: {
						table[slot] = value;
						slot = 6;
						encoded = "";
						step = 5;
						continue decode;
					}
					case 5: {
						table[slot] = value;
						slot = 7;
						encoded = "";
						step = 6;
						continue decode;
					}
					case 6: {
						table[slot] = value;
						slot = 8;
						encoded = "";
						step = 7;
						continue decode;
					}
					case 7: {
						table[slot] = value;
						slot = 9;
						encoded = "";
						step = 8;
						continue decode;
					}
					case 8: {
						table[slot] = value;
						slot = 10;
						encoded = "";
						step = 9;
						continue decode;
					}
					case 9: {
						table[slot] = value;
						slot = 11;
						encoded = "";
						step = 10;
						continue decode;
					}
					case 10: {
						table[slot] = value;
						slot = 12;
						encoded = "";
						step = 11;
						continue decode;
					}
					case 11: {
						table[slot] = value;
						slot = 13;
						encoded = "";
						step = 12;
						continue decode;
					}
					// z is assigned only here, after all 14 slots are filled, so every z lookup
					// depends on this block completing.
					case 12: {
						table[slot] = value;
						z = table;
						break decode;
					}
					default: {
						table[slot] = value;
						slot = 1;
						encoded = "";
						step = 0;
						continue decode;
					}
					}
				}

				decoded = 0;
			}
		}
	}
}
