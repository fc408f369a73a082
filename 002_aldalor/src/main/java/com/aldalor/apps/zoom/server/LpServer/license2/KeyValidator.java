/*
 * Packs eighteen fixed-width integer fields into an 85-bit array and converts that array to and
 * from a key over a 32-symbol alphabet. setAllFields fills the fields and stores a 16-bit CRC-32
 * check that also covers some LicenseInfo strings. toKeyString then scrambles the bits after the
 * check by repeating the check as an XOR mask, emits 5 bits per character and appends a hash
 * character. parseCdKey reverses these steps on the same instance, refilling the shared fields
 * array, and throws InvalidKeyException when a test fails. The getters read those fields
 * afterwards, some through lookup tables.
 */
package com.aldalor.apps.zoom.server.LpServer.license2;

import java.util.Calendar;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.CRC32;

public class KeyValidator {
	public static final int SLOT_ROOT = 0;

	public static final int SLOT_ZERO = 0;
	public static final int SLOT_ONE = 1;

	public static final int SLOT_TWO = 2;
	public static final int SLOT_THREE = 3;
	public static final int SLOT_FOUR = 4;
	public static final int SLOT_FIVE = 5;
	public static final int SLOT_SIX = 6;
	public static final int SLOT_SEVEN = 7;
	public static final int SLOT_EIGHT = 8;
	public static final int SLOT_NINE = 9;
	public static final int SLOT_TEN = 10;
	public static final int SLOT_ELEVEN = 11;
	public static final int SLOT_TWELVE = 12;
	public static final int SLOT_THIRTEEN = 13;

	public static final int DAY_KIND_0 = 0;
	public static final int DAY_KIND_1 = 1;
	public static final int DAY_KIND_2 = 2;
	public static final int DAY_KIND_3 = 3;

	public static final int OPTION_0 = 0;
	public static final int OPTION_1 = 1;
	public static final int OPTION_2 = 2;
	public static final int OPTION_3 = 3;
	public static final int OPTION_4 = 4;
	public static final int OPTION_5 = 5;
	public static final int OPTION_6 = 6;
	public static final int OPTION_7 = 7;

	public static final int LEVEL_0 = 0;
	public static final int LEVEL_1 = 1;
	public static final int LEVEL_2 = 2;
	public static final int LEVEL_3 = 3;
	public static final int LEVEL_4 = 4;
	public static final int LEVEL_5 = 5;
	public static final int LEVEL_6 = 6;
	public static final int LEVEL_7 = 7;
	public static final int LEVEL_8 = 8;
	public static final int LEVEL_9 = 9;
	public static final int LEVEL_10 = 10;
	public static final int LEVEL_11 = 11;
	public static final int LEVEL_12 = 12;
	public static final int LEVEL_13 = 13;
	public static final int LEVEL_14 = 14;
	public static final int LEVEL_15 = 15;

	public static final int GROUP_0 = 0;
	public static final int GROUP_1 = 1;

	public static final int CODE_0 = 0;
	public static final int CODE_1 = 1;
	public static final int CODE_2 = 2;
	public static final int CODE_3 = 3;
	public static final int CODE_4 = 4;
	public static final int CODE_5 = 5;
	public static final int CODE_6 = 6;
	public static final int CODE_7 = 7;
	public static final int CODE_8 = 8;
	public static final int CODE_9 = 9;
	public static final int CODE_10 = 10;
	public static final int CODE_11 = 11;
	public static final int CODE_12 = 12;
	public static final int CODE_13 = 13;
	public static final int CODE_14 = 14;
	public static final int CODE_15 = 15;

	public static final int MODE_0 = 0;
	public static final int MODE_1 = 1;

	public static final int CHOICE_0 = 0;
	public static final int CHOICE_1 = 1;

	public static final int TOGGLE_0 = 0;
	public static final int TOGGLE_1 = 1;

	public static final int SWITCH_0 = 0;
	public static final int SWITCH_1 = 1;

	public static final int ROLE_0 = 0;
	public static final int ROLE_1 = 1;

	public static final int STATE_OFF = 0;
	public static final int STATE_ON = 1;

	public static final int MARK_0 = 0;
	public static final int MARK_1 = 1;

	public static final int FEATURE_0 = 0;
	public static final int FEATURE_1 = 1;

	// code key character set
	private static final String ALPHABET = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

	/**
	 * Fields are numbered by INDEX_n; field 0 holds the version and field 1 the 16-bit check
	 * value.
	 */
	private static final int FIELD_COUNT = 18;

