/*
 * Groups many small enums, each pairing its constants with fixed int codes so that a code can be
 * turned into a constant and back. Each nested enum stores its code in a value field, returns it
 * from toInt(), and maps a code back to a constant with int2Enum(). int2Enum() reads a private
 * HashMap that the enum's static block fills from values() once every constant has been built. A
 * code that no constant carries comes back as null, and where two constants share a code, the one
 * declared later owns the map entry. Only REPORT_OPTION adds more: combine() ORs several options
 * into one code and looks that code up again.
 */
package com.drametix.stuhfl;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds no state of its own. Nested enums are implicitly static, so callers reach them as
 * STUHFL_E.RET_CODE and so on without ever creating a STUHFL_E.
 */
public class STUHFL_E {
	
	/**
	 * Codes are 1 and 0, then negative numbers; from FIRST_ST25RU3993_ERROR down, each code is
	 * that base (-33) minus a fixed offset, so the lower ranges move together if the base changes.
	 */
	public static enum RET_CODE{
		GENERIC(1),
		NONE(0),
		NOMEM(-1),
		BUSY(-2),
		IO(-3),
		TIMEOUT(-4),
		REQUEST(-5),
		NOMSG(-6),
		PARAM(-7),
		PROTO(-8),
		/**
		 * Must stay declared above every constant that calls its toInt(). Reading a constant in
		 * another constant's arguments before its declaration is an illegal forward reference and
		 * does not compile.
		 */
		FIRST_ST25RU3993_ERROR(-33),
		/**
		 * The offset is 0, so this is -33, the same code as the base. The static block puts this
		 * constant after the base, so int2Enum(-33) returns CHIP_NORESP and never
		 * FIRST_ST25RU3993_ERROR, although both still answer -33 from toInt().
		 */
		CHIP_NORESP(FIRST_ST25RU3993_ERROR.toInt()-0),
		CHIP_HEADER(FIRST_ST25RU3993_ERROR.toInt()-1),
		CHIP_PREAMBLE(FIRST_ST25RU3993_ERROR.toInt()-2),
		CHIP_RXCOUNT(FIRST_ST25RU3993_ERROR.toInt()-3),
		CHIP_CRCERROR(FIRST_ST25RU3993_ERROR.toInt()-4),
		CHIP_FIFO(FIRST_ST25RU3993_ERROR.toInt()-5),
		CHIP_COLL(FIRST_ST25RU3993_ERROR.toInt()-6),
		/**
		 * -33 - 16 = -49. Offsets 7 to 15 have no constant, so a code such as int2Enum(-40)
		 * returns null.
		 */
		REFLECTED_POWER(FIRST_ST25RU3993_ERROR.toInt()-16),
		/**
		 * The GEN2 block uses offsets 32 to 46, which gives -65 down to -79; for example,
		 * GEN2_ERRORCODE_MEMLOCKED is -33 - 40 = -73.
		 */
		GEN2_SELECT(FIRST_ST25RU3993_ERROR.toInt()-32),
		GEN2_ACCESS(FIRST_ST25RU3993_ERROR.toInt()-33),
		GEN2_REQRN(FIRST_ST25RU3993_ERROR.toInt()-34),
		GEN2_CHANNEL_TIMEOUT(FIRST_ST25RU3993_ERROR.toInt()-35),
		GEN2_ERRORCODE_OTHER(FIRST_ST25RU3993_ERROR.toInt()-36),
		GEN2_ERRORCODE_NOTSUPPORTED(FIRST_ST25RU3993_ERROR.toInt()-37),
		GEN2_ERRORCODE_PRIVILEGES(FIRST_ST25RU3993_ERROR.toInt()-38),
		GEN2_ERRORCODE_MEMOVERRUN(FIRST_ST25RU3993_ERROR.toInt()-39),
		GEN2_ERRORCODE_MEMLOCKED(FIRST_ST25RU3993_ERROR.toInt()-40),
		GEN2_ERRORCODE_CRYPTO(FIRST_ST25RU3993_ERROR.toInt()-41),
		GEN2_ERRORCODE_ENCAPSULATION(FIRST_ST25RU3993_ERROR.toInt()-42),
		GEN2_ERRORCODE_RESPBUFOVERFLOW(FIRST_ST25RU3993_ERROR.toInt()-43),
		GEN2_ERRORCODE_SECURITYTIMEOUT(FIRST_ST25RU3993_ERROR.toInt()-44),
		GEN2_ERRORCODE_POWER_SHORTAGE(FIRST_ST25RU3993_ERROR.toInt()-45),
		GEN2_ERRORCODE_NONSPECIFIC(FIRST_ST25RU3993_ERROR.toInt()-46),
		/**
		 * The GB29768 block starts at offset 48 (-81) and ends at GB29768_OTHER with 56 (-89).
		 * Offset 47 (-80) is skipped, so int2Enum(-80) is null.
		 */
		GB29768_POWER_SHORTAGE(FIRST_ST25RU3993_ERROR.toInt()-48),
		GB29768_PERMISSION_ERROR(FIRST_ST25RU3993_ERROR.toInt()-49),
		GB29768_STORAGE_OVERFLOW(FIRST_ST25RU3993_ERROR.toInt()-50),
		GB29768_STORAGE_LOCKED(FIRST_ST25RU3993_ERROR.toInt()-51),
		GB29768_PASSWORD_ERROR(FIRST_ST25RU3993_ERROR.toInt()-52),
		GB29768_AUTH_ERROR(FIRST_ST25RU3993_ERROR.toInt()-53),
		GB29768_ACCESS_ERROR(FIRST_ST25RU3993_ERROR.toInt()-54),
		GB29768_ACCESS_TIMEOUT_ERROR(FIRST_ST25RU3993_ERROR.toInt()-55),
		GB29768_OTHER(FIRST_ST25RU3993_ERROR.toInt()-56);
		
				