	private static final int INDEX_0 = 0;
	private static final int INDEX_1 = 1;
	private static final int INDEX_2 = 2;
	private static final int INDEX_3 = 3;
	private static final int INDEX_4 = 4;
	private static final int INDEX_5 = 5;
	private static final int INDEX_6 = 6;
	private static final int INDEX_7 = 7;
	private static final int INDEX_8 = 8;
	private static final int INDEX_9 = 9;
	private static final int INDEX_10 = 10;
	private static final int INDEX_11 = 11;
	private static final int INDEX_12 = 12;
	private static final int INDEX_13 = 13;
	private static final int INDEX_14 = 14;
	private static final int INDEX_15 = 15;
	private static final int INDEX_16 = 16;
	private static final int INDEX_17 = 17;

	/**
	 * Bit widths per field, laid out back to back with field 0 at bit 0; together they total 84
	 * bits.
	 */
	private static final int FIELD_WIDTHS[] = { 2, 16, 12, 4, 24, 3, 4, 4, 3, 1, 1, 1,
			1, 4, 1, 1, 1, 1 };
	private static int TOTAL_BITS;
	private static int TOTAL_CHARS;
	private static int[] FIELD_OFFSETS;
	static {
		int offset = 0;

		FIELD_OFFSETS = new int[FIELD_COUNT];
		for (int i = 0; i < FIELD_COUNT; i++) {
			FIELD_OFFSETS[i] = offset;
			offset += FIELD_WIDTHS[i];
		}

		TOTAL_CHARS = (offset + 4) / 5;
		TOTAL_BITS = TOTAL_CHARS * 5;
	}

	private static final int BASE_YEAR = 1997;

	// Day Expire
	private static final int[] DURATION_DAYS = { 999999, 1, 2, 3, 4, 5, 6, 7, 14, 30,
			60, 90, 120, 180 };

	// User Count
	private static final int[] USER_LIMITS = { 999999, 5, 10, 50, 175, 1000, 2000, 3000 };

	private static final int[] CAPACITY_VALUES = { 999999, 1, 2, 4, 8, 16, 32, 64, 128,
			256, 512, 1024, 2048, 4096, 8192, 16384 };

	private static final int[] COUNT_VALUES = { 999999, 4 };
	private static final int[] SESSION_CAPACITIES = { 999999, 1, 2, 4, 8, 16, 32, 64,
			128, 256, 512, 1024, 2048, 4096, 8192, 16384 };

	private LicenseInfo properties;
	/**
	 * Current field values indexed by INDEX_n, set by setAllFields or replaced by parseCdKey.
	 */
	private int[] fields;

	/**
	 * Starts at version 1 with a zero check value; properties supply the strings the checksum
	 * covers and the fallback start date.
	 */
	public KeyValidator(LicenseInfo properties) {

		this.properties = properties;

		fields = new int[FIELD_COUNT];

		setField(INDEX_0, 1);
		setField(INDEX_1, 0);
	}

	/**
	 * Reads each field MSB first from its offset, overwriting every entry of fields.
	 */
	private void loadFields(BitArray bits) {
		for (int i = 0; i < FIELD_COUNT; i++) {
			fields[i] = bits.readBits(FIELD_OFFSETS[i], FIELD_WIDTHS[i]);
		}
	}

	/**
	 * Each value goes into a fresh 85-bit array, and writeBits keeps only the low FIELD_WIDTHS
	 * bits of a value, so larger values are cut down to those bits.
	 */
	private BitArray encodeFields() {
		BitArray bits = new BitArray(TOTAL_BITS);
		for (int i = 0; i < FIELD_COUNT; i++) {
			bits.writeBits(fields[i], FIELD_OFFSETS[i], FIELD_WIDTHS[i]);
		}

		return bits;
	}

	public int getCheckValue() {
		return getField(INDEX_1);
	}

	// get code key value encoded in BASE32
	public String toKeyString() {
		String line = "";
		BitArray bits = new BitArray(TOTAL_BITS);
		for (int i = 0; i < FIELD_COUNT; i++)
			bits.writeBits(fields[i], FIELD_OFFSETS[i], FIELD_WIDTHS[i]);

		// The mask starts right after the check field, at bit 18, and covers the remaining 67
		// bits; the version and check bits stay plain so parseCdKey can read them before
		// unmasking.
		int startBit = FIELD_OFFSETS[INDEX_1] + FIELD_WIDTHS[INDEX_1];
		// xorBits cycles through the 16 check bits MSB first, so bit 18 takes check bit 15, bit 34
		// takes it again, and so on.
		bits.xorBits(getCheckValue(), FIELD_WIDTHS[INDEX_1], startBit, TOTAL_BITS
				- startBit);

		// 85 bits give 17 characters, each a 5-bit index into the 32-symbol alphabet.
		for (int i = 0; i < TOTAL_BITS; i += 5) {
			int value = bits.readBits(i, 5);
			line = line + KeyValidator.ALPHABET.charAt(value);
		}

		// The last character is the hash of the first 17 taken modulo 32, so it always indexes the
		// alphabet.
		int code = computeHash(line, KeyValidator.ALPHABET.length());
		line = line + KeyValidator.ALPHABET.charAt(code);
		return line;
	}

	/**
	 * Folds each byte of the platform-default encoding into sum, which stays below mod; an empty
	 * string returns mod - 1. Example with s = "A" and mod 32: sum starts at 31, then (31 + 17) *
	 * (65 + 13) = 3744, and 3744 % 32 = 0. With mod 1000000 the largest product, 1000016 * 268,
	 * still fits in an int.
	 */
	public static int computeHash(final String s, final int mod) {
		byte[] bytes = s.getBytes();
		int sum = mod - 1;
		for (int i = 0; i < bytes.length; i++)
			sum = ((sum + 17) * ((bytes[i] & 0xFF) + 13)) % mod;

		return sum;
	}

	// Length
	public int getDurationDays() {
		return DURATION_DAYS[getField(INDEX_3)];
	}

	// Expired on
	public Calendar getExpiryDate() {
		Calendar calendar = (Calendar) getStartDate().clone();
		calendar.getTime();
		calendar.add(Calendar.DAY_OF_MONTH, getDurationDays() - 1);
		return calendar;
	}

	public boolean isSpecialFlag() {
		return getField(INDEX_17) == 1;
	}

	private int getField(int index) {
		return fields[index];
	}

	public boolean isNetworkEnabled() {
		return getField(INDEX_12) == 1;
	}

	public boolean isLimitedEnabled() {
		return getField(INDEX_16) == 1;
	}

	public boolean isAdvancedEnabled() {
		return getField(INDEX_10) == 1;
	}

	public boolean isReportEnabled() {
		return getField(INDEX_9) == 1;
	}

	public boolean isExportEnabled() {
		return getField(INDEX_11) == 1;
	}

	public int getUserLimit() {
		return USER_LIMITS[getField(INDEX_6)];
	}

	/**
	 * Field 8 selects from a two-entry table: 0 gives 999999 and 1 gives 4.
	 */
	public int getSessionLimit() {
		return COUNT_VALUES[getField(INDEX_8)];
	}

	public int getProductLevel() {
		return getField(INDEX_5);
	}

	// Edition
	public int getEdition() {
		return getField(INDEX_4);
	}

	// Issued on
	public Calendar getStartDate() {
		int value = getField(INDEX_2);
		if (value == 0) {
			StringTokenizer st = new StringTokenizer(properties.getContact(), "-");
			int year = 1997;
			int month = 1;
			int day = 1;

			if (st.hasMoreTokens())
				year = Integer.parseInt(st.nextToken());
			if (st.hasMoreTokens())
				month = Integer.parseInt(st.nextToken());
			if (st.hasMoreTokens())
				day = Integer.parseInt(st.nextToken());

			Calendar output = Calendar.getInstance();
			// Calendar months are zero based, and the time of day keeps the current clock time.
			output.set(year, month - 1, day);
			return output;
		} else {
			Calendar calendar = Calendar.getInstance();
			calendar.set(1997, 0, 1);
			calendar.getTime();
			// Decodes the layout encodeDate builds: low 5 bits day, next 4 bits month, top 3 bits
			// years after 1997, each added to 1 January 1997. For 1135 this gives day 15, month 3
			// and year offset 2, so 15 March 1999.
			calendar.add(Calendar.DAY_OF_MONTH, (value & 31) - 1);
			value >>= 5;
			calendar.add(Calendar.MONTH, (value & 15) - 1);
			value >>= 4;
			calendar.add(Calendar.YEAR, value & 7);
			return calendar;
		}
	}

	public boolean isWebEnabled() {
		return getField(INDEX_14) == 1;
	}

	public boolean isMapEnabled() {
		return getField(INDEX_15) == 1;
	}

	public int getVersion() {
		return getField(INDEX_0);
	}

	/**
	 * Packs the year offset from 1997 above a 4-bit month and a 5-bit day; encodeDate(1999, 3, 15)
	 * gives (2 * 16 + 3) * 32 + 15 = 1135. Only years 1997 to 2004 fit the 12-bit field.
	 */
	public static int encodeDate(int year, int month, int day) {
		int value = year - 1997;

		value = (value << 4) + month;
		value = (value << 5) + day;

		return value;
	}