		/**
		 * The code this constant stands for. It is set once by the constructor and read through
		 * toInt() and the static block.
		 */
		private int value;

		/**
		 * An enum constructor may not read a non-constant static field of its own enum, so a
		 * constant cannot add itself to byValue here; the static block below does that after
		 * construction.
		 */
		private RET_CODE(int value) {
			this.value = value;
		}

		/**
		 * Keyed by the int code and holding one constant per key. It is declared above the static
		 * block, so its initializer runs first and the map exists when the block fills it.
		 */
		private static final Map<Integer,RET_CODE> byValue = new HashMap<Integer,RET_CODE>();

        /**
         * Autoboxes i and looks it up, so any code not in the map gives null; int2Enum(2), for
         * instance, is null because only GENERIC is positive. A switch on the null result throws
         * NullPointerException, so callers must check it first.
         */
        public static RET_CODE int2Enum(int i) {
            return byValue.get(i);
        }
        public int toInt(){
        	return this.value;
        }
        
        static {
            // Runs during class initialization, after all constants exist. values() walks in
            // declaration order, which is why a later constant with a repeated code replaces the
            // earlier one.
            for (RET_CODE enumValue : RET_CODE.values()) {
                byValue.put(enumValue.toInt(), enumValue);
            }
        }
        
	}
	
	/**
	 * EACHROUND (1) and HEARTBEAT (2) occupy separate bits and NONE is 0, so ORing codes cannot
	 * create a bit that no option has.
	 */
	public enum REPORT_OPTION{
    	NONE(0),
    	EACHROUND(1),
    	HEARTBEAT(2);

		private int value;

		private REPORT_OPTION(int value) {
			this.value = value;
		}

		private static final Map<Integer,REPORT_OPTION> byValue = new HashMap<Integer,REPORT_OPTION>();

        public static REPORT_OPTION int2Enum(int i) {
            return byValue.get(i);
        }
        public int toInt(){
        	return this.value;
        }
        
        static {
            for (REPORT_OPTION enumValue : REPORT_OPTION.values()) {
                byValue.put(enumValue.toInt(), enumValue);
            }
        }
		/**
		 * ORs the codes of all arguments, then maps the sum back. combine() with no arguments
		 * gives 0 and so NONE, combine(EACHROUND, EACHROUND) gives 1 and so EACHROUND, and
		 * combine(EACHROUND, HEARTBEAT) gives 3.
		 */
		public static REPORT_OPTION combine(REPORT_OPTION... rps) {
			int s=0;
			// A null element, or a null array passed in place of the varargs, throws
			// NullPointerException here.
			for (REPORT_OPTION rp: rps)
				s |=rp.toInt();
			// No constant has code 3, so the mixed example above returns null. Callers that need
			// both options cannot get them as a single REPORT_OPTION from this method.
			return int2Enum(s);
		}
	}
	
	
	/**
	 * Codes 0, 4, 6 and 8 are sparse, so ordinal() differs from toInt() here (PEAK has ordinal 3
	 * but code 8). Only toInt() gives the code that int2Enum() accepts, and int2Enum(1) is null.
	 */
	public enum RSSI_MODE {
		REALTIME(0),
		PILOT(4),
		SECOND_BYTE(6),
		PEAK(8);

		private int value;

		private RSSI_MODE(int value) {
			this.value = value;
		}

		private static final Map<Integer,RSSI_MODE> byValue = new HashMap<Integer,RSSI_MODE>();

        public static RSSI_MODE int2Enum(int i) {
            return byValue.get(i);
        }
        public int toInt(){
        	return this.value;
        }
        
        static {
            for (RSSI_MODE enumValue : RSSI_MODE.values()) {
                byValue.put(enumValue.toInt(), enumValue);
            }
        }
	}
	
	/**
	 * Codes 0 to 3 fill every two-bit value, so int2Enum(x & 3) never returns null.
	 */
	public enum GB29768_ACTION_SECMODE{
		RESERVED(0),
		NOAUTH(1),
		AUTH_NOSECCOMM(2),
		AUTH_SECCOMM(3);

		private int value;

		private GB29768_ACTION_SECMODE(int value) {
			this.value = value;
		}

		private static final Map<Integer,GB29768_ACTION_SECMODE> byValue = new HashMap<Integer,GB29768_ACTION_SECMODE>();

        public static GB29768_ACTION_SECMODE int2Enum(int i) {
            return byValue.get(i);
        }
        public int toInt(){
        	return this.value;
        }
        
        static {
            for (GB29768_ACTION_SECMODE enumValue : GB29768_ACTION_SECMODE.values()) {
                byValue.put(enumValue.toInt(), enumValue);
            }
        }
	}
	
	/**
	 * Four codes, 0 to 3, covering every two-bit value. Codes above 3 return null.
	 */
	public enum GB29768_ACTION_ATTRIBUTE{
		READWRITE(0),
		READUNWRITE(1),
		UNREADWRITE(2),
		UNREADUNWRITE(3);
		
		private int value;

		private GB29768_ACTION_ATTRIBUTE(int value) {
			this.value = value;
		}

		private static final Map<Integer,GB29768_ACTION_ATTRIBUTE> byValue = new HashMap<Integer,GB29768_ACTION_ATTRIBUTE>();

        public static GB29768_ACTION_ATTRIBUTE int2Enum(int i) {
            return byValue.get(i);
        }
        public int toInt(){
        	return this.value;
        }
        
        static {
            for (GB29768_ACTION_ATTRIBUTE enumValue : GB29768_ACTION_ATTRIBUTE.values()) {
                byValue.put(enumValue.toInt(), enumValue);
            }
        }
	}
	
	/**
	 * Only 0 and 1 map; any other code returns null.
	 */
	public enum GB29768_CONFIGURATION{
		ATTRIBUTE(0),
		SECURITYMODE(1);
		
		private int value;

		private GB29768_CONFIGURATION(int value) {
			this.value = value;
		}
		
		private static final Map<Integer,GB29768_CONFIGURATION> byValue = new HashMap<Integer,GB29768_CONFIGURATION>();

        public static GB29768_CONFIGURATION int2Enum(int i) {
            return byValue.get(i);
        }
        public int toInt(){
        	return this.value;
        }
        
        static {
            for (GB29768_CONFIGURATION enumValue : GB29768_CONFIGURATION.values()) {
                byValue.put(enumValue.toInt(), enumValue);
            }
        }
	}
	
	/**
	 * Codes 0 to 3 cover every two-bit value, so a code masked with 3 always maps to a constant.
	 */
	public enum GB29768_RULE{
		MATCH1_ELSE_0(0),
		MATCHX_ELSE_0(1),
		MATCH1_ELSE_X(2),
		MATCH0_ELSE_1(3);
		
		private int value;

		private GB29768_RULE(int value) {
			this.value = value;
		}
		
		private static final Map<Integer,GB29768_RULE> byValue = new HashMap<Integer,GB29768_RULE>();

        public static GB29768_RULE int2Enum(int i) {
            return byValue.get(i);
        }
        public int toInt(){
        	return this.value;
        }
        
        static {
            for (GB29768_RULE enumValue : GB29768_RULE.values()) {
                byValue.put(enumValue.toInt(), enumValue);
            }
        }
	}
	
	/**
	 * Each code is the area index shifted left by four (0, 16, 32, 48), so int2Enum() expects the
	 * shifted number. int2Enum(16) is CODING, while int2Enum(1) is null; a raw index must be
	 * shifted by 4 before the lookup.
	 */
	public enum GB29768_AREA{
		/**
		 * 0 << 4 is still 0, so TAGINFO is also the result for a zero code.
		 */
		TAGINFO(0<<4),
		CODING(1<<4),
		SECURITY(2<<4),
		USER(3<<4);
		
		private int value;

		private GB29768_AREA(int value) {
			this.value = value;
		}
		
		private static final Map<Integer,GB29768_AREA> byValue = new HashMap<Integer,GB29768_AREA>();

        public static GB29768_AREA int2Enum(int i) {
            return byValue.get(i);
        }
        public int toInt(){
        	return this.value;
        }
        
        static {
            for (GB29768_AREA enumValue : GB29768_AREA.values()) {
                byValue.put(enumValue.toInt(), enumValue);
            }
        }
	}
	