	/**
	 * Each argument is stored as given; field 0 keeps its earlier value, and fields 7 and 13 are
	 * zeroed.
	 */
	public void setAllFields(int issueDate, int durationType, int edition, int productLevel, int userLimitType,
			int value, int webEnabled, int mapEnabled, int specialFlag, int limitedEnabled, int reportEnabled,
			int advancedEnabled, int exportEnabled, int networkEnabled) {
		// The check field must be zero before encoding because its bits are part of the
		// checksummed array; parseCdKey zeroes them too.
		setField(INDEX_1, 0);

		setField(INDEX_2, issueDate);
		setField(INDEX_3, durationType);
		setField(INDEX_4, edition);
		setField(INDEX_5, productLevel);
		setField(INDEX_6, userLimitType);
		setField(INDEX_7, 0);
		setField(INDEX_8, value);
		setField(INDEX_13, 0);
		setField(INDEX_14, webEnabled);
		setField(INDEX_15, mapEnabled);
		setField(INDEX_17, specialFlag);
		setField(INDEX_16, limitedEnabled);
		setField(INDEX_9, reportEnabled);
		setField(INDEX_10, advancedEnabled);
		setField(INDEX_11, exportEnabled);
		setField(INDEX_12, networkEnabled);

		BitArray bits = encodeFields();

		// CRC-32 over the 85 bits packed eight per byte, with the last byte holding five. Each
		// enabled flag then adds one property string in a fixed order that parseCdKey repeats
		// exactly.
		CRC32 cs = bits.checksum();
		if (isReportEnabled())
			cs.update(properties.getProductName().getBytes());
		if (isAdvancedEnabled())
			cs.update(properties.getVersion().getBytes());
		if (isExportEnabled())
			cs.update(properties.getCustomer().getBytes());
		if (isNetworkEnabled())
			cs.update(properties.getSite().getBytes());
		Vector modules = properties.getModules();
		if (isLimitedEnabled() && modules != null)
			for (int i = 0; i < modules.size(); i++)
				cs.update(((String) modules.elementAt(i)).getBytes());

		long value2 = cs.getValue();
		// Only the low 16 bits are kept, matching the width of field 1.
		setField(INDEX_1, (int) (value2 & 0xFFFF));
	}

	public void parseCdKey(String key) throws InvalidKeyException {
		// Uppercasing lets lower-case keys match the alphabet; an empty key makes len negative,
		// and substring then throws.
		key = key.toUpperCase();

		// The last character is the hash check, and each earlier character carries 5 bits.
		int len = key.length() - 1;
		int checkValue = computeHash(key.substring(0, len), KeyValidator.ALPHABET
				.length());
		if (checkValue != KeyValidator.ALPHABET.indexOf(key.charAt(len)))
			throw new InvalidKeyException("Invalid Checksum");

		// At least 85 bits are allocated, so a short key leaves the rest zero and the unmask below
		// stays within the array.
		int size = Math.max(len, TOTAL_CHARS);
		BitArray bits = new BitArray(size * 5);

		int index = 0;
		for (int i = 0; i < len; i++) {
			char c = key.charAt(i);
			int value = KeyValidator.ALPHABET.indexOf(c);
			if (value < 0)
				throw new InvalidKeyException("Invalid Character [" + c + "]");

			bits.writeBits(value, index, 5);
			index += 5;
		}

		// This first load is only for the version and check value, which lie before bit 18 and are
		// never masked.
		loadFields(bits);

		if (getVersion() != 1)
			throw new InvalidKeyException("Unsupported Version");

		// XOR is its own inverse, so applying the same mask restores the bits toKeyString wrote.
		int startBit = FIELD_OFFSETS[INDEX_1] + FIELD_WIDTHS[INDEX_1];
		bits.xorBits(getCheckValue(), FIELD_WIDTHS[INDEX_1], startBit, TOTAL_BITS
				- startBit);

		// Reloads every field from the unmasked bits, then zeroes the check bits to rebuild the
		// array that setAllFields checksummed.
		loadFields(bits);
		bits.writeBits(0, FIELD_OFFSETS[INDEX_1], FIELD_WIDTHS[INDEX_1]);

		// For a 17-character body this covers 85 bits, the same range as checksum() in
		// setAllFields; longer keys add their extra bits.
		CRC32 cs = bits.checksumRange(0, len * 5);

		// The flags here come from the key itself, so the same properties must be given as when
		// the key was made.
		if (isReportEnabled())
			cs.update(properties.getProductName().getBytes());
		if (isAdvancedEnabled())
			cs.update(properties.getVersion().getBytes());
		if (isExportEnabled())
			cs.update(properties.getCustomer().getBytes());
		if (isNetworkEnabled())
			cs.update(properties.getSite().getBytes());

		Vector modules = properties.getModules();
		if (isLimitedEnabled() && modules != null)
			for (int i = 0; i < modules.size(); i++)
				cs.update(((String) modules.elementAt(i)).getBytes());

		// On failure the fields keep the decoded values.
		if (getCheckValue() != (cs.getValue() & 0xFFFF))
			throw new InvalidKeyException("Invalid CdKey");
	}

	private void setField(int index, int value) {
		fields[index] = value;
	}

}