	/**
	 * S0 to S3 use codes 0 to 3, and MATCHINGFLAG takes 4, one above the two-bit range. Codes 5
	 * and higher return null.
	 */
	public enum GB29768_SORT_TARGET{
		S0(0),
		S1(1),
		S2(2),
		S3(3),
		MATCHINGFLAG(4);

		private int value;

		private GB29768_SORT_TARGET(int value) {
			this.value = value;
		}
		
		private static final Map<Integer,GB29768_SORT_TARGET> byValue = new HashMap<Integer,GB29768_SORT_TARGET>();

        public static GB29768_SORT_TARGET int2Enum(int i) {
            return byValue.get(i);
        }
        public int toInt(){
        	return this.value;
        }
        
        static {
            for (GB29768_SORT_TARGET enumValue : GB29768_SORT_TARGET.values()) {
                byValue.put(enumValue.toInt(), enumValue);
            }
        }
	}
	
	/**
	 * Same codes as GEN2_SELECT_MODE, but it is a separate type, so moving a value between the two
	 * needs toInt() and then the other enum's int2Enum(). Code 3 returns null.
	 */
	public enum GB29768_SORT_MODE{
		CLEAR_LIST(0),
		ADD2LIST(1),
		CLEAR_AND_ADD(2);
		
		private int value;

		private GB29768_SORT_MODE(int value) {
			this.value = value;
		}
		
		private static final Map<Integer,GB29768_SORT_MODE> byValue = new HashMap<Integer,GB29768_SORT_MODE>();

        public static GB29768_SORT_MODE int2Enum(int i) {
            return byValue.get(i);
        }
        public int toInt(){
        	return this.value;
        }
        
        static {
            for (GB29768_SORT_MODE enumValue : GB29768_SORT_MODE.values()) {
                byValue.put(enumValue.toInt(), enumValue);
            }
        }
	}
	
	/**
	 * Only 0 and 1 map; any other code returns null.
	 */
	public enum GB29768_TARGET{
		T0(0),
		T1(1);
		
		private int value;

		private GB29768_TARGET(int value) {
			this.value = value;
		}
		
		private static final Map<Integer,GB29768_TARGET> byValue = new HashMap<Integer,GB29768_TARGET>();

        public static GB29768_TARGET int2Enum(int i) {
            return byValue.get(i);
        }
        public int toInt(){
        	return this.value;
        }
        
        static {
            for (GB29768_TARGET enumValue : GB29768_TARGET.values()) {
                byValue.put(enumValue.toInt(), enumValue);
            }
        }
	}
	
	/**
	 * Codes 0 to 2; code 3 returns null.
	 */
	public enum GB29768_CONDITION{
		ALL(0),
		FLAG1(1),
		FLAG0(2);
		
		private int value;

		private GB29768_CONDITION(int value) {
			this.value = value;
		}
		
		private static final Map<Integer,GB29768_CONDITION> byValue = new HashMap<Integer,GB29768_CONDITION>();

        public static GB29768_CONDITION int2Enum(int i) {
            return byValue.get(i);
        }
        public int toInt(){
        	return this.value;
        }
        
        static {
            for (GB29768_CONDITION enumValue : GB29768_CONDITION.values()) {
                byValue.put(enumValue.toInt(), enumValue);
            }
        }
	}
	
	/**
	 * Same codes 0 to 3 as GEN2_SESSION, but the two types cannot be assigned to each other
	 * directly.
	 */
	public enum GB29768_SESSION{
		S0(0),
		S1(1),
		S2(2),
		S3(3);
		
		private int value;

		private GB29768_SESSION(int value) {
			this.value = value;
		}
		
		private static final Map<Integer,GB29768_SESSION> byValue = new HashMap<Integer,GB29768_SESSION>();

        public static GB29768_SESSION int2Enum(int i) {
            return byValue.get(i);
        }
        public int toInt(){
        	return this.value;
        }
        
        static {
            for (GB29768_SESSION enumValue : GB29768_SESSION.values()) {
                byValue.put(enumValue.toInt(), enumValue);
            }
        }
	}
	
	/**
	 * The code is an index, not the number in the name: TC_6_25 is 0 and TC_12_5 is 1.
	 */
	public enum GB29768_TC{
		TC_6_25(0),
		TC_12_5(1);
		
		private int value;

		private GB29768_TC(int value) {
			this.value = value;
		}
		
		private static final Map<Integer,GB29768_TC> byValue = new HashMap<Integer,GB29768_TC>();

        public static GB29768_TC int2Enum(int i) {
            return byValue.get(i);
        }
        public int toInt(){
        	return this.value;
        }
        
        static {
            for (GB29768_TC enumValue : GB29768_TC.values()) {
                byValue.put(enumValue.toInt(), enumValue);
            }
        }
	}
	
	/**
	 * Codes match GEN2_CODING one for one (FM0 0 to MILLER8 3), yet the types stay distinct.
	 */
	public enum GB29768_CODING{
		FM0(0),
		MILLER2(1),
		MILLER4(2),
		MILLER8(3);
		
		private int value;

		private GB29768_CODING(int value) {
			this.value = value;
		}
		
		private static final Map<Integer,GB29768_CODING> byValue = new HashMap<Integer,GB29768_CODING>();

        public static GB29768_CODING int2Enum(int i) {
            return byValue.get(i);
        }
        public int toInt(){
        	return this.value;
        }
        
        static {
            for (GB29768_CODING enumValue : GB29768_CODING.values()) {
                byValue.put(enumValue.toInt(), enumValue);
            }
        }
	}
	
	/**
	 * Codes 0 to 7 are contiguous, but they do not rise with the number in the name: BLF_128 is 4,
	 * after BLF_320 at 3. Comparing codes therefore does not order these constants by that number.
	 */
	public enum GB29768_BLF{
		BLF_64(0),
		BLF_137(1),
		BLF_174(2),
		BLF_320(3),
		BLF_128(4),
		BLF_274(5),
		BLF_349(6),
		BLF_640(7);
		
		private int value;

		private GB29768_BLF(int value) {
			this.value = value;
		}
		
		private static final Map<Integer,GB29768_BLF> byValue = new HashMap<Integer,GB29768_BLF>();

        public static GB29768_BLF int2Enum(int i) {
            return byValue.get(i);
        }
        public int toInt(){
        	return this.value;
        }
        
        static {
            for (GB29768_BLF enumValue : GB29768_BLF.values()) {
                byValue.put(enumValue.toInt(), enumValue);
            }
        }
	}
	
	/**
	 * Codes 0x90 to 0x92 are 144 to 146. A code held in a signed Java byte reads as -112 to -110
	 * and must be masked with 0xff first, or int2Enum() returns null.
	 */
	public enum GEN2_GENERIC_CMD{
		TRANSMCRC(0x90),
	    TRANSMCRCEHEAD(0x91),
	    TRANSM(0x92);

		private int value;

		private GEN2_GENERIC_CMD(int value) {
			this.value = value;
		}

		private static final Map<Integer,GEN2_GENERIC_CMD> byValue = new HashMap<Integer,GEN2_GENERIC_CMD>();

        public static GEN2_GENERIC_CMD int2Enum(int i) {
            return byValue.get(i);
        }
        public int toInt(){
        	return this.value;
        }
        
        static {
            for (GEN2_GENERIC_CMD enumValue : GEN2_GENERIC_CMD.values()) {
                byValue.put(enumValue.toInt(), enumValue);
            }
        }
	}

	/**
	 * Codes 0 to 3 cover every two-bit value, so int2Enum(x & 3) always finds a constant.
	 */
	public enum GEN2_MEMORY_BANK{
		RESERVED(0),
	    EPC(1),
	    TID(2),
	    USER(3);
		
		private int value;

		private GEN2_MEMORY_BANK(int value) {
			this.value = value;
		}

		private static final Map<Integer,GEN2_MEMORY_BANK> byValue = new HashMap<Integer,GEN2_MEMORY_BANK>();

        public static GEN2_MEMORY_BANK int2Enum(int i) {
            return byValue.get(i);
        }
        public int toInt(){
        	return this.value;
        }
        
        static {
            for (GEN2_MEMORY_BANK enumValue : GEN2_MEMORY_BANK.values()) {
                byValue.put(enumValue.toInt(), enumValue);
            }
        }
	}

	/**
	 * S0 to S3 use codes 0 to 3, and SL is 4; codes above 4 return null.
	 */
	public enum GEN2_SELECT_TARGET{
		S0(0),
	    S1(1),
	    S2(2),
	    S3(3),
	    SL(4);
		
		private int value;

		private GEN2_SELECT_TARGET(int value) {
			this.value = value;
		}

		private static final Map<Integer,GEN2_SELECT_TARGET> byValue = new HashMap<Integer,GEN2_SELECT_TARGET>();

        public static GEN2_SELECT_TARGET int2Enum(int i) {
            return byValue.get(i);
        }
        public int toInt(){
        	return this.value;
        }
        
        static {
            for (GEN2_SELECT_TARGET enumValue : GEN2_SELECT_TARGET.values()) {
                byValue.put(enumValue.toInt(), enumValue);
            }
        }
	}
	
	/**
	 * Codes 0 to 2 only; code 3 returns null.
	 */
	public enum GEN2_SELECT_MODE{
		CLEAR_LIST(0),
	    ADD2LIST(1),
	    CLEAR_AND_ADD(2); 
		
		private int value;

		private GEN2_SELECT_MODE(int value) {
			this.value = value;
		}
		
		private static final Map<Integer,GEN2_SELECT_MODE> byValue = new HashMap<Integer,GEN2_SELECT_MODE>();

        public static GEN2_SELECT_MODE int2Enum(int i) {
            return byValue.get(i);
        }
        public int toInt(){
        	return this.value;
        }
        
        static {
            for (GEN2_SELECT_MODE enumValue : GEN2_SELECT_MODE.values()) {
                byValue.put(enumValue.toInt(), enumValue);
            }
        }
	}
	
	/**
	 * Three codes, 0 to 2; any other code, such as 3, returns null.
	 */
	public enum TUNING_STATUS {
		UNTUNED(0),
		TUNING(1),
		TUNED(2);
		
		private int value;

		private TUNING_STATUS(int value) {
			this.value = value;
		}
		
		private static final Map<Integer,TUNING_STATUS> byValue = new HashMap<Integer,TUNING_STATUS>();

        public static TUNING_STATUS int2Enum(int i) {
            return byValue.get(i);
        }
        public int toInt(){
        	return this.value;
        }
        
        static {
            for (TUNING_STATUS enumValue : TUNING_STATUS.values()) {
                byValue.put(enumValue.toInt(), enumValue);
            }
        }
	}
	
	/**
	 * Each code is a single bit (1, 2, 4). int2Enum() finds only single bits, so a combined mask
	 * such as 3 returns null; test one capability with (mask & CIN.toInt()) != 0 instead.
	 */
	public enum TUNER_CAP {
		CIN(0x01),
		CLEN(0x02),
		COUT(0x04);
		
		private int value;

		private TUNER_CAP(int value) {
			this.value = value;
		}
		
		private static final Map<Integer,TUNER_CAP> byValue = new HashMap<Integer,TUNER_CAP>();

        public static TUNER_CAP int2Enum(int i) {
            return byValue.get(i);
        }
        public int toInt(){
        	return this.value;
        }
        
        static {
            for (TUNER_CAP enumValue : TUNER_CAP.values()) {
                byValue.put(enumValue.toInt(), enumValue);
            }
        }
	}
	
	/**
	 * Only 0 and 1 map; any other code returns null.
	 */
	public enum GEN2_TARGET {
		A(0),
		B(1);
		
		private int value;

		private GEN2_TARGET(int value) {
			this.value = value;
		}
		
		private static final Map<Integer,GEN2_TARGET> byValue = new HashMap<Integer,GEN2_TARGET>();

        public static GEN2_TARGET int2Enum(int i) {
            return byValue.get(i);
        }
        public int toInt(){
        	return this.value;
        }
        
        static {
            for (GEN2_TARGET enumValue : GEN2_TARGET.values()) {
                byValue.put(enumValue.toInt(), enumValue);
            }
        }
	}
	
	/**
	 * Codes 0 to 3 equal the ordinals here, but only toInt() keeps that true if constants are
	 * reordered.
	 */
	public enum GEN2_SESSION {
		S0(0),
		S1(1),
		S2(2),
		S3(3);
		
		private int value;

		private GEN2_SESSION(int value) {
			this.value = value;
		}
		
		private static final Map<Integer,GEN2_SESSION> byValue = new HashMap<Integer,GEN2_SESSION>();

        public static GEN2_SESSION int2Enum(int i) {
            return byValue.get(i);
        }
        public int toInt(){
        	return this.value;
        }
        
        static {
            for (GEN2_SESSION enumValue : GEN2_SESSION.values()) {
                byValue.put(enumValue.toInt(), enumValue);
            }
        }
	}
	
	/**
	 * Codes 0 to 3 in declaration order; code 4 and above return null.
	 */
	public enum GEN2_CODING{
		FM0(0),
		MILLER2(1),
		MILLER4(2),
		MILLER8(3);
		
		private int value;

		private GEN2_CODING(int value) {
			this.value = value;
		}
		
		private static final Map<Integer,GEN2_CODING> byValue = new HashMap<Integer,GEN2_CODING>();

        public static GEN2_CODING int2Enum(int i) {
            return byValue.get(i);
        }
        public int toInt(){
        	return this.value;
        }
        
        static {
            for (GEN2_CODING enumValue : GEN2_CODING.values()) {
                byValue.put(enumValue.toInt(), enumValue);
            }
        }
	}
	
	/**
	 * Codes 0, 6, 8, 9, 12 and 15 are sparse. Every other value from 1 to 14 returns null from
	 * int2Enum(), and ordinal() does not match toInt() beyond BLF_40.
	 */
	public enum GEN2_BLF{
		BLF_40(0),
		BLF_160(6),
		BLF_213(8),
		BLF_256(9),
		BLF_320(12),
		BLF_640(15);
		
		private int value;

		private GEN2_BLF(int value) {
			this.value = value;
		}
		
		private static final Map<Integer,GEN2_BLF> byValue = new HashMap<Integer,GEN2_BLF>();

        public static GEN2_BLF int2Enum(int i) {
            return byValue.get(i);
        }
        public int toInt(){
        	return this.value;
        }
        
        static {
            for (GEN2_BLF enumValue : GEN2_BLF.values()) {
                byValue.put(enumValue.toInt(), enumValue);
            }
        }
	}
	
	/**
	 * The code is an index (0 to 2), not the number in the name: T_25_00 is 2.
	 */
	public enum GEN2_TARI{
		T_6_25(0),
		T_12_50(1),
		T_25_00(2);
		
		private int value;

		private GEN2_TARI(int value) {
			this.value = value;
		}
		
		private static final Map<Integer,GEN2_TARI> byValue = new HashMap<Integer,GEN2_TARI>();

        public static GEN2_TARI int2Enum(int i) {
            return byValue.get(i);
        }
        public int toInt(){
        	return this.value;
        }
        
        static {
            for (GEN2_TARI enumValue : GEN2_TARI.values()) {
                byValue.put(enumValue.toInt(), enumValue);
            }
        }
	}
	
	/**
	 * OFF is 0 and ON is 1; no other code maps.
	 */
	public enum TREXT_LEAD{
		OFF(0),
		ON(1);
		
		private int value;

		private TREXT_LEAD(int value) {
			this.value = value;
		}
		
		private static final Map<Integer,TREXT_LEAD> byValue = new HashMap<Integer,TREXT_LEAD>();

        public static TREXT_LEAD int2Enum(int i) {
            return byValue.get(i);
        }
        public int toInt(){
        	return this.value;
        }
        
        static {
            for (TREXT_LEAD enumValue : TREXT_LEAD.values()) {
                byValue.put(enumValue.toInt(), enumValue);
            }
        }
	}
	
	/**
	 * OFF has code 3, not 0, so a zero code reads back as STATIC.
	 */
	public enum CONTINUOUS_MODULATION_MODE{
		STATIC(0),
		PSEUDO_RANDOM(1),
		ETSI(2),
		OFF(3);
		
		private int value;

		private CONTINUOUS_MODULATION_MODE(int value) {
			this.value = value;
		}
		
		private static final Map<Integer,CONTINUOUS_MODULATION_MODE> byValue = new HashMap<Integer,CONTINUOUS_MODULATION_MODE>();

        public static CONTINUOUS_MODULATION_MODE int2Enum(int i) {
            return byValue.get(i);
        }
        public int toInt(){
        	return this.value;
        }
        
        static {
            for (CONTINUOUS_MODULATION_MODE enumValue : CONTINUOUS_MODULATION_MODE.values()) {
                byValue.put(enumValue.toInt(), enumValue);
            }
        }
	}
	
	/**
	 * Codes 0 to 3 in declaration order; anything else returns null.
	 */
	public enum FREQUENCY_HOP_MODE{
		IGNORE_MIN(0),
		POWER_SAFE(1),
		FAST(2),
		FAIR(3);
		
		private int value;

		private FREQUENCY_HOP_MODE(int value) {
			this.value = value;
		}
		
		private static final Map<Integer,FREQUENCY_HOP_MODE> byValue = new HashMap<Integer,FREQUENCY_HOP_MODE>();

        public static FREQUENCY_HOP_MODE int2Enum(int i) {
            return byValue.get(i);
        }
        public int toInt(){
        	return this.value;
        }
        
        static {
            for (FREQUENCY_HOP_MODE enumValue : FREQUENCY_HOP_MODE.values()) {
                byValue.put(enumValue.toInt(), enumValue);
            }
        }
	}
	
	/**
	 * NONE is 0, and codes 1 to 3 follow declaration order, so MEDIUM carries the highest code.
	 */
	public enum TUNING_ALGO{
		NONE(0),
		FAST(1),
		SLOW(2),
		MEDIUM(3);
		
		private int value;

		private TUNING_ALGO(int value) {
			this.value = value;
		}
		
		private static final Map<Integer,TUNING_ALGO> byValue = new HashMap<Integer,TUNING_ALGO>();

        public static TUNING_ALGO int2Enum(int i) {
            return byValue.get(i);
        }
        public int toInt(){
        	return this.value;
        }
        
        static {
            for (TUNING_ALGO enumValue : TUNING_ALGO.values()) {
                byValue.put(enumValue.toInt(), enumValue);
            }
        }
	}
	
	/**
	 * A1 is 0, A2 is 1 and ALT is 0xff (255). A signed byte holding ALT reads as -1 and needs
	 * masking with 0xff before the lookup.
	 */
	public enum USED_ANTENNA {
		A1(0),
		A2(1),
		ALT(0xff);

		private int value;

		private USED_ANTENNA(int value) {
			this.value = value;
		}
		
		private static final Map<Integer,USED_ANTENNA> byValue = new HashMap<Integer,USED_ANTENNA>();

        public static USED_ANTENNA int2Enum(int i) {
            return byValue.get(i);
        }
        public int toInt(){
        	return this.value;
        }
        
        static {
            for (USED_ANTENNA enumValue : USED_ANTENNA.values()) {
                byValue.put(enumValue.toInt(), enumValue);
            }
        }
	}
	
	/**
	 * Codes 0 to 3, 5, 6, 7 and 255. Code 4 is absent and returns null, and
	 * STUHFL_D_NUM_SAVED_PROFILES, at 7, sits one above TAIWAN.
	 */
	public enum PROFILE {
		CUSTOM(0),
		EUROPE(1),
		USA(2),
		JAPAN(3),
		CHINA(5),
		TAIWAN(6),
		STUHFL_D_NUM_SAVED_PROFILES(7), // This is not an option, this is the limit for saved profiles within stuhfl_d
		NEWTUNING(0xff);


		private int value;

		private PROFILE(int value) {
			this.value = value;
		}
		
		private static final Map<Integer,PROFILE> byValue = new HashMap<Integer,PROFILE>();

        public static PROFILE int2Enum(int i) {
            return byValue.get(i);
        }
        public int toInt(){
        	return this.value;
        }
        
        static {
            for (PROFILE enumValue : PROFILE.values()) {
                byValue.put(enumValue.toInt(), enumValue);
            }
        }
	}
	
	/**
	 * ON is 0 and OFF is 0xff (255), so only these two codes map. A signed byte -1 must be masked
	 * to 255 to read back as OFF.
	 */
	public enum ANTENNA_POWER_MODE {
		ON(0),
		OFF(0xff);

		private int value;

		private ANTENNA_POWER_MODE(int value) {
			this.value = value;
		}
		
		private static final Map<Integer,ANTENNA_POWER_MODE> byValue = new HashMap<Integer,ANTENNA_POWER_MODE>();

        public static ANTENNA_POWER_MODE int2Enum(int i) {
            return byValue.get(i);
        }
        public int toInt(){
        	return this.value;
        }
        
        static {
            for (ANTENNA_POWER_MODE enumValue : ANTENNA_POWER_MODE.values()) {
                byValue.put(enumValue.toInt(), enumValue);
            }
        }
	}
	
	/**
	 * Codes 0 to 3 in declaration order; any other code returns null.
	 */
	public enum POWER {
		DOWN(0),
		NORMAL(1),
		NORMAL_RF(2),
		STANDBY(3);
		
		private int value;

		private POWER(int value) {
			this.value = value;
		}
		
		private static final Map<Integer,POWER> byValue = new HashMap<Integer,POWER>();

        public static POWER int2Enum(int i) {
            return byValue.get(i);
        }
        public int toInt(){
        	return this.value;
        }
        
        static {
            for (POWER enumValue : POWER.values()) {
                byValue.put(enumValue.toInt(), enumValue);
            }
        }
	}
	/**
	 * Codes start at 1, so int2Enum(0) returns null rather than a board constant.
	 */
	public enum HW_ID {
		DISCOVERY(1),
		EVAL(2),
		JIGEN(3),
		ELANCE(4);
		
		private int value;

		private HW_ID(int value) {
			this.value = value;
		}
		
		private static final Map<Integer,HW_ID> byValue = new HashMap<Integer,HW_ID>();

        public static HW_ID int2Enum(int i) {
            return byValue.get(i);
        }
        public int toInt(){
        	return this.value;
        }
        
        static {
            for (HW_ID enumValue : HW_ID.values()) {
                byValue.put(enumValue.toInt(), enumValue);
            }
        }
	};
	
	/**
	 * Codes 0 to 6 in declaration order. HARDWARE_ID_NUM, at 6, equals the number of constants
	 * declared before it.
	 */
	public enum RWD_CFG_ID{
		POWER_DOWN_MODE(0),
		EXTVCO(1),
		PA(2),
		INP(3),
		ANTENNA_SWITCH(4),
		TUNER(5),
		HARDWARE_ID_NUM(6);
		
		private int value;

		private RWD_CFG_ID(int value) {
			this.value = value;
		}
		
		private static final Map<Integer,RWD_CFG_ID> byValue = new HashMap<Integer,RWD_CFG_ID>();

        public static RWD_CFG_ID int2Enum(int i) {
            return byValue.get(i);
        }
        public int toInt(){
        	return this.value;
        }
        
        static {
            for (RWD_CFG_ID enumValue : RWD_CFG_ID.values()) {
                byValue.put(enumValue.toInt(), enumValue);
            }
        }
		
	};
	
	
	
}
